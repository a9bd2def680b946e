package com.mellador.common;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.mellador.zjhdapk.GameActivity;

import host.AppStart;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Runs the app as Robolectric starts it: BaseApplication from the manifest, then the game's entry
 * activity launched against the stand-in server. Closing the game after each test resets the SDK.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    final Application app = RuntimeEnvironment.getApplication();
    ActivityController<GameActivity> game;

    void launch() throws Exception {
        game = AppStart.launchGame();
    }

    // A second start of the game's entry activity in the same process.
    GameActivity launchAgain() {
        GameActivity again = Robolectric.buildActivity(GameActivity.class).setup().get();
        AppStart.runLoopers();
        return again;
    }

    // Points the app at another config on the stand-in CDN; "missing" is one it does not have, so
    // OtherConfig's defaults apply.
    void useConfig(String configName) {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("UNION_APP_ID", configName);
    }

    void grantAllPermissions() {
        shadowOf(app).grantPermissions(PERMISSIONS);
    }

    String nextStartedActivity() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    static long count(String tag, String msg) {
        return logs(tag).stream().filter(msg::equals).count();
    }

    static String text(TextView view) {
        return view.getText().toString();
    }

    @After
    public void exitGame() {
        if (game != null && !game.get().isDestroyed()) {
            game.close();
        }
        CommonSdk.privacyCallback = null;
        CommonSdk.permissionCallback = null;
        CommonSdk.alertDialog = null;
    }
}
