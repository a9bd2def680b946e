/*
 * Drives the play-time limiter and the lifecycle hooks of optional reflectively loaded SDKs from
 * activity lifecycle events. Only the activity whose class name equals application.gameEntry, in
 * the process named after the package, counts as the game. Creating that activity hands it to
 * postActivityCallback. Resuming and pausing it start and pause PlayTimeLimiter counting when test
 * auth is on. Destroying it resets the limiter and releases AppContext and the two SDKs. Every
 * activity, not only the game one, is forwarded to StatSdk on resume and pause.
 */
package com.mellador.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.mellador.common.utils.AppContext;

import java.lang.reflect.Method;

class ActivityLifecycleHandler implements Application.ActivityLifecycleCallbacks {

    final BaseApplication application;

    ActivityLifecycleHandler(final BaseApplication application) {
        this.application = application;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        try {
            // An empty gameEntry switches all of this off. The process-name check keeps any other
            // process of the app from acting on the game activity.
            if (!TextUtils.isEmpty(application.gameEntry) && activity.getClass().getName().equals(application.gameEntry)
                    && application.getPackageName().equals(application.getCurrentProcessName(application))) {
                application.postActivityCallback(activity);
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        try {
            if (!TextUtils.isEmpty(application.gameEntry) && activity.getClass().getName().equals(application.gameEntry)
                    && application.getPackageName().equals(application.getCurrentProcessName(application))) {
                if (application.isTestAuth()) {
                    PlayTimeLimiter.getInstance().startCounting();
                }
            }
            try {
                // The call goes through reflection, so the stats library need not be present; if
                // it is missing, only a stack trace is printed. invoke gets null because onResume
                // is looked up as a static method taking a Context.
                Method m = Class.forName("com.mellador.stat.StatSdk").getMethod("onResume", Context.class);
                m.invoke(null, activity);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        try {
            if (!TextUtils.isEmpty(application.gameEntry) && activity.getClass().getName().equals(application.gameEntry)
                    && application.getPackageName().equals(application.getCurrentProcessName(application))) {
                if (application.isTestAuth()) {
                    PlayTimeLimiter.getInstance().pauseCounting();
                }
            }

            try {
                // This mirrors onResume. Pausing the limiter above and notifying stats here are
                // independent: a failure in this call does not undo the pause.
                Method m = Class.forName("com.mellador.stat.StatSdk").getMethod("onPause", Context.class);
                m.invoke(null, activity);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        try {
            if (!TextUtils.isEmpty(application.gameEntry) && activity.getClass().getName().equals(application.gameEntry)
                    && application.getPackageName().equals(application.getCurrentProcessName(application))) {
                // Every step shares one try, so a failure stops the rest. For example, if
                // UnionSdkUtils cannot be found, StatSdk.release is skipped, though the limiter
                // and AppContext have already been released.
                PlayTimeLimiter.getInstance().reset();
                AppContext.release();
                Class.forName("com.mellador.unionsdk.UnionSdkUtils").getMethod("release").invoke(null);
                Class.forName("com.mellador.stat.StatSdk").getMethod("release").invoke(null);
            }
        } catch (Exception ex) {
        }
    }
}
