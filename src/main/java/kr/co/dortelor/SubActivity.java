/*
 * Shows a sub page of the site in a WebView, with a bottom toolbar and an overflow menu, and
 * routes the links the page opens. onCreate reads TARGET_URL from the launching intent, configures
 * the WebView and its chrome client, and then either hands the URL to another app or loads it.
 * SubWebViewClient intercepts navigation. A link to the main host's root closes this activity and
 * reloads MainActivity's web view. A link outside an allow-list of domains, or to a photo page,
 * opens in EtcActivity; other links stay here. historyCount is counted in doUpdateVisitedHistory
 * after the first page, so onBackPressed can step back several entries at once. The file chooser
 * callback is held until onActivityResult receives request code 2002.
 */
package kr.co.dortelor;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.text.format.DateUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.core.content.FileProvider;

import common.core.net.util.NetworkUtil;

import app.ui.listeners.ExitClickListener;
import app.ui.listeners.RetryDialogListener;
import app.ui.listeners.SslCancelListener;
import app.ui.listeners.SslProceedListener;
import app.ui.listeners.ShowMenuTouchListener;
import app.ui.listeners.PassThroughTouchListener;
import app.ui.listeners.BlurTouchListener;
import app.ui.listeners.ScrollChangeListener;

import java.io.File;
import java.net.URISyntaxException;
import java.util.Locale;

/**
 * 서브 액티비티
 * - 하위 페이지를 웹뷰로 표시하고 페이지 공유, 북마크 등의 메뉴를 제공
 */
@SuppressLint({"SetJavaScriptEnabled", "NewApi", "JavascriptInterface", "ClickableViewAccessibility", "StaticFieldLeak"})
public class SubActivity extends Activity {

    // Static so other classes can reach it. Each new instance overwrites it in onCreate, and
    // onDestroy nulls it only when it still belongs to the activity being destroyed.
    public static WebView webView;
    // Set from the intent extras in onCreate, then replaced with each finished page's URL in
    // onPageFinished.
    public static String targetUrl;
    // Set true in onCreate and false in onDestroy.
    public static boolean isRunning = false;

    // Static and assigned in onCreate; updateAlarmIcon swaps its background between the plain and
    // new-alarm images.
    public static Button pushListButton;

    // The tappable layers around the toolbar and menu buttons; moreLayer is the overflow menu that
    // setMenuState shows and hides.
    public LinearLayout settingLayer, goHomeLayer, goPrevLayer, goNextLayer, goRefreshLayer, shareLayer, moreButton, pushListLayer, toolBarLayer,
            moreLayer, bookmarkLayer, myReplyLayer, recentLayer;
    // onPageStarted sets its background to the enabled or disabled image depending on whether the
    // WebView can go forward.
    public Button goNextButton;
    public SharedPreferences prefs;
    public WebSettings webSettings;
    // The pending callback from onShowFileChooser. It must receive exactly one onReceiveValue,
    // with a result or with null, and is cleared after that so a later chooser can start.
    public ValueCallback<Uri[]> fileChooserCallback;
    public ProgressBar progressBar;
    // Built once in onCreate and shown from onProgressChanged when neither Wi-Fi nor mobile data
    // is connected.
    public AlertDialog.Builder errorDialog;
    // The launching intent's extras. shouldOverrideUrlLoading writes a new TARGET_URL into this
    // same bundle before passing it to EtcActivity.
    public Bundle extras;
    public View backgroundBlur;
    // The URI most recently parsed by onCreate, onPageStarted or shouldOverrideUrlLoading.
    public Uri currentUri;
    // Set by onReceivedTitle and put in front of the URL in the share text.
    public String pageTitle;

    // Makes the offline dialog appear only once per page load; onPageStarted resets it.
    public boolean errorDialogShown = false;
    public SharedPreferences.Editor prefsEditor = null;
    // The number of history entries added after the first page loaded. onBackPressed goes back
    // that many steps and then resets it to zero.
    public int historyCount = 0;
    // Where the camera is told to write its photo; onActivityResult uses it when the capture
    // result carries no data URI.
    public Uri cameraImageUri = null;

