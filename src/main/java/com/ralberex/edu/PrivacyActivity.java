/*
 * Shows the privacy page in a WebView under a titled header, with an animated loading image that
 * runs until the page finishes loading; the back button stops the animation and the load before
 * closing the screen.
 */
package com.ralberex.edu;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

public class PrivacyActivity extends Activity {
    protected WebView mWebView;
    protected ImageView mProgressBar;
    protected AnimationDrawable mDrawable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_activity);
        TextView tvTitle = (TextView) findViewById(R.id.title);
        tvTitle.setText(R.string.privacy);
        ImageView ivBack = (ImageView) findViewById(R.id.back);
        ivBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDrawable.stop();
                mWebView.stopLoading();
                finish();
            }
        });
        mProgressBar = (ImageView) findViewById(R.id.privacy_progress);
        mDrawable = (AnimationDrawable) mProgressBar.getDrawable();
        // The animation starts in a posted Runnable because an AnimationDrawable started during
        // onCreate, before the view is attached, may not run.
        mProgressBar.post(new Runnable() {

            @Override
            public void run() {
                mDrawable.start();
            }
        });
        mWebView = (WebView) findViewById(R.id.privacy_webView);
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mDrawable.stop();
                // INVISIBLE hides the image but keeps its layout space.
                mProgressBar.setVisibility(View.INVISIBLE);
                
            }
        });
        mWebView.loadUrl("http://www.edu-portal.example/about.php?cid=170");
    }

}
