/*
 * Checks MainActivity under Robolectric: the home page and WebView settings at launch, the alarm
 * icon driven by the push preferences, each toolbar button, routing of tapped links to
 * SubActivity, EtcActivity or other apps, the back key, and the offline and certificate dialogs.
 * Most tests start through launch(), which also checks that the splash screen was started.
 */
package kr.co.dortelor;

import static kr.co.dortelor.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String HOME = "https://m.dortelor.co.kr/?tab=home";

    /**
     * next() prints a start with neither TARGET_URL nor data as "null", so ".SplashActivity null"
     * means a bare splash start; reading it also takes it off the queue, so later next() calls see
     * only what follows.
     */
    private MainActivity launch(Intent intent) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals(".SplashActivity null", next(main));
        return main;
    }

    /**
     * Reads which drawable resource the alarm button's background was created from, so tests
     * compare resource ids instead of images.
     */
    private int alarmIcon() {
        return shadowOf(MainActivity.pushListButton.getBackground()).getCreatedFromResId();
    }

    @Test
    public void launchLoadsHomeWithTheAppsWebViewSettings() {
        launch(null);
        WebView web = MainActivity.mainWebView;
        assertEquals(HOME, shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertTrue(web.getSettings().getDomStorageEnabled());
        // Only the end is pinned, so the default user agent in front of it may be anything.
        assertTrue(web.getSettings().getUserAgentString().endsWith(" (kh, 1.0.0)"));
        assertEquals(R.mipmap.tab_alarm, alarmIcon());
    }

    @Test
    public void alarmIconIsNewOnlyWithinADayOfTheLastPush() {
        long hour = 60 * 60 * 1000;
        // notiTime is a millisecond timestamp stored as text; 23 hours is 82,800,000 ms, inside
        // the 86,400,000 ms of a day, so with notiImg Y the icon shows as new.
        prefs().edit().putString("notiImg", "Y").putString("notiTime", String.valueOf(System.currentTimeMillis() - 23 * hour)).commit();
        launch(null);
        assertEquals(R.mipmap.tab_alarm_new, alarmIcon());
        // At 25 hours (90,000,000 ms) the same Y flag no longer counts, and a newly built
        // MainActivity sets the plain icon on the static pushListButton.
        prefs().edit().putString("notiTime", String.valueOf(System.currentTimeMillis() - 25 * hour)).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(R.mipmap.tab_alarm, alarmIcon());
    }

    @Test
    public void launchFromAPushOpensItsPageOverHome() {
        prefs().edit().putString("notiImg", "Y").commit();
        Intent push = new Intent().putExtra("TARGET_URL", "https://m.dortelor.co.kr/article/7");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, push).setup().get();
        // Opening from a push clears notiImg to N; home still loads, and the push page opens in
        // SubActivity before the splash screen is started.
        assertEquals("N", prefs().getString("notiImg", ""));
        assertEquals(HOME, shadowOf(MainActivity.mainWebView).getLastLoadedUrl());
        assertEquals(".SubActivity https://m.dortelor.co.kr/article/7", next(main));
        assertEquals(".SplashActivity null", next(main));
    }

    @Test
    public void toolbarButtons() {
        MainActivity main = launch(null);
        WebView web = MainActivity.mainWebView;
        int[] pages = {R.id.bookmarkBtn, R.id.myReplyBtn, R.id.recentBtn, R.id.goHomeBtn};
        String[] urls = {MainActivity.bookmarkUrl, MainActivity.replyUrl, MainActivity.recentUrl, HOME};
        // Each of the four buttons loads its page in the same WebView, the home button loading the
        // home URL with its tab query.
        for (int n = 0; n < pages.length; n++) {
            main.findViewById(pages[n]).performClick();
            assertEquals(urls[n], shadowOf(web).getLastLoadedUrl());
        }
        main.goRefreshBtn.performClick();
        assertEquals(1, shadowOf(web).getReloadInvocations());
        // Two history entries give the WebView a page to return to, so the back button calls
        // goBack once.
        shadowOf(web).pushEntryToHistory(HOME);
        shadowOf(web).pushEntryToHistory(MainActivity.recentUrl);
        main.goPrevBtnLayer.performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());

        // Sharing wraps a send intent in a chooser titled 페이지 공유 whose text ends with the current
        // page address.
        main.shareBtn.performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals("페이지 공유", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(HOME));

        main.moreBtn.performClick();
        assertEquals(View.VISIBLE, main.moreLayer.getVisibility());
        assertEquals(View.VISIBLE, main.backgroundBlur.getVisibility());
        touch(main.backgroundBlur);
        assertEquals(View.GONE, main.moreLayer.getVisibility());
        assertEquals(View.GONE, main.backgroundBlur.getVisibility());

        prefs().edit().putString("notiImg", "Y").commit();
        // The push list button clears the new-push flag and opens the newsflash page in
        // SubActivity.
        main.pushListBtnLayer.performClick();
        assertEquals("N", prefs().getString("notiImg", ""));
        assertEquals(".SubActivity " + MainActivity.newsflashUrl, next(main));

        // The forward button opens SubActivity on the static SubActivity.targetUrl, so setting it
        // here decides where it goes.
        SubActivity.targetUrl = "https://m.dortelor.co.kr/article/3";
        main.goNextBtnLayer.performClick();
        assertEquals(".SubActivity https://m.dortelor.co.kr/article/3", next(main));
        main.settingBtn.performClick();
        assertEquals(".SetupActivity null", next(main));

        scrollHidesAndShows(web, main.toolBarLayer);
    }

    @Test
    public void linkRouting() {
        MainActivity main = launch(null);
        WebView web = MainActivity.mainWebView;
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Every app link starts its intent; because no app claims the package of the intent: link,
        // that link falls back to the store.
        route(main, web, APP_LINKS);
        route(main, web, new String[] {STORE_PAGE, STORE},
                new String[] {"https://m.dortelor.co.kr/article/1", ".SubActivity https://m.dortelor.co.kr/article/1"},
                new String[] {"https://m.dortelor.co.kr/photo_collection.html", ".EtcActivity https://m.dortelor.co.kr/photo_collection.html"},
                new String[] {"https://www.example.org/page", ".EtcActivity https://www.example.org/page"});
        // The site's own root is not intercepted: the client returns false, the WebView loads it
        // itself and nothing is started.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://m.dortelor.co.kr/"));
        assertNull(next(main));

        // Starting a page on the biz subdomain switches the status bar to colorBiz.
        client.onPageStarted(web, "https://m.biz.dortelor.co.kr/", null);
        assertEquals(main.getColor(R.color.colorBiz), main.getWindow().getStatusBarColor());
    }

    @Test
    public void intentLinkOpensAnInstalledApp() {
        MainActivity main = launch(null);
        ComponentName app = new ComponentName("com.example.reader", "com.example.reader.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Registering a launcher activity for the package makes it count as installed, so the
        // intent: link opens its own scheme instead of the store.
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(app, launcher);
        WebView web = MainActivity.mainWebView;
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "intent://open#Intent;scheme=reader;package=com.example.reader;end");
        assertEquals("android.intent.action.VIEW reader://open", next(main));
    }

    @Test
    public void backKeyGoesBackElseExitsOnASecondPressWithinASecond() {
        MainActivity main = launch(null);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first press, with no history, shows the toast and keeps the screen; after 1001 ms,
        // just past one second, the next press counts as a first press again, and only a third
        // press inside the second finishes.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(main.isFinishing());
        assertEquals("'뒤로' 버튼 한번 더  누르시면 종료됩니다.", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1001));
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());

        main = launch(null);
        shadowOf(MainActivity.mainWebView).pushEntryToHistory(HOME);
        shadowOf(MainActivity.mainWebView).pushEntryToHistory(MainActivity.bookmarkUrl);
        // With two history entries, back calls goBack once and the screen stays open.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(1, shadowOf(MainActivity.mainWebView).getGoBackInvocations());
        assertFalse(main.isFinishing());
    }

    @Test
    public void closingTheMainScreenClearsTheLoginFlag() {
        prefs().edit().putString("loginOk", "Y").commit();
        Robolectric.buildActivity(MainActivity.class).setup().destroy();
        // Destroying the screen leaves loginOk as an empty string rather than removing it, since
        // the "x" default is not returned.
        assertEquals("", prefs().getString("loginOk", "x"));
    }

    @Test
    public void offlineDialogShowsOnceAndRetriesOrCloses() {
        MainActivity main = launch(null);
        WebView web = MainActivity.mainWebView;
        web.loadUrl(MainActivity.recentUrl);
        offlineRetry(web);
        // Retry keeps recentUrl as the last loaded URL instead of loading another page, and leaves
        // errorDialogShown false for the next error.
        assertEquals(MainActivity.recentUrl, shadowOf(web).getLastLoadedUrl());
        assertFalse(main.errorDialogShown);
        offlineClose(main, web);
    }

    @Test
    public void certificateErrorDialogProceedsOrCancels() {
        launch(null);
        assertEquals("proceed", certificateError(MainActivity.mainWebView, AlertDialog.BUTTON_POSITIVE));
        assertEquals("cancel", certificateError(MainActivity.mainWebView, AlertDialog.BUTTON_NEGATIVE));
        // Afterwards, offline progress raises the network-error dialog, not the earlier
        // certificate one.
        offlineAfterCertificateError(MainActivity.mainWebView);
    }
}