    /**
     * 클릭 리스너
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {

        // Dispatches on the clicked view's id; each case handles one toolbar or menu button.
        @Override
        public void onClick(View v) {

            switch (v.getId()) {

                case R.id.goPrevBtnLayer:
                    onBackPressed();
                    break;

                case R.id.goNextBtnLayer:
                    // While the overflow menu is open, the next button only closes it; the page
                    // moves forward only when the menu is closed.
                    if (moreLayer.getVisibility() == View.VISIBLE) {
                        setMenuState(0);

                    } else if (webView.canGoForward()) {
                        webView.goForward();
                    }
                    break;

                case R.id.goHomeBtn:
                    // Home just finishes this activity, which returns to the activity beneath it
                    // on the back stack.
                    finish();
                    overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                    break;

                case R.id.shareBtn:
                    // Shares the current page as "title  url" through the system chooser, then
                    // closes the menu.
                    Uri sharedUri = Uri.parse(webView.getUrl());

                    String sharedString = pageTitle + "  " + sharedUri;
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "[데일리뉴스]");
                    sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, sharedString);

                    Intent shareIntent = Intent.createChooser(sendIntent, "페이지 공유");
                    startActivity(shareIntent);
                    setMenuState(0);
                    break;

                case R.id.goRefreshBtn:
                    webView.reload();
                    break;

                case R.id.pushListBtn:
                case R.id.pushListBtnLayer:

                    setMenuState(0);

                    // Storing "N" marks the notifications as seen, so updateAlarmIcon shows the
                    // plain alarm icon before the notification list loads.
                    prefsEditor = prefs.edit();
                    prefsEditor.putString("notiImg", "N");
                    prefsEditor.apply();

                    updateAlarmIcon();

                    webView.loadUrl(MainActivity.newsflashUrl);
                    break;

                case R.id.moreBtn:
                    setMenuState(1);
                    break;

                case R.id.bookmarkBtn:
                    // The bookmark, reply and recent pages come from MainActivity's static URLs
                    // and load in this same WebView.
                    webView.loadUrl(MainActivity.bookmarkUrl);
                    break;

                case R.id.myReplyBtn:
                    webView.loadUrl(MainActivity.replyUrl);
                    break;

                case R.id.recentBtn:
                    webView.loadUrl(MainActivity.recentUrl);
                    break;

                case R.id.settingBtn:
                    setMenuState(0);
                    // CLEAR_TOP reuses an existing SetupActivity in the task instead of stacking a
                    // second one.
                    Intent intent = new Intent(SubActivity.this, SetupActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
                    break;
            }

        }
    };

    /**
     * 메뉴 상태 지정
     */
    public void setMenuState(int nStatus) {

        // A value of 1 toggles the menu, and any other value closes it. For example, two calls
        // with 1 open the menu and then close it, while 0 closes it in every case. The WebView's
        // touch listener is swapped together with the blur and menu visibility.
        if (nStatus == 1) {
            if (moreLayer.getVisibility() == View.GONE) {
                backgroundBlur.setVisibility(View.VISIBLE);
                moreLayer.setVisibility(View.VISIBLE);
                webView.setOnTouchListener(ShowMenuTouchListener.INSTANCE);
            } else {
                backgroundBlur.setVisibility(View.GONE);
                moreLayer.setVisibility(View.GONE);
                webView.setOnTouchListener(PassThroughTouchListener.INSTANCE);
            }
        } else {
            backgroundBlur.setVisibility(View.GONE);
            moreLayer.setVisibility(View.GONE);
            webView.setOnTouchListener(PassThroughTouchListener.INSTANCE);
        }
    }

    /**
     * 호스트가 지정한 도메인 또는 그 하위 도메인인지 확인
     */
    private static boolean isHostInDomain(String host, String domain) {
        // Matches the domain itself or any subdomain, ignoring case in the host. The domain
        // argument must already be lowercase. For a domain "x.co.kr", the host "M.X.CO.KR" becomes
        // "m.x.co.kr" and matches by suffix, while "notx.co.kr" fails because the suffix must
        // start with a dot. A null host returns false.
        if (host == null) return false;
        String lowerHost = host.toLowerCase(Locale.ROOT);
        return lowerHost.equals(domain) || lowerHost.endsWith("." + domain);
    }

