/*
 * Sets up the process-wide application object. It publishes itself as a static singleton and hands
 * its context to helpers. It initializes Umeng analytics according to the stored privacy choice,
 * reads game and play-time settings from manifest meta-data, and registers an activity lifecycle
 * handler. Values such as the Umeng key and the union app id are looked up first in manifest
 * meta-data and then in the bundled UnionConfig.json asset. Other classes reach it through
 * getInstance(), call ensureUmengInit() once privacy is accepted, and use postActivityCallback()
 * to queue a remote config load on the play-time limiter's handler.
 */
package com.mellador.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.statistics.common.DeviceConfig;
import com.mellador.common.listener.StateListener;
import com.mellador.common.callback.UnionCallback;
import com.mellador.common.utils.AppContext;
import com.mellador.common.utils.EventIds;
import com.mellador.common.utils.Logger;
import com.mellador.common.utils.PrefsUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class BaseApplication extends MultiDexApplication {
    /**
     * Set at the start of onCreate, so it is null until the platform has created the application.
     */
    private static BaseApplication instance;
    /**
     * Becomes true only after a full UMConfigure.init. A pre-init or a missing key leaves it
     * false, so ensureUmengInit tries again.
     */
    private boolean umengInitialized = false;
    private boolean testAuth = false;
    /**
     * Entry activity class name resolved by getGameEntry during initSdkConfig; it is reset to
     * empty when that lookup throws.
     */
    String gameEntry = "";
    private Set<StateListener> listeners = new HashSet<>();
    /**
     * Created during field initialization with this application and registered later in
     * initSdkConfig.
     */
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new ActivityLifecycleHandler(this);

    public static BaseApplication getInstance() {
        return instance;
    }

    public boolean isUmengInitialized() {
        return umengInitialized;
    }

    public boolean isTestAuth() {
        return testAuth;
    }

    void setTestAuth(boolean testAuth) {
        this.testAuth = testAuth;
    }

    @Override public void onCreate() {
        // Assigned before super.onCreate so that getInstance already works for any code reached
        // from there on.
        instance = this;
        super.onCreate();
        AppContext.init(this);
        // The union utils class is loaded by reflection. When it is absent, the exception is
        // printed and startup continues.
        try {
            Class<?> utils = Class.forName("com.mellador.unionsdk.utils.Utils");
            utils.getMethod("setContext", Context.class).invoke(null, this);
        } catch (Exception e){
            e.printStackTrace();
        }
        // A previously stored privacy acceptance triggers full Umeng initialization. Otherwise
        // only pre-initialization runs until ensureUmengInit is called.
        initUmeng(PrefsUtil.getBoolean("PRIVACY_KEY", false));
        initSdkConfig();
    }

    /**
     * This method is overridable. An override that does not call super skips the lifecycle
     * registration below, so activity tracking would not start.
     */
    protected void initSdkConfig() {
        try {
            this.gameEntry = getGameEntry();
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            if (info != null && info.metaData != null) {
                // USE_API_AUTH and TEST_AUTH both default to false when the keys are absent. A
                // missing meta-data bundle leaves the limiter's settings untouched.
                PlayTimeLimiter.getInstance().setVerifying(info.metaData.getBoolean("USE_API_AUTH", false));
                PlayTimeLimiter.getInstance().setRestricted(info.metaData.getBoolean("TEST_AUTH", false));
            }
        } catch (Exception e){
            e.printStackTrace();
            this.gameEntry = "";
        }
        // Registered outside the try, so lifecycle tracking starts even when reading meta-data
        // fails.
        registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    // Reads the union app id from the manifest meta-data, falling back to the bundled UnionConfig.json.
    private String getUnionAppId() {
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            if (info != null && info.metaData != null) {
                String id = info.metaData.getString("UNION_APP_ID");
                if (!TextUtils.isEmpty(id)) {
                    return id;
                }
            }
            // Reached only when the meta-data id is missing or empty. A missing asset or JSON key
            // throws, and the method then returns the empty string.
            InputStream stream = getAssets().open("UnionConfig.json");
            String text = readStream(stream);
            if (TextUtils.isEmpty(text)) {
                return "";
            }
            JSONObject json = new JSONObject(text);
            String id = json.getString("unionSdkAppId");
            if (!TextUtils.isEmpty(id)) {
                return id;
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Drops the callback silently when no app id can be found or the limiter has no handler yet.
     * Otherwise the remote config loader runs on that handler's looper.
     */
    private void postUnionCallback(UnionCallback callback) {
        String gid = getUnionAppId();
        if (TextUtils.isEmpty(gid)) {
            return;
        }
        Handler handler = PlayTimeLimiter.getInstance().getHandler();
        if (handler == null) {
            return;
        }
        handler.post(new RemoteConfigLoader(this, gid, callback));
    }

    /**
     * Synchronized on the application instance, so posts coming from several threads happen one at
     * a time.
     */
    synchronized void postActivityCallback(Activity activity) {
        postUnionCallback(new ConfigInitCallback(this, activity));
    }

    public void notifyListeners() {
        // Calls each registered listener on the caller's thread. HashSet gives no ordering and
        // keeps a listener only once, however often it is added.
        for (StateListener sl : this.listeners) {
            sl.onStateChanged();
        }
    }

    public void addListener(StateListener l) {
        this.listeners.add(l);
    }

    public void removeListener(StateListener l) {
        if (this.listeners.contains(l)) {
            this.listeners.remove(l);
        }
    }

    // Only initializes Umeng in the main process; pre-initializes until privacy is accepted.
    private void initUmeng(boolean initializeNow) {
        String tag = BaseApplication.class.getName();
        // A secondary process has a different name, and a null name from getCurrentProcessName
        // also fails this check, so Umeng is set up only in the main process.
        if (getPackageName().equals(getCurrentProcessName(this))) {
            Logger.log(tag, "Base Init");
            UMConfigure.setLogEnabled(true);
            String umKey = "";
            String umChannel = "";
            try {
                ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
                if (info != null && info.metaData != null) {
                    umKey = info.metaData.getString("UM_KEY");
                    umChannel = info.metaData.getString("UM_CHANNEL");
                }
            } catch (Exception e){
                e.printStackTrace();
                umKey = "";
                umChannel = "";
            }
            // Manifest values win; the asset is read only when the manifest key is empty or
            // missing.
            if (TextUtils.isEmpty(umKey)) {
                try {
                    InputStream stream = getAssets().open("UnionConfig.json");
                    String text = readStream(stream);
                    if (!TextUtils.isEmpty(text)) {
                        JSONObject json = new JSONObject(text);
                        umKey = json.getString("UMKey");
                        umChannel = json.getString("UMChannel");
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
            if (TextUtils.isEmpty(umKey)) {
                Logger.log(tag, "友盟初始化失败,请检查Manifest中是否配置了UM_KEY");
            } else {
                // initializeNow is the stored privacy flag when called from onCreate, and true
                // when called from ensureUmengInit.
                if (initializeNow) {
                    UMConfigure.init(this, umKey, umChannel, UMConfigure.DEVICE_TYPE_PHONE, null);
                    MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
                    this.umengInitialized = true;
                    // The init event is sent only after Umeng has been fully initialized.
                    CommonSdk.getInstance().umengEvent(EventIds.UMENG_INIT, null);
                } else {
                    UMConfigure.preInit(this, umKey, umChannel);
                }
            }
        }
    }

    /**
     * Repeated calls after a successful init do nothing. If no key was found, each call runs
     * initUmeng again.
     */
    public void ensureUmengInit() {
        if (!this.umengInitialized) {
            initUmeng(true);
        }
    }

    /**
     * Returns the class name of the first MAIN/LAUNCHER activity of pkg, or null when the package
     * is not installed or the first resolved entry is null.
     */
    private String getLauncherActivity(String pkg, Context ctx) {
        PackageInfo info = null;
        try {
            info = ctx.getPackageManager().getPackageInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }
        if (info == null) {
            return null;
        } else {
            Intent intent = new Intent("android.intent.action.MAIN", null);
            intent.addCategory("android.intent.category.LAUNCHER");
            intent.setPackage(info.packageName);
            List<ResolveInfo> resolveInfoList = ctx.getPackageManager().queryIntentActivities(intent, 0);
            ResolveInfo rInfo = resolveInfoList.iterator().next();
            if (rInfo != null) {
                return rInfo.activityInfo.name;
            } else {
                return null;
            }
        }
    }

    /**
     * Lines are concatenated without separators, which is enough for the single JSON object read
     * from the assets. The default charset is used. The stream is closed when done or on error.
     */
    String readStream(InputStream is) throws IOException {
        InputStreamReader isr = new InputStreamReader(is);
        BufferedReader reader = new BufferedReader(isr);
        String line;
        StringBuffer buffer = new StringBuffer("");
        try (reader) {
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }
        }
        return buffer.toString();
    }

    /**
     * Matches this process's pid against the running app processes. Returns null when none matches
     * or the lookup throws.
     */
    String getCurrentProcessName(Context context) {
        String process = null;
        try {
            int pid = android.os.Process.myPid();
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo appProcess : am.getRunningAppProcesses()) {
                if (appProcess.pid == pid) {
                    process = appProcess.processName;
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return process;
    }

    /**
     * Fills index 0 with the general device id and index 1 with the MAC from Umeng's DeviceConfig.
     * Both stay null when context is null or a lookup throws.
     */
    private static String[] logDeviceIds(Context context) {
        String[] devIds = new String[2];
        try {
            if (context != null) {
                devIds[0] = DeviceConfig.getDeviceIdForGeneral(context);
                devIds[1] = DeviceConfig.getMac(context);
                Log.e("um test", devIds[0] + "====" + devIds[1]);
            }
        } catch (Exception e){}
        return devIds;
    }

    // Resolves the game's entry activity: manifest meta-data, then Unity, then Cocos, then the launcher activity.
    public String getGameEntry() {
        String entry;
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            if (info != null && info.metaData != null) {
                entry = info.metaData.getString("GAME_ENTRY");
            } else {
                entry = "";
            }
        } catch (Exception e){
            e.printStackTrace();
            entry = "";
        }
        // A null from getString also counts as empty, so a missing GAME_ENTRY key falls through to
        // the engine checks.
        if (TextUtils.isEmpty(entry)) {
            try {
                Class<?> clazz = Class.forName("com.unity3d.player.UnityPlayer");
                if (clazz != null) {
                    // For example, a package named a.b yields a.b.UnityPlayerActivity.
                    entry = getPackageName() + ".UnityPlayerActivity";
                }
            } catch (ClassNotFoundException e) {
                entry = "";
            }
        }
        if (TextUtils.isEmpty(entry)) {
            try {
                Class<?> clazz = Class.forName("org.cocos2dx.lib.Cocos2dxActivity");
                if (clazz != null) {
                    entry = "org.cocos2dx.javascript.AppActivity";
                }
            } catch (ClassNotFoundException e) {
                entry = "";
            }
        }
        if (TextUtils.isEmpty(entry)) {
            // This can return null when no launcher activity resolves.
            return this.getLauncherActivity(getPackageName(), this);
        }
        return entry;
    }
}
