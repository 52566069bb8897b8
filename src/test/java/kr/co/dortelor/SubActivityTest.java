/*
 * Exercises SubActivity through its static WebView and the WebViewClient and WebChromeClient it
 * installs: loading the TARGET_URL extra, the toolbar buttons, link routing, back navigation,
 * offline and certificate-error dialogs, and file upload from the gallery or camera. launchMain
 * builds MainActivity first so its static WebView exists for checks such as the reload when a link
 * leads home. The upload test installs a WebView provider by reflection, and the @After method
 * removes it so later tests run without one.
 */
package kr.co.dortelor;

import static kr.co.dortelor.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.WebViewFactory;
import android.webkit.WebViewFactoryProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SubActivityTest {
    private static final String ARTICLE = "https://m.dortelor.co.kr/news/1";

    @Before
    public void launchMain() {
        shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get()).clearNextStartedActivities();
    }

    private SubActivity open(String url) {
        return Robolectric.buildActivity(SubActivity.class, new Intent().putExtra("TARGET_URL", url)).setup().get();
    }

    @Test
    public void loadsItsUrlAndClosesOnAnInvalidOne() {
        open(ARTICLE);
        assertEquals(ARTICLE, shadowOf(SubActivity.webView).getLastLoadedUrl());
        // A string that is not a URL makes the screen finish at once. Opening STORE_PAGE is
        // expected to start the STORE intent.
        assertTrue(open("no url").isFinishing());
        assertEquals(STORE, next(open(STORE_PAGE)));
    }

    @Test
    public void toolbarActsOnThisPage() {
        SubActivity sub = open(ARTICLE);
        WebView web = SubActivity.webView;
        // Each button and the MainActivity URL it should load are matched by index.
        int[] pages = {R.id.bookmarkBtn, R.id.myReplyBtn, R.id.recentBtn};
        String[] urls = {MainActivity.bookmarkUrl, MainActivity.replyUrl, MainActivity.recentUrl};
        for (int n = 0; n < pages.length; n++) {
            sub.findViewById(pages[n]).performClick();
            assertEquals(urls[n], shadowOf(web).getLastLoadedUrl());
        }
        // The alert-list button turns the notiImg flag from Y to N and loads the newsflash page.
        prefs().edit().putString("notiImg", "Y").commit();
        sub.pushListLayer.performClick();
        assertEquals("N", prefs().getString("notiImg", ""));
        assertEquals(MainActivity.newsflashUrl, shadowOf(web).getLastLoadedUrl());
        sub.goRefreshLayer.performClick();
        assertEquals(1, shadowOf(web).getReloadInvocations());

        // Two history entries plus a goBack give the WebView a forward entry, so the next button's
        // goForward is counted once.
        shadowOf(web).pushEntryToHistory(ARTICLE);
        shadowOf(web).pushEntryToHistory(MainActivity.recentUrl);
        web.goBack();
        sub.goNextLayer.performClick();
        assertEquals(1, shadowOf(web).getGoForwardInvocations());

        sub.shareLayer.performClick();
        Intent chooser = shadowOf(sub).getNextStartedActivity();
        assertEquals("페이지 공유", chooser.getStringExtra(Intent.EXTRA_TITLE));
        sub.moreButton.performClick();
        assertEquals(View.VISIBLE, sub.moreLayer.getVisibility());
        // Touching the blur behind the open menu hides both the menu and the blur.
        touch(sub.backgroundBlur);
        assertEquals(View.GONE, sub.moreLayer.getVisibility());
        assertEquals(View.GONE, sub.backgroundBlur.getVisibility());
        sub.settingLayer.performClick();
        // The settings button is expected to start SetupActivity with no data.
        assertEquals(".SetupActivity null", next(sub));

        scrollHidesAndShows(web, sub.toolBarLayer);

        sub.goHomeLayer.performClick();
        assertTrue(sub.isFinishing());
    }

    @Test
    public void linkRouting() {
        SubActivity sub = open(ARTICLE);
        WebView web = SubActivity.webView;
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Each pair is a URL and the "activity url" it should start. An outside site, a photo page
        // and about:blank all go to EtcActivity.
        route(sub, web, APP_LINKS);
        route(sub, web, new String[] {"https://www.example.org/page", ".EtcActivity https://www.example.org/page"},
                new String[] {"https://m.dortelor.co.kr/photo_view.html?id=3", ".EtcActivity https://m.dortelor.co.kr/photo_view.html?id=3"},
                new String[] {"about:blank", ".EtcActivity about:blank"});
        // A malformed intent URL is consumed (returns true) yet starts nothing.
        assertTrue(client.shouldOverrideUrlLoading(web, BAD_INTENT));
        assertNull(next(sub));
        // Another article on the same site loads in place and starts no activity.
        client.shouldOverrideUrlLoading(web, "https://m.dortelor.co.kr/news/2");
        assertEquals("https://m.dortelor.co.kr/news/2", shadowOf(web).getLastLoadedUrl());
        assertNull(next(sub));
        // The status bar colour follows the page: the sports host gives colorSkhan, and
        // about:blank brings back colorKhan.
        client.onPageStarted(web, "https://m.sports.dortelor.co.kr/", null);
        assertEquals(sub.getColor(R.color.colorSkhan), sub.getWindow().getStatusBarColor());
        client.onPageStarted(web, "about:blank", null);
        assertEquals(sub.getColor(R.color.colorKhan), sub.getWindow().getStatusBarColor());

        // The site's home URL is taken over: the main WebView reloads once and this screen
        // finishes.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://m.dortelor.co.kr/"));
        assertEquals(1, shadowOf(MainActivity.mainWebView).getReloadInvocations());
        assertTrue(sub.isFinishing());
    }

    @Test
    public void backWalksTheCountedHistoryThenCloses() {
        SubActivity sub = open(ARTICLE);
        WebView web = SubActivity.webView;
        // After three visited pages, the first back press leaves goBack called twice and the
        // screen open. The next press finishes the screen.
        visit(web, ARTICLE, "https://m.dortelor.co.kr/news/2", "https://m.dortelor.co.kr/news/3");
        sub.onBackPressed();
        assertEquals(2, shadowOf(web).getGoBackInvocations());
        assertFalse(sub.isFinishing());
        sub.onBackPressed();
        assertTrue(sub.isFinishing());
    }

    @Test
    public void offlineDialogShowsOnceAndRetriesOrCloses() {
        SubActivity sub = open(ARTICLE);
        offlineRetry(SubActivity.webView);
        // Retrying from the offline dialog reloads the page exactly once.
        assertEquals(1, shadowOf(SubActivity.webView).getReloadInvocations());
        offlineClose(sub, SubActivity.webView);
    }

    @Test
    public void certificateErrorDialogProceedsOrCancels() {
        open(ARTICLE);
        // The positive button is expected to let the handler proceed, and the negative button to
        // cancel.
        assertEquals("proceed", certificateError(SubActivity.webView, AlertDialog.BUTTON_POSITIVE));
        assertEquals("cancel", certificateError(SubActivity.webView, AlertDialog.BUTTON_NEGATIVE));
        offlineAfterCertificateError(SubActivity.webView);
    }

    /**
     * File-chooser parameters in which only the capture flag varies. The screen is expected to
     * open the camera when it is set and a chooser when it is not.
     */
    private static WebChromeClient.FileChooserParams chooser(boolean capture) {
        return new WebChromeClient.FileChooserParams() {
            @Override public int getMode() { return MODE_OPEN; }
            @Override public String[] getAcceptTypes() { return new String[] {"image/*"}; }
            @Override public boolean isCaptureEnabled() { return capture; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            @Override public Intent createIntent() { return null; }
        };
    }

    /** The device's WebView parses a chooser's result (Robolectric has no WebView provider): its data URI, or null. */
    private static void webViewProvider(Object statics) throws Exception {
        // A proxy provider whose getStatics returns the given object and whose other methods
        // return null. It is stored in WebViewFactory's private static field, and null removes it.
        Object provider = statics == null ? null : Proxy.newProxyInstance(WebViewFactoryProvider.class.getClassLoader(),
                new Class<?>[] {WebViewFactoryProvider.class}, (proxy, method, args) -> method.getName().equals("getStatics") ? statics : null);
        Field instance = WebViewFactory.class.getDeclaredField("sProviderInstance");
        instance.setAccessible(true);
        instance.set(null, provider);
    }

    @After
    public void noWebViewProvider() throws Exception {
        webViewProvider(null);
    }

    @Test
    public void fileUploadFromTheGalleryOrTheCamera() throws Exception {
        // The Statics proxy acts as parseFileChooserResult: with RESULT_OK and an intent, it
        // returns that intent's data URI in an array, otherwise null.
        webViewProvider(Proxy.newProxyInstance(WebViewFactoryProvider.class.getClassLoader(), new Class<?>[] {WebViewFactoryProvider.Statics.class},
                (proxy, method, args) -> (int) args[0] == Activity.RESULT_OK && args[1] != null ? new Uri[] {((Intent) args[1]).getData()} : null));
        SubActivity sub = open(ARTICLE);
        WebView web = SubActivity.webView;
        List<String> received = new ArrayList<>();
        // Each result the page callback gets is recorded as text, so the order of the three
        // uploads can be checked at the end.
        ValueCallback<Uri[]> page = uris -> received.add(Arrays.toString(uris));

        shadowOf(web).getWebChromeClient().onShowFileChooser(web, page, chooser(false));
        ShadowActivity.IntentForResult gallery = shadowOf(sub).getNextStartedActivityForResult();
        assertEquals(2002, gallery.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, gallery.intent.getAction());
        // The gallery result carries the chosen image as the intent's data.
        shadowOf(sub).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/5")));

        shadowOf(web).getWebChromeClient().onShowFileChooser(web, page, chooser(true));
        ShadowActivity.IntentForResult camera = shadowOf(sub).getNextStartedActivityForResult();
        assertEquals(2002, camera.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera writes to fokCamera.png in the files directory, passed as a FileProvider
        // content URI.
        assertEquals("content://kr.co.dortelor.fileprovider/files/fokCamera.png", output.toString());
        // The result has no intent, so the proxy would give null. The expected "[output]"
        // therefore shows the screen hands back the capture URI itself.
        shadowOf(sub).receiveResult(camera.intent, Activity.RESULT_OK, null);

        shadowOf(web).getWebChromeClient().onShowFileChooser(web, page, chooser(false));
        // A cancelled pick reaches the page as null, recorded as "null".
        shadowOf(sub).receiveResult(shadowOf(sub).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);

        assertEquals(Arrays.asList("[content://media/external/images/media/5]", "[" + output + "]", "null"), received);
    }
}
