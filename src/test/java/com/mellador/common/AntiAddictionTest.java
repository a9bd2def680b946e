/*
 * Robolectric tests of the play-time and recharge rules. Each test seeds preferences and the
 * device clock, launches the game through SdkTestBase, and advances the main looper in 10-second
 * steps. It then checks the dialogs, toasts and stored counters that result. COUNT_TIME_TOTAL
 * holds seconds played in all, and COUNT_TIME_DAILY holds the day and its seconds as
 * "yyyy-MM-dd_seconds".
 */
package com.mellador.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mellador.common.utils.AppContext;
import com.mellador.common.utils.CryptoUtils;
import com.mellador.common.utils.IdentityUtils;
import com.mellador.common.utils.PrefsUtil;
import com.mellador.zjhdapk.GameActivity;

import host.AppStart;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;

public class AntiAddictionTest extends SdkTestBase {
    /**
     * Passes the ID pattern; the tests expect it to yield birth date 20120101, which is age 14 on
     * 2026-12-16.
     */
    private static final String MINOR_ID = "11010120120101001X";

    // Sets the device clock, in the default time zone.
    static void setClock(String time) throws Exception {
        // Parsed in the default zone, as DateUtils formats it, so the SDK sees the same wall time,
        // e.g. day 2026-12-16 for "2026-12-16 10:00".
        SystemClock.setCurrentTimeMillis(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time).getTime());
    }

    // Starts the game with privacy accepted and permissions granted, past the first-entry notice.
    void launchPlaying() throws Exception {
        // Set before launch so the first-entry notice does not open at start.
        PrefsUtil.putBoolean("FIRST_ENTER_TIPS", false);
        launchAccepted();
    }

    void launchAccepted() throws Exception {
        // Privacy is accepted and all four permissions are granted before launch, so the game
        // starts straight into the SDK's checks.
        PrefsUtil.putBoolean("PRIVACY_KEY", true);
        grantAllPermissions();
        launch();
    }

    // What a successful auth leaves for a user born on that day.
    static void verified(String birthDate) throws Exception {
        PrefsUtil.putBoolean("REAL_NAME_AUTH", true);
        // Same encrypted form that onVerified writes, so IdentityUtils.getBirthDate can read it
        // back.
        PrefsUtil.putString("USER_IDENTIFIED", CryptoUtils.encrypt(birthDate));
    }

    static void tick(int times) {
        for (int i = 0; i < times; i++) {
            // Each round moves the main looper 10 s, which the tests count as 10 seconds of play,
            // then drains the other loopers.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            AppStart.runLoopers();
        }
    }

    static PlayTimeLimiter limiter() {
        return PlayTimeLimiter.getInstance();
    }

    static void submitAuth(String name, String idCard) {
        Dialog auth = limiter().authDialog;
        ((EditText) auth.findViewById(R.id.et_name)).setText(name);
        ((EditText) auth.findViewById(R.id.et_id)).setText(idCard);
        auth.findViewById(R.id.btn_submit).performClick();
        // Drains the loopers so the verify call posted by the submit click, and its answer, have
        // run before the test checks.
        AppStart.runLoopers();
    }

    static String tips(Dialog dialog) {
        return text(dialog.findViewById(R.id.tv_tips));
    }

    @Test
    public void firstEntryNoticeOpensAuthOnce() throws Exception {
        launchAccepted();
        // Without FIRST_ENTER_TIPS set to false, the first launch opens the notice as limitDialog.
        Dialog notice = limiter().limitDialog;
        assertTrue(notice.isShowing());
        assertEquals("未成年人防沉迷提示", text(notice.findViewById(R.id.dlg_title)));
        assertTrue(tips(notice).startsWith("为了保护未成年人身心健康，根据国家新闻出版署发布《关于防止未成年人沉迷网络游戏的通知》\n一、"));
        assertTrue(tips(notice).endsWith("每月充值金额累计不得超过400元人民币。"));

        notice.findViewById(R.id.btn_sure).performClick();
        assertFalse(PrefsUtil.getBoolean("FIRST_ENTER_TIPS", true));
        assertFalse(notice.isShowing());
        assertTrue(limiter().authDialog.isShowing());

        // The first notice's dialog stays closed after a second start, since the pref is now
        // false.
        launchAgain();
        assertFalse(notice.isShowing());
    }

    // The matching tip for an empty name or a malformed ID number; nothing is stored.
    @Test
    public void authShowsTipForBadInput() throws Exception {
        launchPlaying();
        CommonSdk.showAuth();
        AppStart.runLoopers();
        Dialog auth = limiter().authDialog;
        // An empty name shows the name tip and stops before any verify call.
        submitAuth("", MINOR_ID);
        assertEquals(View.VISIBLE, auth.findViewById(R.id.tv_name_input_tips).getVisibility());
        // Y is neither a digit nor X, so the ID pattern fails while the name now passes.
        submitAuth("张三", "11010120120101001Y");
        assertEquals(View.GONE, auth.findViewById(R.id.tv_name_input_tips).getVisibility());
        assertEquals(View.VISIBLE, auth.findViewById(R.id.tv_id_input_tips).getVisibility());
        assertFalse(CommonSdk.isUserAuth());
        assertTrue(auth.isShowing());
    }

    // A match from the identity service stores the birth date; a minor gets the notice.
    @Test
    public void identityMatchStoresAuthAndNotifiesMinor() throws Exception {
        setClock("2026-12-16 10:00");
        launchPlaying();
        CommonSdk.showAuth();
        AppStart.runLoopers();
        // The verify path stores "20120101"; that date against 2026-12-16 gives age 14, so the
        // minor notice follows.
        submitAuth("张三", MINOR_ID);
        assertTrue(CommonSdk.isUserAuth());
        assertEquals("20120101", IdentityUtils.getBirthDate(PrefsUtil.getString("USER_IDENTIFIED", "")));
        assertEquals(14, CommonSdk.getUserAge());
        assertFalse(limiter().authDialog.isShowing());
        assertTrue(limiter().limitDialog.isShowing());
        assertTrue(tips(limiter().limitDialog).startsWith("根据国家新闻出版署发布的《关于防止未成年人沉迷网络游戏的通知》要求，未满18周岁"));
    }

    // A mismatch is shown and the dialog stays; without USE_API_AUTH the input is
    // accepted as entered, and an adult gets no minor notice.
    @Test
    public void identityMismatchKeepsDialogUnlessCheckedLocally() throws Exception {
        setClock("2026-12-16 10:00");
        launchPlaying();
        CommonSdk.showAuth();
        AppStart.runLoopers();
        // The test expects the identity service to reject this number and send the message that is
        // toasted below.
        String badCheckDigit = "110101199001010011";
        submitAuth("张三", badCheckDigit);
        assertEquals("姓名与身份证号不一致", ShadowToast.getTextOfLatestToast());
        assertTrue(limiter().authDialog.isShowing());
        assertFalse(CommonSdk.isUserAuth());

        limiter().setVerifying(false);
        // Local path: digits 7 to 14 give 19900101, which is age 36 on 2026-12-16, so no minor
        // notice is built and limitDialog stays null.
        submitAuth("张三", badCheckDigit);
        assertTrue(CommonSdk.isUserAuth());
        assertEquals(36, CommonSdk.getUserAge());
        assertFalse(limiter().authDialog.isShowing());
        assertNull(limiter().limitDialog);
    }

    // Cancel closes the dialog in normal mode; once the trial is over it only shows a notice.
    @Test
    public void cancelClosesUnlessTrialIsOver() throws Exception {
        launchAccepted();
        limiter().limitDialog.findViewById(R.id.btn_sure).performClick();
        Dialog auth = limiter().authDialog;
        // Normal mode: cancel toasts the one-hour trial, logs one onAuthCancel event and closes.
        auth.findViewById(R.id.btn_not_auth).performClick();
        assertEquals("未验证玩家只有1小时体验时间", ShadowToast.getTextOfLatestToast());
        assertEquals(1, count("StatAgent", "storeEvent onAuthCancel onAuthCancel null"));
        assertFalse(auth.isShowing());

        // Reopens the same dialog in its trial-over form. Cancel then shows an alert, keeps the
        // dialog open and logs no second event, so the count stays 1.
        limiter().showAuthDialog(true, true);
        AppStart.runLoopers();
        assertTrue(text(auth.findViewById(R.id.tv_description)).startsWith("您的游戏体验时间已经到期"));
        auth.findViewById(R.id.btn_not_auth).performClick();
        assertEquals("您需要实名认证后才能继续游戏。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(auth.isShowing());
        assertEquals(1, count("StatAgent", "storeEvent onAuthCancel onAuthCancel null"));
    }

    // Ticks count while the game is resumed and no dialog shows.
    @Test
    public void countingTicksWhileResumedAndNoDialogShows() throws Exception {
        setClock("2026-12-16 10:00");
        launchPlaying();
        // One tick adds 10 s to both the total and today's counter.
        tick(1);
        assertEquals(10, PrefsUtil.getLong("COUNT_TIME_TOTAL", 0));
        assertEquals("2026-12-16_10", PrefsUtil.getString("COUNT_TIME_DAILY", ""));

        game.pause();
        // While paused, three ticks add nothing.
        tick(3);
        assertEquals(10, PrefsUtil.getLong("COUNT_TIME_TOTAL", 0));
        game.resume();
        tick(1);
        assertEquals(20, PrefsUtil.getLong("COUNT_TIME_TOTAL", 0));

        CommonSdk.showAuth();
        AppStart.runLoopers();
        // The auth dialog is showing, so two ticks add nothing; dismissing it resumes counting.
        tick(2);
        assertEquals(20, PrefsUtil.getLong("COUNT_TIME_TOTAL", 0));
        limiter().authDialog.dismiss();
        AppStart.runLoopers();
        tick(1);
        assertEquals(30, PrefsUtil.getLong("COUNT_TIME_TOTAL", 0));
        // Day counter: 10 + 10 + 10 = 30 seconds, with the paused and dialog ticks left out.
        assertEquals("2026-12-16_30", PrefsUtil.getString("COUNT_TIME_DAILY", ""));
    }

    // An unverified user reaching 3600 s in all gets the trial-over auth dialog.
    @Test
    public void trialOverShowsAuthDialog() throws Exception {
        // 3590 plus one 10 s tick reaches 3600, the trial length.
        PrefsUtil.putLong("COUNT_TIME_TOTAL", 3590);
        launchPlaying();
        // Nothing shows at launch, since 3590 is still under the limit.
        assertNull(limiter().authDialog);
        tick(1);
        assertTrue(limiter().authDialog.isShowing());
        assertTrue(text(limiter().authDialog.findViewById(R.id.tv_description)).startsWith("您的游戏体验时间已经到期"));
    }

    // Restricted, the trial lasts a tenth.
    @Test
    public void restrictedTrialLastsTenth() throws Exception {
        limiter().setRestricted(true);
        // A tenth of 3600 is 360, and 350 + 10 reaches it.
        PrefsUtil.putLong("COUNT_TIME_TOTAL", 350);
        launchPlaying();
        assertNull(limiter().authDialog);
        tick(1);
        assertTrue(limiter().authDialog.isShowing());
    }

    // Curfew for a verified minor at night; its button ends the game, also a game started
    // again before the first is gone. An adult plays on; a minor plays from 8:00.
    @Test
    public void curfewStopsMinorsOnly() throws Exception {
        setClock("2026-12-16 23:00");
        // 23:00 is inside the 22:00 to 8:00 curfew and the user is 14, so the curfew dialog opens
        // at launch.
        verified("20120101");
        launchPlaying();
        Dialog limit = limiter().pendingDialog;
        assertTrue(tips(limit).contains("每日22:00至次日8:00"));
        limit.findViewById(R.id.btn_sure).performClick();
        assertFalse(limit.isShowing());
        assertTrue(game.get().isFinishing());

        // A second start of the game gets its own curfew dialog, whose button finishes that
        // activity.
        GameActivity again = launchAgain();
        assertTrue(limiter().pendingDialog.isShowing());
        limiter().pendingDialog.findViewById(R.id.btn_sure).performClick();
        assertTrue(again.isFinishing());

        // Born in 1990, age 36: no curfew dialog at 23:00.
        verified("19900101");
        launchAgain();
        assertFalse(limiter().pendingDialog.isShowing());

        // 08:30 is past the end of the curfew, so the minor starts playing.
        setClock("2026-12-17 08:30");
        verified("20120101");
        launchAgain();
        assertFalse(limiter().pendingDialog.isShowing());
    }

    // The dialog is built over the activity it is shown on, even when AppContext holds none.
    @Test
    public void limitDialogNeedsNoCurrentActivity() throws Exception {
        launchPlaying();
        // With AppContext's activity null, showLimitDialogOn must take everything it needs from
        // the activity argument.
        AppContext.clear();
        limiter().showLimitDialogOn(game.get(), true, false);
        // Lets queued main-thread work run before checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(limiter().pendingDialog.isShowing());
    }

    // A minor's daily limit is 90 minutes on a weekday.
    @Test
    public void dailyLimitOnWeekday() throws Exception {
        setClock("2026-12-16 10:00");
        verified("20120101");
        // 5390 plus one 10 s tick gives 5400 s, the 90-minute weekday limit.
        PrefsUtil.putString("COUNT_TIME_DAILY", "2026-12-16_5390");
        launchPlaying();
        assertNull(limiter().pendingDialog);
        tick(1);
        assertTrue(tips(limiter().pendingDialog).contains("90分钟"));
    }

    // A statutory holiday from the shipped list allows 180 minutes, a tenth when restricted.
    @Test
    public void restrictedDailyLimitOnHoliday() throws Exception {
        // The test expects 2026-10-01 to be in the shipped holidays.txt, which raises the limit to
        // 180 minutes.
        setClock("2026-10-01 10:00");
        verified("20120101");
        limiter().setRestricted(true);
        // A tenth of 180 minutes is 1080 s, and 1070 + 10 reaches it; the tip still names 180
        // minutes.
        PrefsUtil.putString("COUNT_TIME_DAILY", "2026-10-01_1070");
        launchPlaying();
        assertNull(limiter().pendingDialog);
        tick(1);
        assertTrue(tips(limiter().pendingDialog).contains("180分钟"));
    }

    // Refused before identification and under 8, with the reason.
    @Test
    public void rechargeRefusedUnidentifiedOrUnderEight() throws Exception {
        setClock("2026-12-16 10:00");
        launchPlaying();
        // The user is not yet verified, so the refusal comes as a toast rather than an alert.
        assertFalse(CommonSdk.rechargeConfirm(100));
        assertEquals("请先完成用户实名认证", ShadowToast.getTextOfLatestToast());
        // Born 2020-01-01, age 6 on 2026-12-16, so under 8.
        verified("20200101");
        assertFalse(CommonSdk.rechargeConfirm(100));
        assertEquals("您未满8周岁，无法充值！", tips(CommonSdk.alertDialog));
    }

    // Per-payment and monthly limits for 8-15 and 16-17; adults are not limited; a total
    // stored for another month counts as 0.
    @Test
    public void rechargeLimitsForMinors() throws Exception {
        setClock("2026-12-16 10:00");
        launchPlaying();
        verified("20120101");
        // Amounts are in hundredths of the yuan in the messages: 5000 is the 50 yuan cap, and 5001
        // is refused.
        assertTrue(CommonSdk.rechargeConfirm(5000));
        assertFalse(CommonSdk.rechargeConfirm(5001));
        assertEquals("您未满16周岁，单次充值金额不得超过50元", tips(CommonSdk.alertDialog));
        // Four payments of 5000 make 20000, the 200 yuan month, so any further amount is refused.
        for (int i = 0; i < 4; i++) {
            CommonSdk.rechargeSuccess(5000);
        }
        assertFalse(CommonSdk.rechargeConfirm(100));
        assertTrue(tips(CommonSdk.alertDialog).startsWith("您未满16周岁，每月充值金额累计不得超过200元"));

        // Born 2009-01-01, age 17: the cap is 10000 per payment.
        verified("20090101");
        assertTrue(CommonSdk.rechargeConfirm(10000));
        assertFalse(CommonSdk.rechargeConfirm(10001));
        assertEquals("您未满18周岁，单次充值金额不得超过100元", tips(CommonSdk.alertDialog));
        // 20000 on top of the 20000 already stored this month reaches 40000, the 400 yuan month
        // for ages 16 and 17.
        CommonSdk.rechargeSuccess(20000);
        assertFalse(CommonSdk.rechargeConfirm(100));
        assertTrue(tips(CommonSdk.alertDialog).startsWith("您未满18周岁，每月充值金额累计不得超过400元"));
        // A total stored for 2026-11, not the clock's 2026-12, counts as 0, so 10000 passes again.
        PrefsUtil.putString("WONDER_SDK_RECHARGE_MONTHLY", "202611_40000");
        assertTrue(CommonSdk.rechargeConfirm(10000));

        verified("19900101");
        // An adult of 36 has no cap, even for 1000000.
        assertTrue(CommonSdk.rechargeConfirm(1000000));
    }
}
