/*
 * MainActivityTest sets remote_config before each start to turn switches on, and ScreenTest reads
 * the tagged log lines back to check call order.
 */
package com.android.client;

import android.app.Activity;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the analytics, ads and remote-config SDK, which can't be had here. It logs what it
 * is asked under the tag "AnalyticsAgent" and shows no ads. The remote configuration is the JSON
 * object text in the Java system property remote_config ("{}" when unset).
 */
public class AnalyticsAgent {

    private static final String TAG = "AnalyticsAgent";

    public static void onCreate(Activity activity) {
        Log.i(TAG, "onCreate " + activity.getClass().getSimpleName());
    }

    public static void onStart() {
        Log.i(TAG, "onStart");
    }

    public static void onResume(Activity activity) {
        Log.i(TAG, "onResume " + activity.getClass().getSimpleName());
    }

    public static void onPause() {
        Log.i(TAG, "onPause");
    }

    public static void onStop() {
        Log.i(TAG, "onStop");
    }

    public static void onDestroy() {
        Log.i(TAG, "onDestroy");
    }

    public static void showFullScreen(String tag) {
        Log.i(TAG, "showFullScreen " + tag);
    }

    public static void trackEvent(String category, String action, String label, int value) {
        Log.i(TAG, "trackEvent " + category + " " + action + " " + label + " " + value);
    }

    public static void rateApp() {
        Log.i(TAG, "rateApp");
    }

    public static String getRemoteConfig() {
        return System.getProperty("remote_config", "{}");
    }

    /**
     * The remote configuration's boolean of that name, false when absent.
     */
    public static boolean getRemoteSwitch(String name) throws JSONException {
        return new JSONObject(getRemoteConfig()).optBoolean(name, false);
    }
}
