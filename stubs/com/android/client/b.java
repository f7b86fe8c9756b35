package com.android.client;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the analytics SDK's activity lifecycle hooks, which can't be had here: it only
 * logs each call under the tag "b".
 */
public class b {

    private static final String TAG = "b";

    public static void a(Activity activity) {
        Log.i(TAG, "onCreate " + activity.getClass().getSimpleName());
    }

    public static void a() {
        Log.i(TAG, "onStart");
    }

    public static void b(Activity activity) {
        Log.i(TAG, "onResume " + activity.getClass().getSimpleName());
    }

    public static void c() {
        Log.i(TAG, "onPause");
    }

    public static void b() {
        Log.i(TAG, "onStop");
    }

    public static void d() {
        Log.i(TAG, "onDestroy");
    }
}
