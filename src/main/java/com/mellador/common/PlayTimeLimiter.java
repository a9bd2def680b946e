/*
 * Tracks play time for the anti-addiction rules and raises the tips, auth and limit dialogs. A
 * singleton owns a HandlerThread whose TimerHandler and TimeCounterTask do all the counting.
 * startCounting unpauses the task; each tick adds countInterval seconds to a total counter and a
 * per-day counter in Prefs, then sends MSG_UPDATE. TimerHandler then checks the limits and calls
 * back into the show methods, which move dialog work onto the current activity's UI thread.
 * pauseCounting and reset stop the ticks, while the Prefs counters outlive any instance.
 */
package com.mellador.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.mellador.common.callback.AuthCallback;
import com.mellador.common.utils.BaseHandler;
import com.mellador.common.utils.DateUtils;
import com.mellador.common.utils.HttpUtils;
import com.mellador.common.utils.IdentityUtils;
import com.mellador.common.utils.PrefsUtil;
import com.mellador.common.utils.AppContext;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class PlayTimeLimiter {
    private static final String TAG = PlayTimeLimiter.class.getName();
    //计时间隔，单位：毫秒
    private long countInterval = 10 * 1000;
    //总时长: 3600秒=1小时
    long totalLimit = 3600;
    //平时时长： 5400秒 = 1.5小时
    private long dailyLimit = 5400;
    //法定节假日时长：10800秒=3小时
    private long holidayLimit = 10800;

    /**
     * When true, every limit shrinks tenfold: total 3600 → 360 s, daily 5400 → 540 s, holiday
     * 10800 → 1080 s.
     */
    boolean isRestricted = false;
    boolean isVerifying = false;

    /**
     * Starts out paused, so nothing is counted until startCounting. reset sets it to null.
     */
    TimeCounterTask timerTask;
    static final int MSG_UPDATE = 1000;

    /**
     * TimerHandler on the CommonUtils thread, where MSG_UPDATE checks and the timer task both run.
     * It is null after reset, which turns startCounting into a no-op.
     */
    BaseHandler handler;
    //限时对话框
    AlertDialog limitDialog;

    /**
     * Built lazily on the UI thread by ShowAuthDialogTask and reused by later calls.
     */
    AlertDialog authDialog;

    private static PlayTimeLimiter instance;

    AlertDialog pendingDialog;

    /**
     * Lazily created. After reset clears instance, the next call builds a new limiter with a fresh
     * thread.
     */
    public static PlayTimeLimiter getInstance() {
        if (instance == null) {
            instance = new PlayTimeLimiter();
        }
        return instance;
    }

    public BaseHandler getHandler() {
        return handler;
    }

    /**
     * handler is always null here, so every construction starts a new thread. The pauseTask field
     * initializer has already run before this body.
     */
    private PlayTimeLimiter() {
        if (handler == null) {
            HandlerThread thread = new HandlerThread(
                    "CommonUtils");
            thread.start();
            handler = new TimerHandler(this, thread.getLooper());
            timerTask = new TimeCounterTask();
        }
    }

    public void setRestricted(boolean restricted) {
        isRestricted = restricted;
    }

    public void setVerifying(boolean verifying) {
        isVerifying = verifying;
    }

    /**
     * Shows the tips as type 1 with the default text until DismissClickListener2 clears
     * FIRST_ENTER_TIPS. Returns true whenever the flag is set, even if no activity is available to
     * show the dialog.
     */
    public boolean checkFirstEnterTips() {
        boolean isFirst = PrefsUtil.getBoolean("FIRST_ENTER_TIPS", true);
        if (isFirst) {
            showTipsDialog("", 1);
            return true;
        }
        return false;
    }

    /**
     * Sends idCard and name to the identity-check service through HttpUtils, which returns the
     * response string here. That raw response then goes to callback on the main handler via
     * AuthResultPoster.
     */
    void verifyIdentity(String idCardName, String idCard,
                        AuthCallback callback) {
        Map<String, String> querys = new HashMap<>();
        querys.put("idcard", idCard);
        querys.put("name", idCardName);

        String result = HttpUtils.getInstance().request(
                "https://eid.shumaidata.com/eid/check", querys, "APPCODE " + 
						"YOUR_APP_CODE");
        CommonSdk.getInstance().getMainHandler()
                .post(new AuthResultPoster(this, callback, result));

    }

    /**
     * Any exception, such as from a null view, is only printed.
     */
    void hideKeyboard(Activity act, EditText et) {
        try {
            InputMethodManager imm = (InputMethodManager) act
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(et.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only for minors (see isMinor) and only when DateUtils supplies a time. For example,
     * 23:10 gives hour 23 and the curfew dialog. 15:00 gives 15; then, with isRestricted false on
     * a non-holiday, the dialog shows once today's counter reaches 5400.
     */
    final void checkPlayTimeLimit() {
            String date = DateUtils.getCurrentTime();
            if (!TextUtils.isEmpty(date) && isMinor(date)) {

                //处理超时业务
                int limitHour = 0;
                // If parsing fails, limitHour stays 0, which the curfew check below treats as
                // night.
                try {
                    String hour = date.split(" ")[1].split(":")[0];
                    limitHour = Integer.parseInt(hour);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //22时至次日8时禁止游戏
                if (limitHour >= 22 || limitHour < 8) {
                    showLimitDialog(true, false);
                } else {
                    long dailyTime = getDailyPlayTime(date);
                    // isRestricted cuts the allowance tenfold, e.g. 5400 → 540 seconds.
                    long limit = isRestricted ? dailyLimit / 10 : dailyLimit;
                    //判断今天是否节假日
                    boolean isHoliday = DateUtils.isHoliday(date);
                    //节假日
                    if (isHoliday) {
                        limit = isRestricted ? holidayLimit / 10 : holidayLimit;
                    }
                    // Equal counts as over: a counter of exactly 5400 already triggers the dialog.
                    if (dailyTime >= limit) {
                        showLimitDialog(false, isHoliday);
                    }
                }
            }
    }

    /**
     * Reads COUNT_TIME_DAILY, stored as "<day>_<seconds>". It returns the seconds only when <day>
     * matches the day part of date, so the count restarts at 0 on a new day. Empty, malformed or
     * unparsable values also yield 0.
     */
    private long getDailyPlayTime(String date) {
        String today = date.split(" ")[0];
        long dailyTime = 0l;
        String time = PrefsUtil.getString("COUNT_TIME_DAILY",
                "");
        try {
            if (TextUtils.isEmpty(time)) {
                return dailyTime;
            }
            String[] t = time.split("_");
            if (t.length != 2) {
                return dailyTime;
            }
            String day = t[0];
            try {
                dailyTime = Long.parseLong(t[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // An entry from an earlier day counts as zero; the next tick overwrites it with
            // today's day.
            if (!today.equals(day)) {
                dailyTime = 0l;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dailyTime;
    }

    /**
     * Defaults to minor: the result stays true when USER_IDENTIFIED is empty, when date is empty,
     * or on any parse failure. Age compares years only, so birth year Y with current year Y+17 is
     * a minor and Y+18 is not, whatever the birthday.
     */
    final boolean isMinor(String date) {
        boolean isMinor = true;
        String identified = PrefsUtil.getString(
                "USER_IDENTIFIED", "");
        //检查用户是否未成年，
        if (!TextUtils.isEmpty(identified)) {
            try {
                String birthDate = IdentityUtils.getBirthDate(identified);
                // Takes the first four characters of the birth date as the year.
                String year = birthDate.substring(0, 4);
                int birthYear = Integer.parseInt(year);
                if (!TextUtils.isEmpty(date)) {
                    String yearNow = date.split("-")[0];
                    int currentYear = Integer.parseInt(yearNow);
                    isMinor = currentYear - birthYear < 18;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isMinor;
    }

    /**
     * Does nothing after reset(), or while the auth or pending dialog is showing, so that time is
     * never counted. Otherwise it always ends by sending MSG_UPDATE for an immediate check.
     */
    public void startCounting() {
        if (handler == null) {
            return;
        }
        if (authDialog != null && authDialog.isShowing()) {
            return;
        }
        if (pendingDialog != null && pendingDialog.isShowing()) {
            return;
        }
        if (timerTask != null) {
            // When restarting a paused task, clearing stopRequested keeps a queued pauseTask from
            // pausing it again. removeCallbacks leaves exactly one pending tick, since two would
            // count each interval twice.
            if (timerTask.isPaused()) {
                timerTask.setPaused(false);
                timerTask.setStopRequested(false);
                handler.removeCallbacks(timerTask);
                handler.postDelayed(timerTask, countInterval);
            }
            // A pause was requested, but pauseTask has not run yet. Dropping the flag and the
            // queued pauseTask keeps the running timer going.
            if (timerTask.isStopRequested()) {
                timerTask.setStopRequested(false);
                handler.removeCallbacks(pauseTask);
            }
        }
        Message msg = Message.obtain();
        msg.what = MSG_UPDATE;
        handler.sendMessage(msg);
    }

    /**
     * Only marks the stop here; the actual pause happens in PauseCountTask on the timer thread,
     * after work already queued there. After reset, timerTask is null and this does nothing.
     */
    public void pauseCounting() {
        if (timerTask != null) {
            timerTask.setStopRequested(true);
            handler.post(pauseTask);
        }
    }

    /**
     * A single shared instance, so removeCallbacks in startCounting can cancel it.
     */
    private Runnable pauseTask = new PauseCountTask(this);

    /**
     * A repeating tick on the timer thread: each run reposts itself, and the chain stops only when
     * a run finds paused set.
     */
    class TimeCounterTask implements Runnable {
        private boolean paused = true;
        private boolean stopRequested = false;

        public void setStopRequested(boolean stopRequested) {
            this.stopRequested = stopRequested;
        }

        public boolean isPaused() {
            return paused;
        }

        public void setPaused(boolean paused) {
            this.paused = paused;
        }

        public boolean isStopRequested() {
            return stopRequested;
        }

        @Override
        public void run() {
            // Returning without reposting is what ends the tick chain.
            if (paused) {
                return;
            }
            // Total seconds across all days, never reset here. TimerHandler compares it against
            // totalLimit.
            long totalTime = PrefsUtil.getLong("COUNT_TIME_TOTAL",
                    0L);
            PrefsUtil.putLong("COUNT_TIME_TOTAL",
                    totalTime + countInterval / 1000);
            logMessage("" + (totalTime + countInterval / 1000) + "==累计游戏时间");

            String date = DateUtils.getCurrentTime();
            DateFormat df = null;
            // Falls back to the device clock in the same yyyy-MM-dd HH:mm:ss form that
            // getDailyPlayTime and the split below expect.
            if (TextUtils.isEmpty(date)) {
                df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(System.currentTimeMillis());
                date = df.format(cal.getTime());
            }
            // Returns 0 on a new day, so a stored entry for yesterday with 900 seconds becomes
            // today's day with 10 after this tick.
            long dailyTime = getDailyPlayTime(date);
            String today = date.split(" ")[0];
            dailyTime += countInterval / 1000;
            PrefsUtil.putString("COUNT_TIME_DAILY",
                    today + "_" + dailyTime);
            logMessage("" + dailyTime + "===今日累计时间");
            // Queued on this same thread, so the limit check runs after this tick finishes and
            // before the next one.
            Message msg = Message.obtain();
            msg.what = MSG_UPDATE;
            handler.sendMessage(msg);
            handler.postDelayed(this, countInterval);
        }

    }

    /**
     * Queues a ShowLimitDialogTask on the current activity's UI thread; with no current activity,
     * nothing is shown. An empty msg selects the default notice text, and type 1 marks the
     * first-enter tips.
     */
    public void showTipsDialog(final String msg, final int type) {
        final Activity act = AppContext.getCurrentActivity();
        if (act == null) {
            return;
        }
        act.runOnUiThread(new ShowLimitDialogTask(this, msg, type));
    }

    public void showAuthDialog(final boolean isRestrict, final boolean showToast) {
        showAuthDialogOn(AppContext.getCurrentActivity(), isRestrict, showToast);
    }

    /**
     * Dialog views must be touched on the UI thread, hence runOnUiThread. A null activity is
     * ignored.
     */
    public void showAuthDialogOn(final Activity act, final boolean isRestrict, final boolean showToast) {
        if (act == null) {
            return;
        }
        act.runOnUiThread(new ShowAuthDialogTask(this, act, isRestrict, showToast));
    }

    /**
     * Posts ShowMinorNoticeTask to the timer thread; after reset it does nothing.
     */
    final void scheduleCheck() {
        if (handler != null) {
            handler.post(new ShowMinorNoticeTask(this));
        }
    }

    public void showLimitDialog(final boolean isCurfew, final boolean isHoliday) {
        showLimitDialogOn(AppContext.getCurrentActivity(), isCurfew, isHoliday);
    }

    /**
     * Same pattern as showAuthDialogOn, using PlayTimeLimitDialogTask. checkPlayTimeLimit supplies
     * isCurfew and isHoliday.
     */
    public void showLimitDialogOn(final Activity act, final boolean isCurfew, final boolean isHoliday) {
        if (act == null) {
            return;
        }
        act.runOnUiThread(new PlayTimeLimitDialogTask(this, act, isCurfew, isHoliday));
    }

    /**
     * Quits the timer thread, dropping its queued ticks, and drops in-memory state. The counters in
     * Prefs and limitDialog are kept.
     */
    public void reset() {
        pendingDialog = null;
        authDialog = null;
        if (handler != null) {
            handler.getLooper().quit();
        }
        handler = null;
        timerTask = null;
        // The next getInstance call builds a new limiter with a fresh thread and a paused timer
        // task.
        instance = null;
    }

    private void logMessage(String message) {
    }
}
