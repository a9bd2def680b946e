/*
 * Checks the SDK's start-up sequence end to end under Robolectric. Each test launches the app and
 * then inspects the intents it starts, the views of the activities built from those intents, the
 * registered callbacks, and the lines logged by the SDK classes called through reflection, which
 * tag each call. Log counts are the main probe, so a change in how often one of those members runs
 * shows up as a failed test. AppStart.runLoopers must follow any click or call that posts work; an
 * assertion made before it sees the state before the posted steps ran.
 */
package com.mellador.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.mellador.common.activity.PrivacyActivity;
import com.mellador.common.activity.RequestActivity;
import com.mellador.common.listener.StateListener;
import com.mellador.common.utils.AppContext;
import com.mellador.common.utils.PrefsUtil;

import host.AppStart;

import org.junit.Test;

import java.util.Arrays;

public class StartupJobsTest extends SdkTestBase {
    /**
     * Both strings match StatAgent's whole log line: the event id, then the description, then the
     * data map, which prints as null. So these two events must carry no data.
     */
    private static final String STAT_INSTALL = "storeEvent first_install 用户安装后首次进入应用 null";
    private static final String STAT_FETCH = "storeEvent fetch_config 获取下发配置-是否打开隐私协议/实名认证 null";
    /**
     * Short aliases keep the result arrays passed to onRequestPermissionsResult readable.
     */
    private static final int GRANTED = PackageManager.PERMISSION_GRANTED;
    private static final int DENIED = PackageManager.PERMISSION_DENIED;

    // The config from the stand-in CDN reaches CommonSdk.init.
    @Test
    public void remoteConfigReachesInit() throws Exception {
        launch();
        // Robolectric's getNextStartedActivity removes the intent it returns, so each started
        // activity can be read only once.
        Intent privacy = shadowOf(app).getNextStartedActivity();
        assertEquals(PrivacyActivity.class.getName(), privacy.getComponent().getClassName());
        assertEquals("https://cdn.example/union_sdk/terms.html", privacy.getStringExtra("TERMS_LINK_KEY"));
        // The config passes 60 here, while the fallback test expects 90. Together the two tests
        // tell whether the fetched config or the defaults reached init.
        assertTrue(logs("UnionSdkUtils").contains("initStat 60"));
        assertTrue(BaseApplication.getInstance().isTestAuth());
    }

    // No such config on the server, or an error page in its place: OtherConfig's defaults,
    // privacy accepted at once.
    @Test
    public void missingConfigFallsBackToDefaults() throws Exception {
        useConfig("missing");
        launch();
        assertTrue(logs("UnionSdkUtils").contains("initStat 90"));
        assertFalse(BaseApplication.getInstance().isTestAuth());
        assertEquals(RequestActivity.class.getName(), nextStartedActivity());
        assertEquals(1, count("StatAgent", STAT_FETCH));

        // A second config that must behave like a missing one.
        useConfig("502");
        launchAgain();
        // The counts include the first launch's line, so 2 means the second launch fell back as
        // well.
        assertEquals(2, count("UnionSdkUtils", "initStat 90"));
        assertEquals(2, count("StatAgent", STAT_FETCH));
    }

    @Test
    public void firstInstallOnlyOnFirstRunFetchConfigOnEach() throws Exception {
        launch();
        launchAgain();
        // Two launches give one first_install line but two fetch_config lines. The first event
        // therefore depends on state kept between launches; the second is stored on every launch.
        assertEquals(1, count("StatAgent", STAT_INSTALL));
        assertEquals(2, count("StatAgent", STAT_FETCH));
    }

