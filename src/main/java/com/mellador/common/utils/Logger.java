/*
 * Debug logging through android.util.Log that stays on until setEnabled(false) turns it off for
 * the whole process.
 */
package com.mellador.common.utils;

import android.util.Log;

public class Logger {
    private static boolean enabled = true;

    public static void setEnabled(boolean en) {
        enabled = en;
    }

    public static void log(String tag, String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }
}