    /**
     * 알림 아이콘 업데이트
     */
    public void updateAlarmIcon() {
        // Plain icon when notiImg is empty or "N". Otherwise the new-alarm icon shows only until
        // one day after notiTime. For example, with notiTime 1,000,000, now 90,000,000 is past
        // 1,000,000 + 86,400,000 = 87,400,000, so the plain icon shows. If notiTime is empty, the
        // icon is left as it is.
        long millis = System.currentTimeMillis();
        if (prefs.getString("notiImg", "").equals("") || prefs.getString("notiImg", "").equals("N")) {
            pushListButton.setBackgroundResource(R.mipmap.tab_alarm);
        } else {

            if (!prefs.getString("notiTime", "").equals("")) {
                // notiTime is stored as a decimal string of epoch milliseconds; a non-numeric
                // value makes parseLong throw NumberFormatException.
                if (millis > Long.parseLong(prefs.getString("notiTime", "")) + DateUtils.DAY_IN_MILLIS) {
                    pushListButton.setBackgroundResource(R.mipmap.tab_alarm);

                } else {
                    pushListButton.setBackgroundResource(R.mipmap.tab_alarm_new);
                }
            }
        }
    }

    /**
     * WebViewClient 상속 클래스
     */
    public class SubWebViewClient extends WebViewClient {

        /**
         * True until the first onPageStarted, so the first page's own history update is not
         * counted and link handling before it starts resets historyCount.
         */
        public boolean initialPage = true;

        /**
         * 방문 기록 업데이트
         */
        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);