    // Agree accepts privacy, initializes Umeng and goes on to the permissions.
    @Test
    public void agreeAcceptsPrivacy() throws Exception {
        // A one-element array lets the lambda raise a counter it captures, since captured locals
        // must be effectively final.
        int[] accepted = {0};
        CommonSdk.registerCallback(() -> accepted[0]++);
        launch();
        Activity privacy = AppStart.startNextActivity();
        assertEquals("隐私政策：https://cdn.example/union_sdk/privacy.html", text(privacy.findViewById(R.id.tv_privacy_link)));
        assertEquals("用户协议：https://cdn.example/union_sdk/terms.html", text(privacy.findViewById(R.id.tv_terms_link)));
        // Checked before the click, so that initialization is shown to follow from accepting.
        assertFalse(BaseApplication.getInstance().isUmengInitialized());

        privacy.findViewById(R.id.btn_agree).performClick();
        // The click's effects are posted, so the loopers must run before the checks below.
        AppStart.runLoopers();
        assertTrue(CommonSdk.isPrivacyAccept());
        assertEquals(1, accepted[0]);
        assertTrue(BaseApplication.getInstance().isUmengInitialized());
        assertTrue(privacy.isFinishing());
        assertEquals(RequestActivity.class.getName(), nextStartedActivity());
    }

    // Disagree closes without accepting; showPrivacy() opens the screen with the default links.
    @Test
    public void disagreeClosesWithoutAccepting() throws Exception {
        launch();
        Activity privacy = AppStart.startNextActivity();
        privacy.findViewById(R.id.btn_disagree).performClick();
        AppStart.runLoopers();
        assertTrue(privacy.isFinishing());
        assertFalse(CommonSdk.isPrivacyAccept());
        // Null means disagreeing starts no follow-up activity, RequestActivity included.
        assertNull(nextStartedActivity());

        CommonSdk.showPrivacy();
        AppStart.runLoopers();
        Intent again = shadowOf(app).getNextStartedActivity();
        // These links differ from the config links seen in agreeAcceptsPrivacy, so showPrivacy
        // does not take them from the fetched config.
        assertEquals("http://sdk-host.example/#/privacy", again.getStringExtra("PRIVACY_LINK_KEY"));
        assertEquals("http://sdk-host.example/#/terms", again.getStringExtra("TERMS_LINK_KEY"));
    }

    // Once accepted, a later start skips the screen.
    @Test
    public void acceptedPrivacySkipsScreen() throws Exception {
        int[] accepted = {0};
        CommonSdk.registerCallback(() -> accepted[0]++);
        // Setting the preference beforehand stands for an earlier acceptance. The callback still
        // fires exactly once even though no screen is shown.
        PrefsUtil.putBoolean("PRIVACY_KEY", true);
        launch();
        assertEquals(RequestActivity.class.getName(), nextStartedActivity());
        assertEquals(1, accepted[0]);
    }

    // All granted: the granted path at once; enter-game reported first, then non-first.
    @Test
    public void grantedPermissionsRunGrantedPathAtOnce() throws Exception {
        int[] success = {0};
        CommonSdk.registerPermissionCallback(() -> success[0]++);
        useConfig("missing");
        grantAllPermissions();
        launch();
        // A missing config accepts privacy at once, and every permission is granted. Nothing is
        // started, so neither the privacy screen nor RequestActivity appears.
        assertNull(nextStartedActivity());
        assertEquals(1, success[0]);
        assertEquals(1, count("UnionSdkUtils", "initAdv"));
        assertEquals(1, count("StatAgent", "storeEvent enter_game 用户进入游戏 {tab=首次}"));

        launchAgain();
        assertEquals(1, count("StatAgent", "storeEvent enter_game 用户进入游戏 {tab=非首次}"));
    }

