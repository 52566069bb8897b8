package kr.co.dortelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.server.TokenServer;

/** What the host gives the tests (the token server's stand-in on this machine, a dropped network), and their shared steps. */
final class Host {
    /**
     * This is created on the first call and kept for every later test in this JVM.
     */
    private static TokenServer server;

    static final String STORE = "android.intent.action.VIEW market://details?id=com.example.reader";
    static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=com.example.reader";
    /** Links that leave for another app, each with the intent it starts (the intent: link's app is not installed). */
    static final String[][] APP_LINKS = {
            {"tel:0212345678", "android.intent.action.DIAL tel:0212345678"},
            {"mailto:desk@example.org", "android.intent.action.SENDTO mailto:desk@example.org"},
            {"market://details?id=com.example.reader", STORE},
            {"intent://open#Intent;scheme=reader;package=com.example.reader;end", STORE},
    };
    /** An intent: link that doesn't parse (no end). */
    static final String BAD_INTENT = "intent://open#Intent;scheme=reader;package=com.example.reader";

    /** Each link is taken over by the page's client and starts its screen or intent. */
    static void route(Activity activity, WebView web, String[]... routes) {
        WebViewClient client = shadowOf(web).getWebViewClient();
        for (String[] route : routes) {
            assertTrue(route[0], client.shouldOverrideUrlLoading(web, route[0]));
            assertEquals(route[0], route[1], next(activity));
        }
    }

    /**
     * Later calls only change latestVersion. The URI from the first call stays, and it comes from
     * tokenRegisterUrl so the app's requests reach this server.
     */
    static synchronized TokenServer server(String latestVersion) throws Exception {
        if (server == null) {
            server = new TokenServer(URI.create(RuntimeEnvironment.getApplication().getString(R.string.tokenRegisterUrl)), latestVersion);
        }
        server.latestVersion = latestVersion;
        return server;
    }

    /** Holds the app's background requests behind one that waits until released (5 s at most). */
    static CountDownLatch holdRequests() {
        // AsyncTask.execute uses the serial executor, so the app's tasks queue behind this one
        // until release is counted down.
        CountDownLatch release = new CountDownLatch(1);
        AsyncTask.execute(() -> {
            try {
                // The wait is capped at 5 s so a forgotten release cannot hang the run. The
                // timeout result is ignored.
                release.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // The interrupt flag is restored so the executor thread still sees it.
                Thread.currentThread().interrupt();
            }
        });
        return release;
    }

    /** Waits for the app's background requests, then runs what they hand back on the main thread. */
    static void settle() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // On the serial executor this runs only after everything queued before it, so done means
        // those requests finished.
        AsyncTask.execute(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // Results the requests posted to the main thread run only when the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Mobile and active info are both set to DISCONNECTED, so the type check and the
        // active-network check both report offline. Wifi is left as it is.
        NetworkInfo down = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, down);
        shadowOf(cm).setActiveNetworkInfo(down);
    }

    static SharedPreferences prefs() {
        // This must be the same file name the app writes, or the tests read a different store.
        // Mode 0 is private.
        return RuntimeEnvironment.getApplication().getSharedPreferences("pref", 0);
    }

    /** The next activity started, as "<class or action> <TARGET_URL or data>". */
    static String next(Activity activity) {
        // Each call consumes one started intent, so repeated calls walk them in start order. It
        // gives null when none are left.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (intent == null) return null;
        String target = intent.getComponent() != null ? intent.getComponent().getShortClassName() : intent.getAction();
        return target + " " + (intent.hasExtra("TARGET_URL") ? intent.getStringExtra("TARGET_URL") : intent.getDataString());
    }

    static AlertDialog dialog() {
        // Dialogs posted to the main thread exist only after the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void press(AlertDialog dialog, int which) {
        // Whatever the click posted runs when the looper is idled afterwards.
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void touch(View view) {
        // Only ACTION_DOWN is sent, at (1,1) with time 0. It reaches touch listeners but never
        // completes a click.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    /** The page visits each URL in turn, as the WebView tells its client. */
    static void visit(WebView web, String... urls) {
        WebViewClient client = shadowOf(web).getWebViewClient();
        for (String url : urls) {
            // The steps follow the order WebView reports them. Pushing the entry afterwards makes
            // canGoBack and goBack see the visit.
            client.onPageStarted(web, url, null);
            client.doUpdateVisitedHistory(web, url, false);
            shadowOf(web).pushEntryToHistory(url);
        }
    }

    /** Scrolling the page down hides the toolbar; scrolling up shows it. */
    static void scrollHidesAndShows(WebView web, View toolbar) {
        // 0→300 is a downward move, then 300→100 moves back up. scrollTo fires the view's
        // scroll-change listener.
        web.scrollTo(0, 300);
        assertEquals(View.GONE, toolbar.getVisibility());
        web.scrollTo(0, 100);
        assertEquals(View.VISIBLE, toolbar.getVisibility());
    }

    /** The page reports progress while offline: one error dialog however often; 재시도 is pressed on it. */
    static void offlineRetry(WebView web) {
        offline();
        // Progress values 40 and 60 are two reports from the same failing page. Both must leave
        // the same single dialog.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
        AlertDialog dialog = dialog();
        assertTrue(dialog.isShowing());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 60);
        assertSame(dialog, dialog());
        // On this dialog BUTTON_NEGATIVE is 재시도 and BUTTON_POSITIVE is 종료.
        press(dialog, AlertDialog.BUTTON_NEGATIVE);
    }

    /** After a retry the error shows again on the next progress; 종료 closes the screen. */
    static void offlineClose(Activity activity, WebView web) {
        // This must run after offlineRetry. The latest dialog is the one pressed there, and the
        // network is still down.
        AlertDialog retried = dialog();
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
        AlertDialog again = dialog();
        // A new dialog instance shows that the retry let the error show again.
        assertNotSame(retried, again);
        press(again, AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    /** Raises a certificate error on the page and answers its dialog; gives what the handler was told. */
    static String certificateError(WebView web, int which) {
        List<String> told = new ArrayList<>();
        // Every answer is recorded, so an equal result also proves the handler was answered
        // exactly once. For example, "proceed,proceed" would fail the check.
        SslErrorHandler handler = new SslErrorHandler() {
            @Override public void proceed() { told.add("proceed"); }
            @Override public void cancel() { told.add("cancel"); }
        };
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onReceivedSslError(web, handler, new SslError(SslError.SSL_UNTRUSTED, new SslCertificate("localhost", "test", "", "")));
        AlertDialog dialog = dialog();
        // "not shown" is returned when the latest dialog is not the one this error should have
        // opened.
        if (!dialog.isShowing()) return "not shown";
        press(dialog, which);
        return String.join(",", told);
    }

    /** After a certificate error was answered, progress while offline shows the network error, not the certificate one. */
    static void offlineAfterCertificateError(WebView web) {
        offline();
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
        // The title must be the network error, not a leftover certificate dialog.
        assertEquals("네트워크 연결 오류", shadowOf(dialog()).getTitle());
    }
}
