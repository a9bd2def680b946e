/*
 * Stand-in for the maker's stat event store: logs each event it is given under the tag
 * "StatAgent".
 */
package com.mellador.stat.core;

import android.util.Log;

import java.util.LinkedHashMap;

public class StatAgent {

    public static void storeEvent(String pvId, String desc, LinkedHashMap<String, String> data) {
        Log.i("StatAgent", "storeEvent " + pvId + " " + desc + " " + data);
    }
}
