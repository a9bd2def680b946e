/*
 * Drives the SDK's startup and compliance flow from a lazily created singleton plus static state.
 * init reports install and config events, then either posts the privacy prompt or treats privacy
 * as accepted. Acceptance leads to onPrivacyAccepted, which completes Umeng setup, flushes union
 * stats and posts SdkStartTask to the main thread. requestPermissionsIfNeeded asks for missing
 * runtime permissions or reports them as granted. The class also enforces age-based recharge
 * limits, using the stored identity and a month-scoped running total in preferences, and sends
 * analytics both to Umeng and, by reflection, to an optional stat agent.
 */
package com.mellador.common;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.mellador.common.activity.RequestActivity;
import com.mellador.common.bean.OtherConfig;
import com.mellador.common.callback.PermissionCallback;
import com.mellador.common.callback.PrivacyCallback;
import com.mellador.common.listener.PermissionDeniedListener;
import com.mellador.common.listener.PermissionGrantedListener;
import com.mellador.common.utils.AppContext;
import com.mellador.common.utils.CryptoUtils;
import com.mellador.common.utils.EventIds;
import com.mellador.common.utils.Logger;
import com.mellador.common.utils.PrefsUtil;
import com.mellador.common.utils.PrivacyState;
import com.mellador.common.utils.DateUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class CommonSdk {
    /**
     * Holds a single app-wide privacy callback; registerCallback replaces any previous one.
     */
    static PrivacyCallback privacyCallback;
    static AlertDialog alertDialog;
    private static boolean logEnabled = false;
    /**
     * Created lazily on first use from the application context's main looper, so AppContext must
     * already be initialized.
     */
    private Handler mainHandler;
    static PermissionCallback permissionCallback;
    /**
     * Public and mutable, so callers can replace the default grant and deny handlers.
     */
    public static PermissionGrantedListener grantedCallback = new PermissionGrantCallback();
    public static PermissionDeniedListener deniedCallback = new PrivacyAgreeCallback();

    /**
     * Holder idiom: the instance is created on the first getInstance call, and JVM class
     * initialization guarantees it is created exactly once.
     */
    private static final class SingletonHolder {
        private static final CommonSdk INSTANCE = new CommonSdk();
    }

    public static CommonSdk getInstance() {
        return CommonSdk.SingletonHolder.INSTANCE;
    }

    private CommonSdk() {
    }

    /**
     * Requires a non-null config, because its fields are also read in the finally block. Union SDK
     * failures are printed but do not stop the rest of the flow.
     */
    public void init(String gameId, OtherConfig config) {
        // The union SDK is optional and only reachable by reflection.
        try {
            Class<?> utils = Class.forName("com.mellador.unionsdk.UnionSdkUtils");
            utils.getMethod("init", String.class).invoke(null, gameId);
            // A non-positive statInterval falls back to 90. For example, 0 gives 90 and 30 stays
            // 30.
            utils.getMethod("initStat", int.class).invoke(null, config.statInterval > 0 ? config.statInterval : 90);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The install flag defaults to true, so the first-install event is sent once and the
            // flag is then stored as false.
            if (PrefsUtil.getBoolean("WONDER_SDK_INSTALL", true)) {
                bmsStatEvent(EventIds.FIRST_INSTALL, "用户安装后首次进入应用", null);
                umengEvent(EventIds.FIRST_INSTALL, null);
                PrefsUtil.putBoolean("WONDER_SDK_INSTALL", false);
            }
            bmsStatEvent(EventIds.FETCH_CONFIG, "获取下发配置-是否打开隐私协议/实名认证", null);
            // Only privacyOpen == 1 shows the prompt. Any other value marks privacy as accepted
            // immediately and runs the acceptance steps.
            if (config.privacyOpen == 1) {
                showPrivacy(config.privacyLink, config.termsLink);
            } else {
                AppContext.setPrivacyState(PrivacyState.ACCEPTED);
                if (privacyCallback != null) {
                    privacyCallback.onPrivacyAccept();
                }
                CommonSdk.getInstance().onPrivacyAccepted();
            }
        }
    }

    public Handler getMainHandler() {
        if (this.mainHandler == null) {
            this.mainHandler = new Handler(AppContext.getContext().getMainLooper());
        }
        return this.mainHandler;
    }

    public static void showPrivacy() {
        showPrivacy("http://sdk-host.example/#/privacy", "http://sdk-host.example/#/terms");
    }

    /**
     * Posts the prompt to the main thread. Nothing happens when AppContext has no context yet, and
     * exceptions from posting are printed.
     */
    public static void showPrivacy(final String privacyLink, final String termsLink) {
        try {
            if (AppContext.getContext() != null) {
                CommonSdk.getInstance().getMainHandler().post(new PrivacyPromptTask(privacyLink, termsLink));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the same PRIVACY_KEY preference that BaseApplication uses at startup to decide on full
     * Umeng initialization.
     */
    public static boolean isPrivacyAccept() {
        try {
            if (PrefsUtil.getBoolean("PRIVACY_KEY", false)) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void registerCallback(PrivacyCallback privacyCallback) {
        CommonSdk.privacyCallback = privacyCallback;
    }

    /**
     * Order matters: Umeng is fully initialized before union stats are flushed and permissions are
     * requested. A missing union class is ignored.
     */
    final void onPrivacyAccepted() {
        BaseApplication.getInstance().ensureUmengInit();
        try {
            Class<?> utils = Class.forName("com.mellador.unionsdk.UnionSdkUtils");
            utils.getMethod("sendRightNow").invoke(null);
        } catch (Exception e) {
        }
        requestPermission();
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void requestMissingPermissions(Context context) {
        List<String> perms = new ArrayList<>();
        if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            perms.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            perms.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            perms.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            perms.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // With nothing missing, the grant handler runs directly. Otherwise RequestActivity is
        // started, and the collected list is not passed to it.
        if (perms.size() == 0) {
            if (grantedCallback != null) {
                grantedCallback.onPermissionsGranted();
            }
        } else {
            try {
                Intent intent = new Intent(AppContext.getContext(), RequestActivity.class);
                // NEW_TASK is added because the context passed in need not be an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    final void requestPermissionsIfNeeded() {
        // Below API 23 permissions are granted at install time, so the grant handler is called
        // straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestMissingPermissions(AppContext.getContext());
        } else if (grantedCallback != null) {
            grantedCallback.onPermissionsGranted();
        }
    }

    /**
     * The start work is done by SdkStartTask on the main thread; exceptions from posting are
     * printed.
     */
    public static void requestPermission() {
        try {
            CommonSdk.getInstance().getMainHandler().post(new SdkStartTask());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void reportEnterGame() {
        LinkedHashMap<String, String> statData;
        LinkedHashMap<String, Object> umengData;
        // The first call sends tab 首次 and clears the flag; later calls send 非首次. Both paths report
        // to the stat agent and Umeng, then flush union stats.
        if (PrefsUtil.getBoolean("WONDER_SDK_FIRST_ENTER_GAME", true)) {
            statData = new LinkedHashMap<>();
            statData.put("tab", "首次");
            umengData = new LinkedHashMap<>();
            umengData.put("tab", "首次");
            CommonSdk.getInstance().bmsStatEvent(EventIds.ENTER_GAME, "用户进入游戏", statData);
            CommonSdk.getInstance().umengEvent(EventIds.ENTER_GAME, umengData);
            PrefsUtil.putBoolean("WONDER_SDK_FIRST_ENTER_GAME", false);
        } else {
            statData = new LinkedHashMap<>();
            statData.put("tab", "非首次");
            umengData = new LinkedHashMap<>();
            umengData.put("tab", "非首次");
            CommonSdk.getInstance().bmsStatEvent(EventIds.ENTER_GAME, "用户进入游戏", statData);
            CommonSdk.getInstance().umengEvent(EventIds.ENTER_GAME, umengData);
        }
        try {
            Class<?> utils = Class.forName("com.mellador.unionsdk.UnionSdkUtils");
            utils.getMethod("sendRightNow").invoke(null);
        } catch (Exception e) {}
    }

    public static boolean isUserAuth() {
        return PrefsUtil.getBoolean("REAL_NAME_AUTH", false);
    }

    // Returns -1 when the user has not been identified, 0 when the age cannot be determined.
    public static int getUserAge() {
        // The stored value is an encrypted birth date whose first four characters are the year.
        String birthDateEnc = PrefsUtil.getString("USER_IDENTIFIED", "");
        if (!TextUtils.isEmpty(birthDateEnc)) {
            try {
                try {
                    String birthDate = CryptoUtils.decrypt(birthDateEnc);
                    int birthYear = Integer.parseInt(birthDate.substring(0, 4));
                    String now = DateUtils.getCurrentTime();
                    if (!TextUtils.isEmpty(now)) {
                        // Age is only the difference of calendar years, taken from the text before
                        // the first '-' of the current time. For example, birth year Y and current
                        // year Y+15 give 15 whatever the month.
                        int nowYear = Integer.parseInt(now.split("-")[0]);
                        return nowYear - birthYear;
                    } else {
                        return 0;
                    }
                } catch (Exception e) {
                    // Decryption or parse errors give 0, the same as an unknown current time.
                    e.printStackTrace();
                    return 0;
                }
            } catch (Throwable t) {
                return 0;
            }
        } else {
            return -1;
        }
    }

    public static void showAuth() {
        PlayTimeLimiter.getInstance().showAuthDialog(false, false);
    }

    // Amounts are in cents; minors have per-payment and monthly limits.
    public static boolean rechargeConfirm(int money) {
        int age = getUserAge();
        // -1 means the user is unidentified. If neither an activity nor a context exists, no toast
        // shows and execution continues into the age < 8 branch, which also refuses.
        if (age < 0) {
            if (AppContext.getCurrentActivity() != null) {
                Toast.makeText(AppContext.getCurrentActivity(), "请先完成用户实名认证", Toast.LENGTH_SHORT).show();
                return false;
            } else if (AppContext.getContext() != null) {
                Toast.makeText(AppContext.getContext(), "请先完成用户实名认证", Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        // Adults aged 18 and over leave both limits at 0, so the monthly check is skipped and the
        // payment is allowed.
        int singleLimit = 0;
        int monthLimit = 0;
        boolean legal = true;
        if (age < 8) {
            showTip("您未满8周岁，无法充值！");
            legal = false;
        } else if (age >= 8 && age < 16) {
            // Limits are in cents: 5000 per payment and 20000 per month for ages 8 to 15, and
            // 10000 and 40000 for 16 to 17. The tip texts below are chosen by these exact values.
            singleLimit = 50 * 100;
            monthLimit = 200 * 100;
        } else if (age >= 16 && age < 18) {
            singleLimit = 100 * 100;
            monthLimit = 400 * 100;
        }
        if (monthLimit > 0) {
            int monthTotal = getMonthlyRecharge();
            if (logEnabled) {
                Logger.log(CommonSdk.class.getName(), monthTotal + "===cur month recharge");
            }
            int monthLeft = monthLimit - monthTotal;
            // Example for age 12: a month total of 18000 and money of 3000 give monthLeft 2000,
            // and 2000 - 3000 < 0, so the monthly tip shows and false is returned. Money of 6000
            // would fail the single-payment limit first.
            if (money > singleLimit || (monthLeft - money < 0)) {
                if (money > singleLimit) {
                    if (singleLimit == 5000) {
                        showTip("您未满16周岁，单次充值金额不得超过50元");
                    } else if (singleLimit == 10000) {
                        showTip("您未满18周岁，单次充值金额不得超过100元");
                    }
                } else if ((monthLeft - money < 0)) {
                    if (monthLimit == 20000) {
                        showTip("您未满16周岁，每月充值金额累计不得超过200元，未成年账号充值金额已达上限，无法充值");
                    } else if (monthLimit == 40000) {
                        showTip("您未满18周岁，每月充值金额累计不得超过400元，未成年账号充值金额已达上限，无法充值");
                    }
                }
                legal = false;
            }
        }
        return legal;
    }

    /**
     * Tips need a current activity; without one the message is dropped. The dialog runs on the UI
     * thread.
     */
    private static void showTip(String msg) {
        Activity activity = AppContext.getCurrentActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new TimeLimitDialogTask(activity, msg));
    }

    // Stored as "yyyyMM_total" so the total resets each month.
    public static void rechargeSuccess(int money) {
        int monthTotal = getMonthlyRecharge();
        monthTotal += money;
        // Example: a stored total of 5000 for this month plus 3000 stores the current month
        // followed by _8000. If the stored month is older, getMonthlyRecharge returns 0 and only
        // the new amount is kept.
        String curMonth = new SimpleDateFormat("yyyyMM").format(System.currentTimeMillis());
        String monthCharge = curMonth + "_" + monthTotal;
        PrefsUtil.putString("WONDER_SDK_RECHARGE_MONTHLY", monthCharge);
        if (logEnabled) {
            Logger.log(CommonSdk.class.getName(), getMonthlyRecharge() + "===recharge count");
        }
    }

    /**
     * Returns 0 when nothing is stored, when the stored month differs from the current one, or
     * when the value cannot be split or parsed.
     */
    private static int getMonthlyRecharge() {
        String rechargeMonth = PrefsUtil.getString("WONDER_SDK_RECHARGE_MONTHLY", "");
        if (!TextUtils.isEmpty(rechargeMonth)) {
            try {
                String month = rechargeMonth.split("_")[0];
                String money = rechargeMonth.split("_")[1];
                String curMonth = new SimpleDateFormat("yyyyMM").format(System.currentTimeMillis());
                if (month.equals(curMonth)) {
                    return Integer.parseInt(money);
                }
            } catch (Exception e) {}
        }
        return 0;
    }

    public static void setLogEnable(boolean en) {
        logEnabled = en;
    }

    /**
     * Forwards to the optional stat agent by reflection. When the agent is absent, the event is
     * dropped silently.
     */
    public void bmsStatEvent(String pvId, String desc, LinkedHashMap<String, String> data) {
        try {
            Class<?> agent = Class.forName("com.mellador.stat.core.StatAgent");
            agent.getMethod("storeEvent", String.class, String.class, LinkedHashMap.class).invoke(null, pvId, desc, data);
        } catch (Exception e) {}
    }

    public void umengEvent(String pvId, LinkedHashMap<String, Object> data) {
        // A null or empty map sends a plain event; otherwise the attributes are sent with
        // onEventObject.
        if (data != null && data.size() > 0) {
            MobclickAgent.onEventObject(AppContext.getContext(), pvId, data);
        } else {
            MobclickAgent.onEvent(AppContext.getContext(), pvId);
        }
    }

    /**
     * Stores the callback statically, so the latest registration replaces the previous one.
     */
    public static void registerPermissionCallback(PermissionCallback permissionCallback) {
        CommonSdk.permissionCallback = permissionCallback;
    }

    public String getCommonSdkVersion(){
        return "1.0.4.6";
    }
}
