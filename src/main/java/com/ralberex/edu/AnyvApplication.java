package com.ralberex.edu;

import android.app.Application;

/**
 * The application object; it keeps itself in a static field so that helpers without a Context can
 * reach the application context.
 */
public class AnyvApplication extends Application {
    private static AnyvApplication mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set only in onCreate, so getApplicationInstance returns null until the application has
        // been created.
        mInstance = this;
    }

    public static AnyvApplication getApplicationInstance() {
        return mInstance;
    }
}
