/*
 * Writes every line under the single log tag XySdk, with the caller's tag put at the front of the
 * message. Extras are printed with the map's toString.
 */
package com.xy.sdk;

import android.util.Log;

import java.util.Map;

/**
 * The package's log, with the extras of each line, in android.util.Log.
 */
final class SdkLog {

    private static final String TAG = "XySdk";

    static void debug(String tag, String message) {
        Log.d(TAG, tag + ": " + message);
    }

    static void warn(String tag, String message, Map<String, Object> extras) {
        Log.w(TAG, tag + ": " + message + " " + extras);
    }

    static void error(String tag, Throwable e) {
        Log.e(TAG, tag, e);
    }

    static void errorWithExtras(String tag, Throwable e, Map<String, Object> extras) {
        Log.e(TAG, tag + " " + extras, e);
    }

    static void event(String tag, String message, Map<String, Object> extras) {
        Log.i(TAG, tag + ": " + message + " " + extras);
    }
}
