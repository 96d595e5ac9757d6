/*
 * Gives Volley's ImageLoader an in-memory store keyed by image URL, where LruCache evicts the
 * least recently used bitmaps once their summed sizes exceed the limit.
 */
package com.ralberex.edu.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Memory cache for Volley's ImageLoader, sized in bytes.
 */
public class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    public BitmapLruCache(int maxSize) {
        super(maxSize);
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        // Weighs each entry by its pixel bytes, so maxSize is a byte budget; a 640x480 ARGB_8888
        // bitmap counts 1,228,800.
        return value.getByteCount();
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }
}
