/*
 * Stand-in for the maker's union SDK utilities: the members the SDK calls by reflection, each
 * logging its call under the tag "UnionUtils".
 */
package com.mellador.unionsdk.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class Utils {
    private static final String TAG = "UnionUtils";

    public static void setContext(Context context) {
        Log.i(TAG, "setContext " + context.getPackageName());
    }

    public static void findAct() {
        Log.i(TAG, "findAct");
    }

    public static void setActivity(Activity activity) {
        Log.i(TAG, "setActivity " + activity.getClass().getName());
    }
}
