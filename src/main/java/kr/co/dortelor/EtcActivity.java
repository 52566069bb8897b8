/*
 * Opens the URL passed in the launching intent's extras in a single WebView, or hands it to the
 * dialer, mail, store or another app depending on its scheme. onCreate configures the WebView and
 * installs EtcWebViewClient to route navigations and an anonymous chrome client to drive the
 * progress bar, the title and the offline dialog. It then dispatches on the target URL. The client
 * and onBackPressed share currentUri and backStepCount: history updates after the first page start
 * raise the count, and a back request rewinds that many entries at once. The other lifecycle
 * callbacks pause, resume, save and restore the WebView held in the static field.
 */
package kr.co.dortelor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import common.core.net.util.NetworkUtil;

import app.ui.listeners.CloseClickListener;
import app.ui.listeners.ExitClickListener;
import app.ui.listeners.RetryClickListener;
import app.ui.listeners.PassThroughTouchListener;
import app.ui.listeners.SslCancelListener;
import app.ui.listeners.SslProceedListener;

import java.io.File;
import java.net.URISyntaxException;

/*
 * 전달받은 링크(TARGET_URL)를 여는 웹뷰 화면
 * Build.VERSION_CODES.KITKAT : 4.4
 * Build.VERSION_CODES.LOLLIPOP : 5.0 ~ 5.1.1
 */

@SuppressLint({"SetJavaScriptEnabled", "NewApi", "JavascriptInterface", "ClickableViewAccessibility", "StaticFieldLeak"})
public class EtcActivity extends Activity {
    
    // Static, so a later instance's onCreate overwrites it; onDestroy destroys and nulls it only
    // when the view still belongs to the instance being destroyed.
    public static WebView webView;
    
    // Seeded from the target URL in onCreate, then replaced by every URL seen in
    // shouldOverrideUrlLoading; onBackPressed reads its host and path to decide whether back walks
    // history or closes the screen.
    public Uri currentUri;
    
    public Bundle extras;
    public Button closeButton;
    public String targetUrl;
    // Value of the "putIntent" extra; when it equals "sub", links on the checked domain are loaded
    // into SubActivity's web view before this screen closes.
    public String putIntentValue;
    public ProgressBar progressBar;
    public WebSettings webSettings;
    public TextView titleView;
    public String pageTitle;
    public AlertDialog.Builder errorDialogBuilder;
    // Number of history entries recorded since the first page started loading; a back request
    // calls goBack that many times and then resets it. For example, after three in-page
    // navigations the count is 3, and one back press rewinds three entries.
    public int backStepCount = 0;
    public View.OnClickListener closeClickListener = new CloseClickListener(this);
    // Keeps the offline dialog to at most one showing per instance; nothing in this class sets it
    // back to false.
    public boolean dialogShown = false;
    
    public class EtcWebViewClient extends WebViewClient {
        
