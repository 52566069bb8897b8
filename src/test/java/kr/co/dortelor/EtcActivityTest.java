/*
 * Checks EtcActivity under Robolectric: a page opens with its title, links are routed between this
 * screen, SubActivity and other apps, back walks photo history or closes, and offline and
 * certificate errors raise dialogs that can be answered. Each test opens screens through open()
 * and drives the WebView's clients directly through their shadows.
 */
package kr.co.dortelor;

import static kr.co.dortelor.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EtcActivityTest {
    private static final String PAGE = "https://www.example.org/page";
    private static final String PHOTOS = "https://m.dortelor.co.kr/photo_collection.html";

    /**
     * The started-activity queue that next() reads is cleared after MainActivity's launch; a
     * SubActivity is then built so its static webView exists, because site article links from
     * EtcActivity load there.
     */
    @Before
    public void launchMainAndSub() {
        shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get()).clearNextStartedActivities();
        Robolectric.buildActivity(SubActivity.class, new Intent().putExtra("TARGET_URL", "https://m.dortelor.co.kr/news/1")).setup();
    }

    private EtcActivity open(String url) {
        return Robolectric.buildActivity(EtcActivity.class, new Intent().putExtra("TARGET_URL", url).putExtra("putIntent", "sub")).setup().get();
    }

    @Test
    public void showsThePageWithItsTitleAndCloses() {
        EtcActivity etc = open(PAGE);
        WebView web = EtcActivity.webView;
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Example page");
        assertEquals("Example page", etc.titleView.getText().toString());

        WebViewClient client = shadowOf(web).getWebViewClient();
        // The photo collection stays on this screen: the client claims the load and loads it
        // itself.
        assertTrue(client.shouldOverrideUrlLoading(web, PHOTOS));
        assertEquals(PHOTOS, shadowOf(web).getLastLoadedUrl());
        // A site article is not shown here: it lands in SubActivity's WebView and this screen
        // finishes.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://m.dortelor.co.kr/article/9"));
        assertEquals("https://m.dortelor.co.kr/article/9", shadowOf(SubActivity.webView).getLastLoadedUrl());
        assertTrue(etc.isFinishing());

        etc = open(PAGE);
        etc.closeButton.performClick();
        assertTrue(etc.isFinishing());

        open("about:blank");
        assertEquals("about:blank", shadowOf(EtcActivity.webView).getLastLoadedUrl());
    }

    @Test
    public void appAndStoreLinksLeaveForTheirApps() {
        for (String[] link : APP_LINKS) {
            // Opened directly, each app link starts its intent; link[0] serves as the assertion
            // message.
            assertEquals(link[0], link[1], next(open(link[0])));
        }
        // Opening the store page directly starts the market intent instead of loading the page.
        assertEquals(STORE, next(open(STORE_PAGE)));
        // A malformed intent: link starts nothing and closes the screen.
        EtcActivity bad = open(BAD_INTENT);
        assertNull(next(bad));
        assertTrue(bad.isFinishing());
        EtcActivity etc = open(PAGE);
        // Tapped inside a page, the store link instead starts a VIEW intent on the web address
        // itself, and the screen closes.
        assertTrue(shadowOf(EtcActivity.webView).getWebViewClient().shouldOverrideUrlLoading(EtcActivity.webView, STORE_PAGE));
        assertEquals("android.intent.action.VIEW " + STORE_PAGE, next(etc));
        assertTrue(etc.isFinishing());
    }

    @Test
    public void backWalksThePhotoPagesHistoryElseCloses() {
        EtcActivity etc = open(PHOTOS);
        WebView web = EtcActivity.webView;
        visit(web, PHOTOS, PHOTOS + "?p=2", PHOTOS + "?p=3");
        // One back press over this three-entry history is expected to call goBack twice while the
        // screen stays open.
        etc.onBackPressed();
        assertEquals(2, shadowOf(web).getGoBackInvocations());
        assertFalse(etc.isFinishing());

        etc = open(PAGE);
        etc.onBackPressed();
        assertTrue(etc.isFinishing());

        // Back on a screen opened with a tel: link finishes it as well.
        etc = open("tel:0212345678");
        etc.onBackPressed();
        assertTrue(etc.isFinishing());
    }

    @Test
    public void offlineDialogShowsOnceAndRetriesOrCloses() {
        EtcActivity etc = open(PAGE);
        // offlineRetry presses 재시도 on the single offline dialog, which reloads the page exactly
        // once.
        offlineRetry(EtcActivity.webView);
        assertEquals(1, shadowOf(EtcActivity.webView).getReloadInvocations());
        offlineClose(etc, EtcActivity.webView);
    }

    @Test
    public void certificateErrorDialogProceedsOrCancels() {
        open(PAGE);
        assertEquals("proceed", certificateError(EtcActivity.webView, AlertDialog.BUTTON_POSITIVE));
        assertEquals("cancel", certificateError(EtcActivity.webView, AlertDialog.BUTTON_NEGATIVE));
        offlineAfterCertificateError(EtcActivity.webView);
    }
}
