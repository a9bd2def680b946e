/*
 * Stand-in for the maker's stat SDK: the members the SDK calls by reflection, each logging its
 * call under the tag "StatSdk".
 */
package com.mellador.stat;

import android.content.Context;
import android.util.Log;

public class StatSdk {
    private static final String TAG = "StatSdk";

    public static void onResume(Context context) {
        Log.i(TAG, "onResume " + context.getClass().getName());
    }

    public static void onPause(Context context) {
        Log.i(TAG, "onPause " + context.getClass().getName());
    }

    public static void release() {
        Log.i(TAG, "release");
    }
}
