package com.mellador.common.utils;

import android.app.Activity;
import android.content.Context;

import com.mellador.common.BaseApplication;
import com.mellador.common.CommonSdk;

/**
 * Holds the application context and the game activity that the SDK's dialogs show over. State
 * changes and tracked events are passed on from here.
 */
public class AppContext {
    private static Context context;
    private static Activity activity;

    public static void init(Context ctx) {
        context = ctx;
    }

    public static Context getContext() {
        return context;
    }

    public static Activity getActivity() {
        return activity;
    }

    public static Activity getCurrentActivity() {
        return activity;
    }

    public static void setActivity(Activity act) {
        activity = act;
    }

    // Forgets the activity only; the application context stays for the life of the process.
    public static void clear() {
        activity = null;
    }

    // Game exit: forgets the finished game's activity; the application context stays.
    public static void release() {
        activity = null;
    }

    /**
     * Every state change is announced to the listeners registered on BaseApplication.
     */
    public static void setPrivacyState(PrivacyState state) {
        Logger.log(AppContext.class.getName(), "state: " + state);
        BaseApplication.getInstance().notifyListeners();
    }

    public static void trackEvent(String eventId) {
        CommonSdk.getInstance().bmsStatEvent(eventId, eventId, null);
        CommonSdk.getInstance().umengEvent(eventId, null);
    }
}
