/*
 * Drives SetupActivity under Robolectric and checks its settings screen: the login label read from
 * the site cookie, the version and update rows, the push-alert toggle with its confirm dialog and
 * token server calls, cookie and cache clearing, and the link to the login page. Each test seeds
 * shared preferences and CookieManager, then builds the screen with open() and reads those stores
 * back afterward. Around every dialog, confirm() must run before answer(), because answer clicks a
 * view in the dialog that confirm has made show.
 */
package kr.co.dortelor;

import static kr.co.dortelor.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.CountDownLatch;

import app.server.TokenServer;

@RunWith(RobolectricTestRunner.class)
public class SetupActivityTest {
    private static final String SITE = "https://news.example/";

    /**
     * Builds MainActivity first so its static mainWebView exists for the reload checks. The
     * activities it started are cleared, so later started-activity checks see only what the setup
     * screen starts.
     */
    @Before
    public void launchMain() {
        shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get()).clearNextStartedActivities();
    }

    private SetupActivity open() {
        return Robolectric.buildActivity(SetupActivity.class).setup().get();
    }

    /** The confirm dialog on screen, as "title / message". */
    private String confirm(SetupActivity setup) {
        // Runs pending fragment transactions, then idles the main looper, so the dialog fragment
        // has created and shown its dialog before it is read.
        setup.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = setup.dialogFragment.getDialog();
        assertTrue(dialog.isShowing());
        // Joins title and message with " / ", which is the form the tests compare against, for
        // example "쿠키삭제 / ...".
        return ((TextView) dialog.findViewById(R.id.dialogTitle)).getText() + " / " + ((TextView) dialog.findViewById(R.id.dialogMessage)).getText();
    }

    private void answer(SetupActivity setup, int button) {
        // After the click, idling the looper lets the dismissal finish. The fragment must then be
        // detached, so every button used here closes the dialog.
        setup.dialogFragment.getDialog().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(setup.dialogFragment.isAdded());
    }

    @Test
    public void showsTheLoginFromTheSiteCookieVersionsAndAnUpdate() {
        // Two cookies on the site. Only khan_uid is expected to become the login id, shown as
        // "reader01 >" and stored as loginId with loginOk Y.
        CookieManager.getInstance().setCookie(SITE, "pcid=7");
        CookieManager.getInstance().setCookie(SITE, "khan_uid=reader01");
        // With updateVerYN set to Y, the update row is live, and tapping it is expected to start a
        // market VIEW intent for the package.
        prefs().edit().putString("currentVer", "1.0.0").putString("updateVer", "1.1.0").putString("updateVerYN", "Y").commit();
        SetupActivity setup = open();
        assertEquals("reader01 >", SetupActivity.loginText.getText().toString());
        assertEquals("Y", prefs().getString("loginOk", ""));
        assertEquals("reader01", prefs().getString("loginId", ""));
        assertEquals("1.0.0", setup.currentVersionText.getText().toString());
        assertEquals("1.1.0", setup.updateVersionText.getText().toString());
        setup.updateBtnLayout.performClick();
        assertEquals("android.intent.action.VIEW market://details?id=kr.co.dortelor", next(setup));
        setup.backButton.performClick();
        assertTrue(setup.isFinishing());
    }

    @Test
    public void withoutACookieOrAnUpdateAsksToLogInAndTheUpdateButtonIsInert() {
        // An empty khan_uid counts as no login. The label shows the login prompt, and the stored
        // loginId "old" is overwritten with an empty string.
        CookieManager.getInstance().setCookie(SITE, "khan_uid=");
        prefs().edit().putString("loginId", "old").putString("updateVerYN", "N").commit();
        SetupActivity setup = open();
        assertEquals("로그인 하세요 >", SetupActivity.loginText.getText().toString());
        assertEquals("", prefs().getString("loginId", "x"));
        // With updateVerYN set to N, the update row starts nothing.
        setup.updateBtnLayout.performClick();
        assertNull(next(setup));
        // The hardware back key closes the screen, just as the back button does in the first test.
        setup.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(setup.isFinishing());
    }

    @Test
    public void offlineShowsOneErrorAndLeavesTheScreenInert() {
        // Offline, exactly one error dialog shows and the push checkbox stays null. Its positive
        // button only dismisses the dialog, leaving the screen open.
        offline();
        SetupActivity setup = open();
        AlertDialog dialog = dialog();
        assertTrue(dialog.isShowing());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertNull(setup.pushCheckBox);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());
        assertFalse(setup.isFinishing());
    }

    @Test
    public void pushCheckboxRegistersAndUnregistersTheToken() throws Exception {
        TokenServer server = server("1.0.0");
        prefs().edit().putString("regId", "setup-token").commit();
        SetupActivity setup = open();
        setup.pushCheckBox.performClick();
        assertEquals("뉴스 속보 알림 / 뉴스 속보 알림 설정을 설정하시겠습니까?", confirm(setup));
        // While the latch holds requests the token is not yet registered, which shows that
        // confirming does not block on the server. After countDown and settle() it is registered.
        CountDownLatch release = holdRequests();
        answer(setup, R.id.confirmBtn);
        assertFalse("the screen does not wait for the server", server.tokens.containsKey("setup-token"));
        release.countDown();
        settle();
        assertTrue(server.tokens.containsKey("setup-token"));
        assertEquals("Y", prefs().getString("pushYN", ""));
        assertTrue(setup.pushCheckBox.isChecked());

        // Tapping the label toggles too. Because the box is now checked, the dialog asks to turn
        // the alerts off, and confirming unregisters the token and stores pushYN N.
        setup.pushSetText.performClick();
        assertEquals("뉴스 속보 알림 / 뉴스 속보 알림 설정을 해제하시겠습니까?", confirm(setup));
        answer(setup, R.id.confirmBtn);
        settle();
        assertFalse(server.tokens.containsKey("setup-token"));
        assertEquals("N", prefs().getString("pushYN", ""));
        assertFalse(setup.pushCheckBox.isChecked());
    }

    @Test
    public void cancelPutsATappedBoxBackAndLeavesItAfterALabelTap() {
        SetupActivity setup = open();
        // Cancelling after a tap on the box must undo the tick the tap made. Cancelling after a
        // label tap leaves the box unchanged. In both cases pushYN is never written.
        setup.pushCheckBox.performClick();
        confirm(setup);
        answer(setup, R.id.cancelBtn);
        assertFalse(setup.pushCheckBox.isChecked());
        setup.pushSetText.performClick();
        confirm(setup);
        answer(setup, R.id.cancelBtn);
        assertFalse(setup.pushCheckBox.isChecked());
        assertEquals("", prefs().getString("pushYN", ""));
    }

    @Test
    public void clearingCookiesLogsOutAndReloadsAndClearingCacheEmptiesTheWebViewCache() {
        CookieManager.getInstance().setCookie(SITE, "khan_uid=reader01; Expires=Fri, 31 Dec 2100 23:59:59 GMT");
        // Opens a SubActivity so its static webView exists and its reload can be counted.
        Robolectric.buildActivity(SubActivity.class, new Intent().putExtra("TARGET_URL", "https://m.dortelor.co.kr/news/1")).setup();
        SetupActivity setup = open();
        setup.cookieLayout.performClick();
        assertEquals("쿠키삭제 / 브라우저에 저장된 사용자 정보와 입력했던 텍스트 정보가 삭제됩니다.\n삭제하시겠습니까?", confirm(setup));
        answer(setup, R.id.confirmBtn);
        // Confirming removes the site cookies, empties loginOk, resets the label to the login
        // prompt and reloads the main and sub WebViews exactly once each.
        assertNull(CookieManager.getInstance().getCookie(SITE));
        assertEquals("로그인 하세요 >", SetupActivity.loginText.getText().toString());
        assertEquals("", prefs().getString("loginOk", "x"));
        assertEquals(1, shadowOf(MainActivity.mainWebView).getReloadInvocations());
        assertEquals(1, shadowOf(SubActivity.webView).getReloadInvocations());

        setup.cacheBtnLayout.performClick();
        assertTrue(confirm(setup).startsWith("캐쉬삭제 / "));
        answer(setup, R.id.confirmBtn);
        // Clearing the cache is checked through clearFormData on the main WebView.
        assertTrue(shadowOf(MainActivity.mainWebView).wasClearFormDataCalled());
    }

    @Test
    public void myInfoOpensTheLoginPageWhoseCookieSettingsRead() {
        SetupActivity setup = open();
        setup.myInfoLayout.performClick();
        Intent login = shadowOf(setup).getNextStartedActivity();
        // The login page is built from the very intent the setup screen started, and is expected
        // to load R.string.loginUrl.
        LogInActivity page = Robolectric.buildActivity(LogInActivity.class, login).setup().get();
        assertEquals(setup.getString(R.string.loginUrl), shadowOf(page.webView).getLastLoadedUrl());
        // A cookie written for the login URL while that page is open is what a freshly opened
        // setup screen reads back, giving "reader02 >".
        CookieManager.getInstance().setCookie(setup.getString(R.string.loginUrl), "khan_uid=reader02");
        page.onBackPressed();
        assertTrue(page.isFinishing());
        open();
        assertEquals("reader02 >", SetupActivity.loginText.getText().toString());
    }
}
