/*
 * Stand-in for the maker's union SDK entry point: the members the SDK calls by reflection, each
 * logging its call under the tag "UnionSdkUtils".
 */
package com.mellador.unionsdk;

import android.util.Log;

public class UnionSdkUtils {
    private static final String TAG = "UnionSdkUtils";

    public static void init(String config) {
        Log.i(TAG, "init " + config);
    }

    public static void initStat(int interval) {
        Log.i(TAG, "initStat " + interval);
    }

    public static void sendRightNow() {
        Log.i(TAG, "sendRightNow");
    }

    public static void initAdv() {
        Log.i(TAG, "initAdv");
    }

    public static void release() {
        Log.i(TAG, "release");
    }
}
