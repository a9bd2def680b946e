/*
 * Checks, with no game launched, that the Robolectric app is the BaseApplication singleton and has
 * found the game entry activity.
 */
package com.mellador.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.mellador.zjhdapk.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    // The app created from the manifest resolves the launcher activity and reads its flags.
    @Test
    public void appFromManifestResolvesLauncherAsGameEntry() {
        BaseApplication app = BaseApplication.getInstance();
        assertSame(RuntimeEnvironment.getApplication(), app);
        assertEquals(GameActivity.class.getName(), app.getGameEntry());
        assertEquals(GameActivity.class.getName(), app.gameEntry);
        // Verification through the identity service starts on, which AntiAddictionTest relies on
        // until it calls setVerifying(false).
        assertTrue(PlayTimeLimiter.getInstance().isVerifying);
    }
}
