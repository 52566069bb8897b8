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
        SplashActivity splash = splash();
        assertEquals("Y", prefs().getString("pushYN", ""));
        assertEquals("1.0.0", prefs().getString("currentVer", ""));
        assertEquals("1.1.0", prefs().getString("updateVer", ""));
        assertEquals("Y", prefs().getString("updateVerYN", ""));
        assertTrue(server.tokens.containsKey("splash-token"));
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
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(splash.isFinishing());
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void versionsCompareAsNumbersWithoutTheirDots() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("kr.co.dortelor").versionName = "1.9.9";
        server("1.10.0");
        splash();
        assertEquals("1.10.0", prefs().getString("updateVer", ""));
        assertEquals("Y", prefs().getString("updateVerYN", ""));

        server("1.9.9");
        splash();
        assertEquals("1.9.9", prefs().getString("updateVer", ""));
        assertEquals("N", prefs().getString("updateVerYN", ""));
    }

    @Test
    public void pushSettingDefaultsToOnAndKeepsOffWithoutRegistering() throws Exception {
        TokenServer server = server("1.0.0");
        String[][] cases = {{"", "Y"}, {"Y", "Y"}, {"N", "N"}, {"x", "N"}};
        for (String[] c : cases) {
            prefs().edit().putString("pushYN", c[0]).putString("regId", "push-" + c[0]).commit();
            splash();
            assertEquals(c[0], c[1], prefs().getString("pushYN", ""));
            assertEquals(c[0], c[1].equals("Y"), server.tokens.containsKey("push-" + c[0]));
        }
    }
}
