/*
 * Starts the app under Robolectric, doing the host device's part and no more: the stand-in server
 * comes up, Robolectric creates BaseApplication from the manifest, the game's entry activity is
 * launched, the loopers run until the remote config has arrived, and the screen that comes up is
 * printed. Run: mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mellador.common.PlayTimeLimiter;
import com.mellador.zjhdapk.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

    public static ActivityController<GameActivity> launchGame() throws Exception {
        StandInServer.start();
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
        runLoopers();
        return game;
    }

    // Runs what is due on the limiter's thread and on the main thread until neither has more.
    public static void runLoopers() {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        ShadowLooper limiter;
        do {
            limiter = shadowOf(PlayTimeLimiter.getInstance().getHandler().getLooper());
            limiter.idle();
            main.idle();
        } while (!limiter.isIdle() || !main.isIdle());
    }

    // Creates the activity that the app asked for last, as the system would.
    public static Activity startNextActivity() throws Exception {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    @Test
    public void start() throws Exception {
        launchGame();
        Activity screen = startNextActivity();
        System.out.println("== " + screen.getClass().getName());
        print(screen.getWindow().getDecorView());
    }
}