        /**
         * True until the first onPageStarted; while true, history updates are not counted and
         * shouldOverrideUrlLoading resets the count to zero.
         */
        public boolean initialPage = true;
        
        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
            // Only entries recorded after a page has started loading are counted toward the
            // multi-step rewind.
            if (!initialPage) {
                backStepCount = backStepCount + 1;
            }
        }
        
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
        
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            
            super.onPageStarted(view, url, favicon);
            initialPage = false;
        }
        
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            error.getErrorCode();
        }
    
        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }
        
        @Override
        public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
            // Maps the primary SSL error to a message, and any other code keeps the generic text.
            // The handler goes to both button listeners, so the load waits until the user picks a
            // button.
            AlertDialog.Builder sslDialogBuilder = new AlertDialog.Builder(EtcActivity.this);
            String message = "SSL Certificate error.";
            switch (error.getPrimaryError()) {
                case SslError.SSL_UNTRUSTED:
                    message = "The certificate authority is not trusted.";
                    break;
                case SslError.SSL_EXPIRED:
                    message = "The certificate has expired.";
                    break;
                case SslError.SSL_IDMISMATCH:
                    message = "The certificate Hostname mismatch.";
                    break;
                case SslError.SSL_NOTYETVALID:
                    message = "The certificate is not yet valid.";
                    break;
            }
            message = message + " 계속 진행하시겠습니까?";
            
            sslDialogBuilder.setTitle("보안 인증서 오류").setMessage(message)
                              .setPositiveButton("OK", new SslProceedListener(handler))
                              .setNegativeButton("Cancel", new SslCancelListener(handler))
                              .show();
        }
        
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            
            // Recorded before any branch, so onBackPressed sees the latest requested URL even when
            // it is handed to another app.
            currentUri = Uri.parse(url);
            if (initialPage) {
                backStepCount = 0;
            }
            
            // A missing view or URL closes the screen instead of routing.
            if (view == null || url == null) {
                webView.stopLoading();
                finish();
                return false;
            }
            
            // Returning false lets the WebView handle this URL itself after the current load is
            // stopped.
            if (url.contains("addshortcut")) {
                webView.stopLoading();
                return false;
            }
            
            // 구글play 링크는 외부 앱으로 연다
            if (url.contains("play.google.com")) {
                // Store links go to whichever app handles ACTION_VIEW, and this screen closes
                // behind it.
                Intent detailViewIntent = new Intent(Intent.ACTION_VIEW);
                detailViewIntent.setData(Uri.parse(url));    // 마켓 URL
                startActivity(detailViewIntent);
                finish();
                return true;
            }
            
            // http Scheme 호출
            if (url.startsWith("http:") || url.startsWith("https:")) {
                // Web links take three routes. The photo collection page on the checked domain
                // stays in this view. Other pages on that domain, except the two ad subdomains,
                // close the screen, loading first into SubActivity when opened from "sub".
                // Everything else loads here. Returning true tells the WebView the navigation was
                // handled by the explicit loadUrl.
                if (currentUri.getHost().contains("dortelor.co.kr") && currentUri.getPath().contains("photo_collection.html")) {
                    view.loadUrl(url); // 사진특급 페이지는 현재 웹뷰에서 로드
            
                } else if (currentUri.getHost().contains("dortelor.co.kr") &&
                        !(currentUri.getHost().contains("adv.dortelor.co.kr") || currentUri.getHost().contains("ad.dortelor.co.kr"))) {
                    if (putIntentValue.equals("sub")) {
                        SubActivity.webView.loadUrl(url);
                    }
                    finish();
                    overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
                } else {
                    view.loadUrl(url);
                }
                return true;
            }
            
            // khan mobile app link 처리
            if (currentUri.getScheme().equals("kyunghyang") && currentUri.getHost().equals("detail")) {
                // The q parameter picks the action: "back" rewinds history, "appstore" opens this
                // app's store page, and any other value closes the screen; every case returns
                // true.
                String paramValue = currentUri.getQueryParameter("q");
                switch (paramValue) {
                    case "back":
                        if (webView.canGoBack()) {
                            if (backStepCount > 0) {
                                // Each pass queues one goBack and lowers the count, so a count of
                                // 2 rewinds two entries and leaves 0.
                                while (backStepCount > 0) {
                                    webView.goBack();
                                    backStepCount = backStepCount - 1;
                                }
                                backStepCount = 0;
                                return true;
                            } else {
                                webView.goBack();
                                return true;
                            }
                        } else {
                            // With no history left, a back request closes the screen, like the
                            // back button does.
                            webView.stopLoading();
                            finish();
                            overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
                        }
                        break;
                    case "appstore":
                        try {
                            Intent detailViewIntent = new Intent(Intent.ACTION_VIEW);
                            // Uses this app's own package id; if no app handles market: links, the
                            // exception closes the screen instead.
                            detailViewIntent.setData(Uri.parse("market://details?id=kr.co.dortelor"));    // 마켓 URL
                            ((Activity) webView.getContext()).startActivity(detailViewIntent);
                        } catch (ActivityNotFoundException e) {
                            finish();
                            overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
                        }
                        break;
                    default:
                        finish();
                        overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
                }
                return true;
            }
            
            // intent link 처리
            try {
                // Parses an intent: URL, adds the BROWSABLE category and clears the component and
                // selector, so only activities that accept browsable links can receive it. If the
                // target package has a launch intent, the intent is started and the screen stays
                // open. Otherwise the store page for that package opens and the screen closes. Any
                // exception, such as a parse failure, a missing package or no handler, stops
                // loading, closes the screen and falls through to return false.
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                Intent existPackage = getPackageManager().getLaunchIntentForPackage(intent.getPackage());
                if (existPackage != null) {
                    view.getContext().startActivity(intent);
                } else {
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                    marketIntent.setData(Uri.parse("market://details?id=" + intent.getPackage()));
                    view.getContext().startActivity(marketIntent);
                    finish();
                    overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
                }
                return true;
                
            } catch (Exception e) {
                webView.stopLoading();
                finish();
                overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
            }
            return false;
        }
    }
    
    // Back walks history only while the current URI is the photo collection page on the checked
    // domain or a host containing the second checked domain; on any other page, or when the host
    // is null, back closes the screen.
    @Override
    public void onBackPressed() {
        // 사진특급 및 khan.kr 페이지는 히스토리를 따라 뒤로 이동
        if (currentUri.getHost() != null && ((currentUri.getHost().contains("dortelor.co.kr") && currentUri.getPath().contains("photo_collection.html")) || (currentUri.getHost().contains("khan.kr")))) {
            // A positive backStepCount rewinds all counted entries in one press, and otherwise a
            // single entry.
            if (webView.canGoBack()) {
                if (backStepCount > 0) {
                    while (backStepCount > 0) {
                        webView.goBack();
                        backStepCount = backStepCount - 1;
                    }
                    backStepCount = 0;
                } else {
                    webView.goBack();
                }
            } else {
                webView.stopLoading();
                // Passing true also removes cached files on disk, not just the in-memory cache.
                webView.clearCache(true);
                finish();
                overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
            }
            
        } else {
            finish();
            overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
        }
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_etc);
        
        // 크롬디버그 일때만 적용
        // 개발할 때 작업중인 웹뷰의 디버깅 모드 사용여부를 설정하는 조건
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote WebView debugging is enabled only for builds marked debuggable, and only on
            // KitKat and later, where the call exists.
            if (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }
        
        getSharedPreferences("pref", MODE_PRIVATE);
        
        progressBar = findViewById(R.id.progressBar);
        webView = findViewById(R.id.etcWebView);
        webView.setWebViewClient(new EtcWebViewClient());
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.clearCache(true);
        
        webView.requestFocus();
        
        String defaultAgent = webView.getSettings().getUserAgentString();
        // Appends a token and the app's version name, read through
        // SplashActivity.getAppVersionName, to the default user agent string; the default is read
        // first so it is kept intact.
        webView.getSettings().setUserAgentString(defaultAgent + " KHAN (kh, " + SplashActivity.getAppVersionName(getApplicationContext()) + ")");
        webSettings = webView.getSettings();
        // EUC-KR is used only for pages that declare no charset of their own.
        webSettings.setDefaultTextEncodingName("EUC-KR");
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // With multiple windows off, window.open targets load in this same view, even though
        // scripts may open windows.
        webSettings.setSupportMultipleWindows(false);
        webSettings.setBlockNetworkImage(false);
        webSettings.setLoadsImagesAutomatically(true);
        // Together with clearCache in onCreate and onDestroy, pages are always fetched from the
        // network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        // A fixed 100 percent keeps page text size independent of the system font scale.
        webSettings.setTextZoom(100);
        // The database path is set only below KitKat, where the WebView still reads it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            File databaseDirectory = getApplicationContext().getDir("database", MODE_PRIVATE);
            String databasePath = databaseDirectory.getPath();
            webSettings.setDatabasePath(databasePath);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
    
        File cacheDirectory = getApplicationContext().getCacheDir();
        String cachePath = cacheDirectory.getAbsolutePath();
        webSettings.setAppCachePath(cachePath);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        
        // Built once and shown from onProgressChanged; its buttons are handled by the exit and
        // retry listeners.
        errorDialogBuilder = new AlertDialog.Builder(this);
        errorDialogBuilder.setTitle("네트워크 연결 오류")
                          .setMessage("네트워크에 접속할 수 없습니다. 네트워크 연결상태를 확인해 주세요.")
                          .setPositiveButton("종료", new ExitClickListener(this))
                          .setNegativeButton("재시도", new RetryClickListener(this));
        
        // Enables cookies, including third-party cookies for this view, which are needed by pages
        // that sign in through other domains.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }
        
        webView.setWebChromeClient(new WebChromeClient() {
    
            @Override
            public void onCloseWindow(WebView window) {
                super.onCloseWindow(window);
            }
            
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // Completes the new-window handshake: the WebViewTransport in the message receives
                // a new view, and sendToTarget delivers it back to the requesting WebView.
                WebView webView = new WebView(getApplicationContext());
                WebView.WebViewTransport webViewTransport = (WebView.WebViewTransport)resultMsg.obj;
                webViewTransport.setWebView(webView);
                resultMsg.sendToTarget();
                return true;
            }
            
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // The connectivity check runs on every nonzero progress report; the dialog appears
                // only when both NetworkUtil checks report no connection, and only once per
                // instance.
                if (progress != 0) {
                    if (!NetworkUtil.isNetworkConnected(getApplicationContext())) { // 모두 접속 안됨
                        if (!NetworkUtil.isMobileConnected(getApplicationContext())) {
                            if (!dialogShown) {
                                dialogShown = true;
                                errorDialogBuilder.show();
                            }
                        }
                    }
                }
                // The bar is shown below 100 and hidden at 100, and its value is always updated;
                // for example, progress 40 shows the bar at 40.
                if (progress < 100) {
                    progressBar.setVisibility(ProgressBar.VISIBLE);
                } else if (progress == 100) {
                    progressBar.setVisibility(ProgressBar.GONE);
                }
                
                progressBar.setProgress(progress);
            }
            
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Non-empty titles are shown as-is, and an empty title clears the header.
                if (!title.isEmpty()) {
                    pageTitle = title;
                } else {
                    pageTitle = "";
                }
                titleView.setText(pageTitle);
            }
            
        });
    
        // Looked up before any page load starts below, so onReceivedTitle finds titleView set.
        titleView = findViewById(R.id.webview_title);
        closeButton = findViewById(R.id.closeBtn);
        closeButton.setOnClickListener(closeClickListener);
        webView.setOnTouchListener(PassThroughTouchListener.INSTANCE);
        
        extras = getIntent().getExtras();
        if (extras != null) {
            targetUrl = extras.getString("TARGET_URL");
            
            putIntentValue = extras.getString("putIntent");
        }
        // Gives onBackPressed a URI to inspect before any navigation passes through
        // shouldOverrideUrlLoading.
        currentUri = Uri.parse(targetUrl);
        
        // URLs that URLUtil rejects are handed to other apps by prefix. The screen stays open
        // behind them for tel, mailto, market and intent links, and closes for any other prefix.
        if (!URLUtil.isValidUrl(targetUrl)) {
            if (targetUrl.startsWith("tel:")) {
                // 전화 걸기
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(targetUrl));
                startActivity(intent);
                
            } else if (targetUrl.startsWith("mailto:")) {
                // 이메일 보내기
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(targetUrl));
                intent.setData(currentUri);
                ((Activity) webView.getContext()).startActivity(intent);
                
            } else if (targetUrl.startsWith("market:")) {
                // 앱 실행 및 스토어 이동
                Intent detailViewIntent = new Intent(Intent.ACTION_VIEW);
                detailViewIntent.setData(Uri.parse(targetUrl));    // 마켓 URL
                ((Activity) webView.getContext()).startActivity(detailViewIntent);
            } else if (targetUrl.startsWith("intent:")) {
                // intent link 처리
    
                Intent intent = null;
                try {
                    intent = Intent.parseUri(targetUrl, Intent.URI_INTENT_SCHEME);
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                    finish();
                    return;
                }
                // Gets the same BROWSABLE and component treatment as in shouldOverrideUrlLoading,
                // but the store fallback here leaves the screen open.
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                Intent existPackage = getPackageManager().getLaunchIntentForPackage(intent.getPackage());
                if (existPackage != null) {
                    startActivity(intent);
                } else {
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                    marketIntent.setData(Uri.parse("market://details?id=" + intent.getPackage()));
                    startActivity(marketIntent);
                }
            } else {
                finish();
            }
            
        } else if (URLUtil.isValidUrl(targetUrl)) {
            if (Uri.parse(targetUrl).getScheme().equals("market")) {
                try {
                    Intent detailViewIntent = new Intent(Intent.ACTION_VIEW);
                    detailViewIntent.setData(currentUri);    // 마켓 URL
                    ((Activity) webView.getContext()).startActivity(detailViewIntent);
            
                } catch (ActivityNotFoundException e) {
                    String hpUrl = currentUri.getHost();
                    String hpParam = currentUri.getQuery();
                    String redirectUrl = "https://play.google.com/store/apps/" + hpUrl + "?" + hpParam;
                    webView.loadUrl(redirectUrl);
                }
                
            } else if ("play.google.com".equals(currentUri.getHost()) && currentUri.getPath().equals("/store/apps/details")) {
                Intent detailViewIntent = new Intent(Intent.ACTION_VIEW);
                detailViewIntent.setData(Uri.parse("market://details?id=" + currentUri.getQueryParameter("id")));    // 마켓 URL
                ((Activity) webView.getContext()).startActivity(detailViewIntent);
                
            } else {
                webView.loadUrl(targetUrl);
            }
        } else {
            finish();
        }
        
    }
    
    @Override
    public void onDestroy() {
        // The context check keeps a newer instance's view in the static field from being destroyed
        // by an older instance's onDestroy.
        webView.clearCache(true);
        super.onDestroy();
        if (webView.getContext() == this) {
            webView.destroy();
            webView = null;
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();
        
        // pauseTimers affects JavaScript timers of every WebView in the process, not just this
        // one; onResume's resumeTimers undoes it.
        webView.pauseTimers();
        try {
            // Looks up WebView.onPause by name and invokes it on the view; any reflection failure
            // is printed and ignored, leaving only pauseTimers in effect.
            Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(webView, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void onRestart() {
        super.onRestart();
    }
    
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate has already started loading the target URL, and then replaces the
        // view's history with the saved one.
        webView.restoreState(savedInstanceState);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        webView.resumeTimers();
        try {
            // Mirrors onPause: WebView.onResume is invoked by name, and any failure is printed and
            // ignored.
            Class.forName("android.webkit.WebView").getMethod("onResume", (Class[]) null).invoke(webView, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the WebView's back/forward list in the activity's bundle so
        // onRestoreInstanceState can rebuild it.
        webView.saveState(outState);
    }
    
    @Override
    public void onStart() {
        super.onStart();
    }
    
}
