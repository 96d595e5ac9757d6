/*
 * Holds one Volley request queue and one ImageLoader for the app. Both are built together when
 * getInstance first creates the singleton. Requests added with a tag can later be cancelled as a
 * group through cancelAll.
 */
package com.ralberex.edu.utils;

import android.app.ActivityManager;
import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.ralberex.edu.AnyvApplication;

public class RequestManager {
    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;

    private static RequestManager mInstance;

    public static RequestManager getInstance() {
        if (mInstance == null) {
            mInstance = new RequestManager();
        }

        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            throw new IllegalStateException("RequestQueue not initialized");
        } else {
            return mRequestQueue;
        }
    }

    /**
     * A null tag leaves the request untagged, so cancelAll cannot reach it by tag.
     */
    public void addRequest(Request<?> request, Object tag) {
        if (tag != null) {
            request.setTag(tag);
        }

        mRequestQueue.add(request);
    }

    public void cancelAll(Object tag) {
        mRequestQueue.cancelAll(tag);
    }

    public ImageLoader getImageLoader() {
        if (mImageLoader == null) {
            throw new IllegalStateException("ImageLoader not initialized");
        } else {
            return mImageLoader;
        }
    }

    private RequestManager() {
        init();
    }

    private void init() {
        Context context = AnyvApplication.getApplicationInstance();
        mRequestQueue = Volley.newRequestQueue(context);

        int memClass = ((ActivityManager)
                context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        // Use 1/8th of the available memory for this memory cache.
        int cacheSize = 1024 * 1024 * memClass / 8;

        // getMemoryClass reports megabytes, so cacheSize is in bytes. For example, a memory class
        // of 64 gives 1048576 * 64 / 8 = 8388608.
        mImageLoader = new ImageLoader(mRequestQueue, new BitmapLruCache(cacheSize));
    }
}