            // Counts each history update after the first page, reloads included, as one step for
            // onBackPressed to undo.
            if (!initialPage) historyCount++;

        }

        /**
         * 페이지 로딩 종료
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // Keeps the static targetUrl pointing at the last page that finished loading.
            targetUrl = url;

        }

        /**
         * 페이지 로딩 시작
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            // A new load may show the offline dialog again.
            errorDialogShown = false;

            setMenuState(0);

            // Updates the forward button at each page start, because navigation can change whether
            // a forward entry exists.
            if (URLUtil.isValidUrl(url)) {
                if (webView.canGoForward()) {
                    goNextButton.setBackgroundResource(R.mipmap.tab_fwd);
                } else {
                    goNextButton.setBackgroundResource(R.mipmap.tab_fwd_disable);
                }
            }

            initialPage = false;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                currentUri = Uri.parse(url);

                // A null host becomes "" because switching on a null String throws
                // NullPointerException. The default branch comes first in the source but runs only
                // when no case matches, and it restores the standard colour with dark status bar
                // icons.
                switch (currentUri.getHost() == null ? "" : currentUri.getHost()) {

                    default:

                        // 기본 상태바 색상
                        getWindow().setStatusBarColor(getResources().getColor(R.color.colorKhan));
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                        break;

                    // 스포츠 섹션
                    case "m.sports.dortelor.co.kr":
                        getWindow().setStatusBarColor(getResources().getColor(R.color.colorSkhan));
                        // The section hosts get their own colour, and clearing the light flag
                        // turns the status bar icons light.
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                        break;

                    // Lady 섹션
                    case "m.lady.dortelor.co.kr":
                        getWindow().setStatusBarColor(getResources().getColor(R.color.colorLady));
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                        break;

                    // Biz 섹션
                    case "m.biz.dortelor.co.kr":
                        getWindow().setStatusBarColor(getResources().getColor(R.color.colorBiz));
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                        break;

                    // Weekly 섹션
                    case "m.weekly.dortelor.co.kr":
                        getWindow().setStatusBarColor(getResources().getColor(R.color.colorWeekly));
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                        break;
                }

            }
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

        /**
         * onReceivedSslError()
         * HTTPS 인증서 오류 시 사용자 확인용 다이얼로그를 표시한다
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

            // Maps the primary SSL error to a message, appends a question asking whether to
            // continue, and passes the handler to both button listeners so the user's choice
            // decides the load.
            AlertDialog.Builder sslDialog = new AlertDialog.Builder(SubActivity.this);

            String errorMsg;

            switch (error.getPrimaryError()) {
                case SslError.SSL_UNTRUSTED:
                    errorMsg = "The certificate authority is not trusted.";
                    break;

                case SslError.SSL_EXPIRED:
                    errorMsg = "The certificate has expired.";
                    break;

                case SslError.SSL_IDMISMATCH:
                    errorMsg = "The certificate Hostname mismatch.";
                    break;

                case SslError.SSL_NOTYETVALID:
                    errorMsg = "The certificate is not yet valid.";
                    break;

                default:
                    errorMsg = "SSL Certificate error.";
                    break;
            }

            errorMsg = errorMsg + " 계속 진행하시겠습니까?";
            sslDialog.setTitle("보안 인증서 오류").setMessage(errorMsg)
                    .setPositiveButton("OK", new SslProceedListener(handler))
                    .setNegativeButton("Cancel", new SslCancelListener(handler))
                    .show();
        }

        /**
         * Decides for every navigation from the page. Returning true means the link was handled
         * here, either by another activity or by closing this one.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // A link followed before the first page starts must not leave a stale count from an
            // earlier session.
            if (initialPage) {
                historyCount = 0;
            }

            if (view != null && url != null) {

                currentUri = Uri.parse(url);

                if (URLUtil.isValidUrl(url)) {

                    // The main site's root page means going home, so MainActivity's web view
                    // reloads and this activity closes.
                    if (getString(R.string.hostname).equals(currentUri.getHost()) && currentUri.getPath().equals("/")) {
                        MainActivity.mainWebView.reload();
                        finish();
                        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                        return true;
                    }

                    // 외부 도메인이나 포토 페이지는 별도 액티비티로 연다
                    if (!(isHostInDomain(currentUri.getHost(), "dortelor.co.kr")
                            || isHostInDomain(currentUri.getHost(), "livere.co.kr")
                            || isHostInDomain(currentUri.getHost(), "livere.com")
                            || isHostInDomain(currentUri.getHost(), "livere.me")
                            || isHostInDomain(currentUri.getHost(), "cizion.com")
                            || isHostInDomain(currentUri.getHost(), "lr.cx"))
                            || (isHostInDomain(currentUri.getHost(), "dortelor.co.kr")
                            && (currentUri.getPath().contains("photo_collection.html") || currentUri.getPath().contains("photo_view.html")))) {

                        extras.putString("TARGET_URL", url);

                        Intent intent = new Intent(getApplicationContext(), EtcActivity.class);
                        intent.putExtras(extras);
                        // putIntent "sub" tells EtcActivity it was opened from this activity.
                        intent.putExtra("putIntent", "sub");
                        view.getContext().startActivity(intent);

                        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                        return true;
                    }

                    switch (currentUri.getHost()) {

                        case "play.google.com":

                            if (currentUri.getPath().equals("/store/apps/details")) {
                                Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                                marketIntent.setData(Uri.parse("market://details?id="
                                        + currentUri.getQueryParameter("id")));
                                Activity activity = (Activity) (view.getContext());
                                activity.startActivity(marketIntent);
                                return true;

                            } else {
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                                browserIntent.setData(Uri.parse(url));
                                startActivity(browserIntent);
                                return true;
                            }

                        default:
                            // Any other allowed host loads in this WebView.
                            webView.loadUrl(url);
                            break;
                    }

                } else {

                    // URLs that are not web URLs are handled by scheme prefix. Unrecognised
                    // schemes return false and are left to the WebView.
                    if (url.startsWith("tel:")) {
                        // 전화 걸기
                        Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                        startActivity(callIntent);
                        return true;

                    } else if (url.startsWith("mailto:")) {
                        // 이메일
                        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                        intent.setData(currentUri);
                        Activity activity = (Activity) (view.getContext());
                        activity.startActivity(intent);
                        return true;

                    } else if (url.startsWith("market:")) {
                        // 마켓 링크일 경우
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        Activity activity = (Activity) (view.getContext());
                        activity.startActivity(intent);

                        return true;

                    } else if (url.startsWith("intent:")) {
                        // 웹뷰의 intent 스킴 처리

                        Intent intent = null;

                        try {
                            // A malformed intent: URI is dropped; returning true stops the WebView
                            // from trying to load it.
                            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);

                        } catch (URISyntaxException e) {
                            e.printStackTrace();
                            return true;
                        }

                        // Clearing the component and selector leaves resolution to the intent's
                        // action, data and package instead of a component named in the URI.
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);

                        // Starts the intent when its package has a launchable activity; otherwise
                        // it opens that package's store listing.
                        if (getPackageManager().getLaunchIntentForPackage(intent.getPackage()) != null) {
                            startActivity(intent);

                        } else {
                            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                            marketIntent.setData(Uri.parse("market://details?id=" + intent.getPackage()));
                            startActivity(marketIntent);
                        }

                        return true;
                    }

                    return false;
                }
            } else {

                // A null view or URL stops loading and closes the activity.
                webView.stopLoading();
                finish();
                return false;
            }

            return false;
        }

    }


    @Override
    @TargetApi(21)
    public void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {

        // Request code 2002 comes from onShowFileChooser. Code 2001 has no handling beyond the
        // super call.
        switch (requestCode) {

            case 2001:

                if (resultCode == Activity.RESULT_OK) {
                    return;
                }
                break;


            case 2002:

                if (resultCode == RESULT_OK) {
                    if (fileChooserCallback == null) return;
                    // When the camera returns no intent or no data URI, cameraImageUri, where the
                    // photo was written, becomes the result.
                    if (resultIntent == null) resultIntent = new Intent();

                    if (resultIntent.getData() == null) {
                        resultIntent.setData(cameraImageUri);
                    }

                    // parseResult turns the result into the Uri array the page expects, and
                    // clearing the field lets the next chooser start.
                    fileChooserCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, resultIntent));
                    fileChooserCallback = null;

                } else {
                    if (fileChooserCallback != null) {
                        // A cancelled or failed pick still answers the callback with null, which
                        // releases the page's file input.
                        fileChooserCallback.onReceiveValue(null);
                        fileChooserCallback = null;
                    }
                }

                break;

        }

        super.onActivityResult(requestCode, resultCode, resultIntent);
    }

    /**
     * 백 버튼 터치
     */
    @Override
    public void onBackPressed() {

        // Back first closes the menu, then walks WebView history, and closes the activity only
        // when no history is left.
        if (moreLayer.getVisibility() == View.VISIBLE) {
            setMenuState(0);

        } else if (webView.canGoBack()) {

            // Undoes every counted step in one press. For example, with historyCount 3, goBack is
            // called three times and the count returns to 0. With no counted steps, one goBack is
            // made.
            if (historyCount > 0) {
                while (historyCount > 0) {
                    webView.goBack();
                    historyCount--;
                }
                historyCount = 0;

            } else {
                webView.goBack();
            }

        } else {
            webView.stopLoading();
            finish();
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        }
    }

    /**
     * 환경 설정 변경 인식
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 액티비티 생성
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub);

        // Starts with the default colour and dark status bar icons; onPageStarted recolours per
        // host.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            getWindow().setStatusBarColor(getResources().getColor(R.color.colorKhan));
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote WebView debugging is turned on only in debuggable builds.
            if (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }

        isRunning = true;
        prefs = getSharedPreferences("pref", MODE_PRIVATE);

        progressBar = findViewById(R.id.progressBar);
        webView = findViewById(R.id.subWebView);
        toolBarLayer = findViewById(R.id.toolBarLayer);
        // The client must be set before any load so that link routing and history counting apply
        // from the first page.
        webView.setWebViewClient(new SubWebViewClient());
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.clearCache(true);
        webView.requestFocus();

        // Appends the app marker and version to the default user agent so the server can tell app
        // requests from browser requests.
        String customUA = webView.getSettings().getUserAgentString();

        // UA에 앱 정보 추가
        webView.getSettings().setUserAgentString(customUA + " NEWSAPP (na, " + SplashActivity.getAppVersionName(getApplicationContext()) + ")");

        webSettings = webView.getSettings();
        // The default text encoding applies when a page declares no charset.
        webSettings.setDefaultTextEncodingName("EUC-KR");
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setBlockNetworkImage(false);
        webSettings.setLoadsImagesAutomatically(true);
        // No cache is used, together with clearCache above, so every load goes to the network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);

        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);

        // 글씨 크기 고정
        webSettings.setTextZoom(100);

        // API 19 미만에서 데이터베이스 경로 지정
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            String databasePath = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
            webSettings.setDatabasePath(databasePath);
        }

        // 롤리팝 이상에서 혼합 콘텐츠 허용
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Pages may load HTTP resources inside HTTPS pages.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        // 웹뷰 캐시 경로 지정
        String cachePath = getApplicationContext().getCacheDir().getAbsolutePath();
        webSettings.setAppCachePath(cachePath);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);

        // Built here and shown later from onProgressChanged; the two buttons get listeners bound
        // to this activity.
        errorDialog = new AlertDialog.Builder(this);
        errorDialog.setTitle("네트워크 연결 오류").setMessage("네트워크에 접속할 수 없습니다. 네트워크 연결상태를 확인해 주세요.")
                .setPositiveButton("종료", new ExitClickListener(this))
                .setNegativeButton("재시도", new RetryDialogListener(this));

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            // Cookies, including third-party ones, are accepted for this WebView.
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

                // Supplies a fresh WebView through the transport message, which WebView expects
                // before it opens a window. The new view is not added to any layout here.
                WebView newWebView = new WebView(getApplicationContext());
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWebView);
                resultMsg.sendToTarget();

                return true;
            }

            // 현재 Web Site Progress
            @Override
            public void onProgressChanged(WebView view, int progress) {

                // Any progress above zero while offline shows the error dialog once per load.
                if (progress != 0) {
                    if (!NetworkUtil.isWifiConnected(getApplicationContext()) && !NetworkUtil.isMobileConnected(getApplicationContext())) {
                        if (!errorDialogShown) {
                            errorDialogShown = true;
                            errorDialog.show();
                        }
                    }
                }

                // The bar shows while loading and hides at 100.
                if (progress < 100) {
                    progressBar.setVisibility(View.VISIBLE);

                } else if (progress == 100) {
                    progressBar.setVisibility(View.GONE);
                }

                progressBar.setProgress(progress);
            }

            // 페이지 타이틀 가져오기
            @Override
            public void onReceivedTitle(WebView window, String title) {

                // An empty title is stored as "" so the share text uses whatever was last
                // received.
                if (!title.isEmpty()) {
                    pageTitle = title;
                } else {
                    pageTitle = "";
                }

            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

                // A chooser still pending from before is answered with null first, because each
                // callback must get a value exactly once.
                if (fileChooserCallback != null) {
                    fileChooserCallback.onReceiveValue(null);
                    fileChooserCallback = null;
                }

                fileChooserCallback = filePathCallback;
                boolean isCaptureEnabled = fileChooserParams.isCaptureEnabled();

                // Without capture, the gallery picker opens. With capture, the camera writes to a
                // fixed file in the app's files directory, which each capture overwrites.
                if (!isCaptureEnabled) {

                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("vnd.android.cursor.dir/image");
                    intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI); // 이미지만 보여줌.
                    startActivityForResult(Intent.createChooser(intent, "사진을 선택하세요."), 2002);

                } else {

                    Intent image_capture_intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    File fileDir = getFilesDir();
                    File file = new File(fileDir, "fokCamera.png");

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        cameraImageUri = FileProvider.getUriForFile(SubActivity.this, getApplicationContext().getPackageName() + ".fileprovider", file);

                    } else {
                        cameraImageUri = Uri.fromFile(file);
                    }

                    image_capture_intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                    startActivityForResult(image_capture_intent, 2002);
                }

                // Returning true means this code now owns the callback.
                return true;
            }
        });

        // From Android M, the scroll listener receives this activity. On earlier versions the
        // toolbar is simply kept visible.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            webView.setOnScrollChangeListener(new ScrollChangeListener(this));
        } else {
            toolBarLayer.setVisibility(View.VISIBLE);
        }

        // 더보기 버튼
        moreButton = findViewById(R.id.moreBtn);
        // Each button's surrounding layer takes the click, and the shared clickListener tells the
        // buttons apart by view id.
        moreButton.setOnClickListener(clickListener);

        // 이전 버튼
        Button goPrevButton = findViewById(R.id.goPrevBtn);
        goPrevLayer = findViewById(R.id.goPrevBtnLayer);
        goPrevLayer.setOnClickListener(clickListener);

        // 다음 버튼
        goNextButton = findViewById(R.id.goNextBtn);
        goNextLayer = findViewById(R.id.goNextBtnLayer);
        goNextLayer.setOnClickListener(clickListener);

        // 홈 버튼
        goHomeLayer = findViewById(R.id.goHomeBtn);
        goHomeLayer.setOnClickListener(clickListener);


        // 새로고침 버튼
        goRefreshLayer = findViewById(R.id.goRefreshBtn);
        goRefreshLayer.setOnClickListener(clickListener);

        // 공유 버튼
        shareLayer = findViewById(R.id.shareBtn);
        shareLayer.setOnClickListener(clickListener);

        // 푸시 버튼
        pushListLayer = findViewById(R.id.pushListBtnLayer);
        pushListLayer.setOnClickListener(clickListener);

        pushListButton = findViewById(R.id.pushListBtn);


        // 더보기 레이어
        moreLayer = findViewById(R.id.moreLayer);

        // 북마크 버튼
        bookmarkLayer = findViewById(R.id.bookmarkBtn);
        bookmarkLayer.setOnClickListener(clickListener);

        // 나의 감상 버튼
        myReplyLayer = findViewById(R.id.myReplyBtn);
        myReplyLayer.setOnClickListener(clickListener);

        // 최근 본기사 버튼
        recentLayer = findViewById(R.id.recentBtn);
        recentLayer.setOnClickListener(clickListener);

        // 설정 버튼
        settingLayer = findViewById(R.id.settingBtn);
        settingLayer.setOnClickListener(clickListener);

        // 배경 블러
        backgroundBlur = findViewById(R.id.backgroundBlur);
        // Touches on the blur behind the open menu go to a listener bound to this activity.
        backgroundBlur.setOnTouchListener(new BlurTouchListener(this));


        // A missing extra leaves targetUrl unchanged. URLUtil.isValidUrl then rejects null or
        // non-URL values and the activity closes.
        extras = getIntent().getExtras();
        if (extras != null) {
            targetUrl = extras.getString("TARGET_URL");
        }

        if (!URLUtil.isValidUrl(targetUrl)) {
            finish();

        } else {

            // 하이퍼 링크 처리
            currentUri = Uri.parse(targetUrl);

            if (targetUrl.startsWith("tel:")) {
                Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(targetUrl));
                startActivity(callIntent);

            } else if (targetUrl.startsWith("mailto:")) {
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(targetUrl));
                intent.setData(currentUri);
                Activity activity = (Activity) (webView.getContext());
                activity.startActivity(intent);

            } else if (targetUrl.startsWith("market:")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(targetUrl));
                Activity activity = (Activity) (webView.getContext());
                activity.startActivity(intent);

            } else if ("play.google.com".equals(currentUri.getHost()) && currentUri.getPath().equals("/store/apps/details")) {

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + currentUri.getQueryParameter("id")));
                Activity activity = (Activity) (webView.getContext());
                activity.startActivity(intent);

            } else {
                // 이미 로드되어 있지 않을때만 로드한다.
                if (savedInstanceState == null) webView.loadUrl(targetUrl);

                // Refreshes the alarm icon for the first page; onResume refreshes it again later.
                updateAlarmIcon();
            }
        }
    }

    /**
     * 파기
     */
    @Override
    public void onDestroy() {

        // The cache is cleared and the menu closed before the static flag and the WebView are
        // released.
        webView.clearCache(true);

        setMenuState(0);
        isRunning = false;

        super.onDestroy();

        // A newer SubActivity may have replaced the static webView, so only this activity's own
        // view is destroyed and nulled.
        if (webView.getContext() == this) {
            webView.destroy();
            webView = null;
        }
    }

    /**
     * 앱 백그라운드 동작
     */
    @Override
    public void onPause() {
        super.onPause();

        // pauseTimers pauses JavaScript timers for every WebView in the process, and onResume
        // resumes them. The page's own onPause is called through reflection, and any failure is
        // only printed.
        webView.pauseTimers(); // 웹뷰 타이머 일시 정지
        try {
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

        // Restores the history and page saved by onSaveInstanceState; this works with onCreate
        // skipping its initial load when a saved state exists.
        webView.restoreState(savedInstanceState);
    }

    /**
     * 앱 포어그라운드 동작
     */
    @Override
    public void onResume() {
        super.onResume();

        // Resumes timers before the page's onResume, and refreshes the alarm icon in case
        // notifications changed while away.
        webView.resumeTimers(); // 다시 창으로 이동 시 재시작
        updateAlarmIcon();
        try {
            Class.forName("android.webkit.WebView").getMethod("onResume", (Class[]) null).invoke(webView, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the WebView's history into the bundle so onRestoreInstanceState can rebuild it.
        webView.saveState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
