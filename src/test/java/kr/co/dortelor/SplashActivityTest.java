/*
 * Checks SplashActivity's start-up work against a TokenServer: the version check that fills
 * currentVer, updateVer and updateVerYN, the push default with token registration, the offline
 * error, and the timed close. The splash does not wait for the server, so each test calls settle()
 * before reading what the replies stored in preferences.
 */
package kr.co.dortelor;

import static kr.co.dortelor.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import app.server.TokenServer;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private SplashActivity splash() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    @Test
    public void onlineChecksTheVersionRegistersTheTokenAndClosesAfterTwoSeconds() throws Exception {
        TokenServer server = server("1.1.0");
        prefs().edit().putString("regId", "splash-token").commit();
        CountDownLatch release = holdRequests();
        SplashActivity splash = splash();
        assertEquals("the splash does not wait for the server", "", prefs().getString("updateVer", ""));
        release.countDown();
        settle();
        assertEquals("Y", prefs().getString("pushYN", ""));
        assertEquals("1.0.0", prefs().getString("currentVer", ""));
        assertEquals("1.1.0", prefs().getString("updateVer", ""));
        assertEquals("Y", prefs().getString("updateVerYN", ""));
        assertTrue(server.tokens.containsKey("splash-token"));
        // The close is timed at two seconds: after 1000 ms the splash is still open, and after
        // another 1000 ms it is finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertFalse(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void offlineShowsAnErrorWhoseButtonCloses() {
        offline();
        SplashActivity splash = splash();
        AlertDialog dialog = dialog();
        assertTrue(dialog.isShowing());
        // Offline, the timed close does not happen. After 3 s the splash is still open, and only
        // the dialog's button closes it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(splash.isFinishing());
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void versionsCompareAsNumbersPartByPart() throws Exception {
        // Each row lists installed version, server version, expected updateVer and expected
        // updateVerYN. 1.9.9 against 1.10.0 gives Y because 9 < 10 in the second part, where a
        // string compare would rank 1.9.9 higher. 1.0.1 against 1.1 is Y since 0 < 1 in the second
        // part. "beta" keeps 1.0.1 with N.
        String[][] cases = {{"1.9.9", "1.10.0", "1.10.0", "Y"}, {"1.9.9", "1.9.9", "1.9.9", "N"}, {"1.0.1", "1.1", "1.1", "Y"},
                {"1.0.1", "beta", "1.0.1", "N"}};
        for (String[] c : cases) {
            // Sets the installed versionName in Robolectric's package info before each splash is
            // built.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("kr.co.dortelor").versionName = c[0];
            server(c[1]);
            splash();
            settle();
            // c[1] serves as the assertion message, naming the failing row.
            assertEquals(c[1], c[2], prefs().getString("updateVer", ""));
            assertEquals(c[1], c[3], prefs().getString("updateVerYN", ""));
        }
    }

    @Test
    public void pushSettingDefaultsToOnAndKeepsOffWithoutRegistering() throws Exception {
        TokenServer server = server("1.0.0");
        // Each row lists stored pushYN and expected pushYN. Empty becomes Y. Only Y stays on, so
        // "x" turns into N, and only rows ending on Y register their token.
        String[][] cases = {{"", "Y"}, {"Y", "Y"}, {"N", "N"}, {"x", "N"}};
        for (String[] c : cases) {
            // Gives each row its own regId, so the check sees whether that particular row
            // registered.
            prefs().edit().putString("pushYN", c[0]).putString("regId", "push-" + c[0]).commit();
            splash();
            settle();
            assertEquals(c[0], c[1], prefs().getString("pushYN", ""));
            assertEquals(c[0], c[1].equals("Y"), server.tokens.containsKey("push-" + c[0]));
        }
    }
}