    // RequestActivity asks for the missing permissions only and reports denied, retry, granted.
    @Test
    public void requestActivityReportsEachOutcome() throws Exception {
        int[] success = {0};
        CommonSdk.registerPermissionCallback(() -> success[0]++);
        // Only the first permission is granted, so the request must list elements 1 to 3 and
        // nothing more.
        shadowOf(app).grantPermissions(PERMISSIONS[0]);
        useConfig("missing");
        launch();
        RequestActivity request = (RequestActivity) AppStart.startNextActivity();
        String[] asked = shadowOf(request).getLastRequestedPermission().requestedPermissions;
        assertEquals(Arrays.asList(PERMISSIONS).subList(1, 4), Arrays.asList(asked));

        // A denial with no rationale to show calls neither initAdv nor the success callback.
        request.onRequestPermissionsResult(1, asked, new int[] {GRANTED, DENIED, GRANTED});
        assertEquals(0, count("UnionSdkUtils", "initAdv"));
        // Once a rationale would be shown for the denied permission, the same result calls initAdv
        // once but still not the success callback.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(asked[1], true);
        request.onRequestPermissionsResult(1, asked, new int[] {GRANTED, DENIED, GRANTED});
        assertEquals(1, count("UnionSdkUtils", "initAdv"));
        assertEquals(0, success[0]);
        // Full grant: initAdv runs again, the success callback fires, and the activity finishes.
        request.onRequestPermissionsResult(1, asked, new int[] {GRANTED, GRANTED, GRANTED});
        assertEquals(2, count("UnionSdkUtils", "initAdv"));
        assertEquals(1, success[0]);
        assertTrue(request.isFinishing());
    }

    @Test
    public void statResumeAndPauseForEveryActivity() throws Exception {
        launch();
        AppStart.startNextActivity();
        // Pausing the game controller must produce GameActivity's onPause line next to the two
        // onResume lines.
        game.pause();
        assertTrue(logs("StatSdk").containsAll(Arrays.asList("onResume com.mellador.zjhdapk.GameActivity",
                "onResume " + PrivacyActivity.class.getName(), "onPause com.mellador.zjhdapk.GameActivity")));
    }

    @Test
    public void stateListenersHearChangesUntilRemoved() throws Exception {
        int[] kept = {0};
        int[] removed = {0};
        // Kept in a variable so that the same instance can be removed later.
        StateListener removedListener = () -> removed[0]++;
        BaseApplication.getInstance().addListener(() -> kept[0]++);
        BaseApplication.getInstance().addListener(removedListener);
        launch();
        AppStart.startNextActivity().findViewById(R.id.btn_agree).performClick();
        AppStart.runLoopers();
        // Both listeners heard the accept; only the kept one should hear what follows.
        assertEquals(1, removed[0]);

        BaseApplication.getInstance().removeListener(removedListener);
        RequestActivity request = (RequestActivity) AppStart.startNextActivity();
        // All four permissions come back granted, which gives the kept listener its second change
        // while the removed one stays at 1.
        request.onRequestPermissionsResult(1, PERMISSIONS, new int[] {GRANTED, GRANTED, GRANTED, GRANTED});
        assertEquals(2, kept[0]);
        assertEquals(1, removed[0]);
    }

    // Exit also ends the old limiter's thread, and a late call on the old limiter does nothing.
    @Test
    public void gameExitResetsLimiterAndReleases() throws Exception {
        launch();
        PlayTimeLimiter limiter = PlayTimeLimiter.getInstance();
        // The limiter's handler runs on its own looper thread, which exit is expected to end.
        Thread timer = limiter.getHandler().getLooper().getThread();
        game.close();
        // The wait is bounded, so a thread that never ends fails the assertion instead of blocking
        // the run.
        timer.join(5000);
        assertFalse(timer.isAlive());
        // A late call on the old limiter must return without effect or error.
        limiter.startCounting();
        assertNull(AppContext.getActivity());
        assertTrue(logs("UnionSdkUtils").contains("release"));
        assertTrue(logs("StatSdk").contains("release"));
        // After exit, getInstance builds a fresh limiter rather than handing back the old one.
        assertNotSame(limiter, PlayTimeLimiter.getInstance());
        launchAgain();
        // fetch_config is logged again on relaunch, giving 2 across both launches.
        assertEquals(2, count("StatAgent", STAT_FETCH));
    }
}
