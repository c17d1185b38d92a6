/*
 * Application subclass that saves itself in a static in onCreate; getInstance returns null before
 * that.
 */
package com.torlarel.mychat.support;

import android.app.Application;

public class MyAp extends Application {

    private static MyAp instance;

    public static MyAp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
