/*
 * Runs the app's main screen as an in-app web browser around one static WebView. onCreate
 * configures that WebView, wires the bottom toolbar and overflow-menu buttons to one shared click
 * listener, and loads the home URL built from the hostname resource. PageWebClient intercepts link
 * navigations. It keeps only the home path in this view, passes other http(s) URLs to SubActivity
 * or EtcActivity, and turns tel, mailto, market and intent schemes into external launches. The
 * static mainWebView, pushListButton and URL strings are read by other classes, so onCreate must
 * run before clearWebCache or any of those reads. The preferences "notiImg" and "notiTime" decide
 * the alarm tab icon, which is refreshed on create and on every resume.
 */
package kr.co.dortelor;

import android.annotation.SuppressLint;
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
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import common.core.net.util.NetworkUtil;

import app.ui.listeners.ExitClickListener;
import app.ui.listeners.HideOverlayTouchListener;
import app.ui.listeners.MainButtonClickListener;
import app.ui.listeners.PassThroughTouchListener;
import app.ui.listeners.ClearLockRunnable;
import app.ui.listeners.ResetFlagRunnable;
import app.ui.listeners.ScrollVisibilityListener;
import app.ui.listeners.ShowMenuTouchListener;
import app.ui.listeners.SslCancelListener;
import app.ui.listeners.SslProceedListener;
import app.ui.listeners.UrlReloadDialogListener;

import java.net.URISyntaxException;

@SuppressLint({"SetJavaScriptEnabled", "NewApi", "JavascriptInterface", "ClickableViewAccessibility", "StaticFieldLeak", "CommitPrefEdits"})
public class MainActivity extends Activity {
    // Prefix passed as the tag to Log.d.
    public String logTag = "MainActivity - ";

    // Set by onReceivedTitle to the latest page title, or to "" when the title is empty.
    public String pageTitle = "";

    // Static so other classes can read them without an activity reference; they stay null until
    // the first onCreate fills them. homeUrl comes from the hostname resource, and the others come
    // straight from string resources.
    public static String homeUrl, newsflashUrl, bookmarkUrl, replyUrl, recentUrl;

    // Static and reassigned on every onCreate; clearWebCache and the listener classes reach the
    // page through this field.
    public static WebView mainWebView;
    public LinearLayout goPrevBtnLayer, goNextBtnLayer, goRefreshBtn, shareBtn, moreBtn, goHomeBtn, pushListBtnLayer, toolBarLayer;
    public static Button pushListButton;
    public Button goNextBtn;
    public ProgressBar progressBar;


    // Number of history steps onBackPressed goes back in a single press; at zero it takes exactly
    // one goBack.
    public int backStepCount = 0;

    // Passing true also removes the on-disk cache files, and form autofill data is wiped as well.
    // This dereferences the static view, so it is only usable after onCreate has assigned
    // mainWebView.
    public static void clearWebCache() {
        mainWebView.clearCache(true);
        mainWebView.clearFormData();
    }

    // SubActivity 화면 Bundle
    public Bundle extras, intentExtras;

    // 화면 더보기 버튼 변수
    public boolean exitPending = false, errorDialogShown = false;
    // Overflow menu panel; its visibility is the open/closed state that toggleMoreMenu and
    // onBackPressed check.
    public LinearLayout moreLayer;
    // Dimmed layer shown behind the open menu; touches on it go to HideOverlayTouchListener.
    public View backgroundBlur;
    public LinearLayout bookmarkBtn, myReplyBtn, recentBtn, settingBtn;

    // SharedPreferences
    public SharedPreferences prefs;
    // Null until first needed; onCreate and onDestroy each take a fresh editor from prefs.edit()
    // before writing.
    public SharedPreferences.Editor prefsEditor = null;

    // Uri
    public Uri currentUri;

    // 더보기 버튼 클릭시 화면전환
    public void toggleMoreMenu(int pMode) {
        // Mode 1 flips the menu according to its current visibility, and any other value forces it
        // closed (onBackPressed and onPageStarted pass 0). While the menu is open, the page's
        // touch listener is swapped so that taps on the WebView go to ShowMenuTouchListener rather
        // than straight through.
        if (pMode == 1) {
            if (moreLayer.getVisibility() == View.GONE) {
                backgroundBlur.setVisibility(View.VISIBLE);
                moreLayer.setVisibility(View.VISIBLE);
                mainWebView.setOnTouchListener(ShowMenuTouchListener.INSTANCE);
            } else {
                backgroundBlur.setVisibility(View.GONE);
                moreLayer.setVisibility(View.GONE);
                mainWebView.setOnTouchListener(PassThroughTouchListener.INSTANCE);
            }
        } else {
            backgroundBlur.setVisibility(View.GONE);
            moreLayer.setVisibility(View.GONE);
            mainWebView.setOnTouchListener(PassThroughTouchListener.INSTANCE);
        }
    }

    // Same object as mainWebView.getSettings(), stored once so the settings in onCreate can be
    // applied through one reference.
    public WebSettings webSettings;

    // Built once in onCreate and shown again from onProgressChanged whenever the device is
    // offline, at most once per page load.
    public AlertDialog.Builder dialogBuilder;

    /*
     하단 메뉴바의 알람 아이템 상태를 업데이트 하는 메서드
      notiImg 값이 있고 notiTime 으로부터 하루가 지나지 않았으면 new 아이콘을 표시한다.
    */
    public void updatePushIcon() {
        // Epoch milliseconds, compared with "notiTime"; that value must be a decimal millisecond
        // string, or parseLong throws NumberFormatException.
        long nowTime = System.currentTimeMillis();

        // An empty or "N" value means nothing new; "N" is what onCreate writes when the app is
        // opened with a TARGET_URL.
        if (prefs.getString("notiImg", "").equals("") || prefs.getString("notiImg", "").equals("N")) {
            pushListButton.setBackgroundResource(R.mipmap.tab_alarm);
        } else {
            // If "notiImg" is set but "notiTime" is empty, the icon is left as it already was.
            if (!prefs.getString("notiTime", "").equals("")) {
                // The window is 60*60*24*1000 = 86,400,000 ms, one day. For example, a notiTime of
                // 1,000,000 keeps the new icon until now passes 87,000,000 + 400,000 = 87,400,000.
                if (nowTime > Long.parseLong(prefs.getString("notiTime", "")) + ((60 * 60 * 24) * 1000)) {
                    pushListButton.setBackgroundResource(R.mipmap.tab_alarm);
                } else {
                    pushListButton.setBackgroundResource(R.mipmap.tab_alarm_new);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // 더보기 화면 열린 상태 - 기존 페이지 표시
        if (moreLayer.getVisibility() == View.VISIBLE) {
            // An open menu swallows the back press: it is closed and the page does not navigate.
            toggleMoreMenu(0);
        } else {
            // When the page has no history, nothing happens here, and super.onBackPressed is never
            // called, so this path does not finish the activity.
            if (mainWebView.canGoBack()) { // 더보기 화면 아닌 일반적인 상태에서 뒤 가기 이벤트 발생
                if (backStepCount > 0) {
                    // Calls goBack once per counted step and then zeroes the counter; a count of 2
                    // gives two goBack calls in one press.
                    while (backStepCount > 0) {
                        mainWebView.goBack();
                        backStepCount--;
                    }
                    backStepCount = 0;
                } else {
                    mainWebView.goBack();
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only delegates to the default handling.
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // API 21+ only: sets the default status bar colour with dark icons (light status bar
        // flag). onPageStarted later recolours it per host.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorKhan));
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote WebView debugging is switched on only when the installed build carries the
            // debuggable flag.
            if ((0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE))) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }


        // 스플래시 화면 실행
        startActivity(new Intent(MainActivity.this, SplashActivity.class));

        // Uses https plus the hostname resource with the tab=home query; shouldOverrideUrlLoading
        // compares link hosts against the same resource to decide what stays in this view.
        homeUrl = "https://" + getString(R.string.hostname) + "/?tab=home";
        newsflashUrl = getString(R.string.newsflashUrl);
        bookmarkUrl = getString(R.string.bookmarkUrl);
        replyUrl = getString(R.string.replyUrl);
        recentUrl = getString(R.string.recentUrl);

        extras = new Bundle();
        intentExtras = getIntent().getExtras();
        // Private preferences file "pref", which holds the notification and login keys used in
        // this class.
        prefs = getSharedPreferences("pref", MODE_PRIVATE);

        progressBar = findViewById(R.id.progressBar);
        mainWebView = findViewById(R.id.mainWebView);
        toolBarLayer = findViewById(R.id.toolBarLayer);
        // Installed before any load so that link navigations are routed through PageWebClient from
        // the first page on.
        mainWebView.setWebViewClient(new PageWebClient());
        mainWebView.setBackgroundColor(Color.TRANSPARENT);
        // Starts from an empty cache; combined with LOAD_NO_CACHE below, pages are fetched fresh
        // from the network.
        mainWebView.clearCache(true);
        mainWebView.requestFocus();
        String defaultUA = mainWebView.getSettings().getUserAgentString();
        // Appends an app tag and the version name reported by SplashActivity to the stock user
        // agent, so the server can tell requests from this app apart from plain browser requests.
        mainWebView.getSettings().setUserAgentString(defaultUA + " KHAN (kh, " + SplashActivity.getAppVersionName(getApplicationContext()) + ")");

        // 웹뷰 세팅
        webSettings = mainWebView.getSettings();
        // Used only for pages that don't declare their own charset.
        webSettings.setDefaultTextEncodingName("EUC-KR");
        webSettings.setJavaScriptEnabled(true); // Javascript 사용 허용
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true); // javascript의 window.open 사용
        // With this false, window.open targets normally load in the current WebView rather than
        // going through onCreateWindow.
        webSettings.setSupportMultipleWindows(false);
        webSettings.setBlockNetworkImage(false); // 네트워크 이미지 차단 해제
        webSettings.setLoadsImagesAutomatically(true); // 웹뷰가 앱에 등록될때 이미지를 자동으로 로드하도록 설정
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE); // 모든 콘텐츠를 네트워크에서 가져옴. 캐시가 가지고 있던 표준 동작을 변경함.
        webSettings.setLoadWithOverviewMode(true); // 새 컨텐츠 열때, 보기모드를 넓은 뷰로 설정. 웹사이트가 레이아웃에 맞을수 있도록 콘텐츠를 축소하여 확대/축소 줄이기가 발생함.
        webSettings.setUseWideViewPort(true); // 웹뷰에서 지원하는 브라우저 레이아웃 데이터를 로드할 수 있는 가상의 뷰포트 사용. 이 값이 false면 항상 레이아웃 너비는 웹 뷰 컨테이너 너비로 설정. true면 wideviewport메타 태그가 있을 경우에는 메타태그의 너비 값을 사용하고 메타태그가 없을경우엔 뷰포트가 너비를 100%로 설정해서 레이아웃을 만든다.
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL); // 페이지의 레이아웃 구성 방식 설정
        webSettings.setSupportZoom(true); // 줌지원
        webSettings.setBuiltInZoomControls(true); // 확대 축소기능을 사용할지 여부 설정
        webSettings.setDisplayZoomControls(false); // 줌 컨트롤러 버튼 안보이게 처리. 이 값이 false면 줌 컨트롤러가 배제됨.
        webSettings.setDomStorageEnabled(true); // DOM Storage 사용 설정
        webSettings.setDatabaseEnabled(true); // HTML5 Web DB 사용 가능
        webSettings.setTextZoom(100); // 텍스트를 100%로 설정
        // Below KitKat the web database path has to be set by the app; newer WebViews manage it
        // themselves.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            String databasePath = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
            webSettings.setDatabasePath(databasePath); // 웹 데이터베이스의 저장 경로를 설정함
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets https pages load some http subresources, such as images,
            // instead of blocking all of them.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        String cachePath = getApplicationContext().getCacheDir().getAbsolutePath();
        webSettings.setAppCachePath(cachePath); // 브라우저의 캐시 파일이 저장되는 경로 설정
        webSettings.setAllowFileAccess(true); // 웹뷰에서 파일 액세스 사용 여부. 파일 액세스 사용여부 설정.
        webSettings.setAppCacheEnabled(true); // 브라우저의 Application Cache사용 설정

        // 에러 Dialog 표시용 Builder
        dialogBuilder = new AlertDialog.Builder(this);
        // "종료" goes to ExitClickListener and "재시도" goes to UrlReloadDialogListener, both given
        // this activity.
        dialogBuilder.setTitle("네트워크 연결 오류")
                .setMessage("네트워크에 접속할 수 없습니다. 네트워크 연결상태를 확인해 주세요.")
                .setPositiveButton("종료", new ExitClickListener(MainActivity.this))
                .setNegativeButton("재시도", new UrlReloadDialogListener(MainActivity.this));
        // API 21 and up, where third-party cookies are off by default; they are enabled here for
        // the main WebView together with ordinary cookies.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.setAcceptThirdPartyCookies(mainWebView, true);
        }
        // Handles popups, load progress and titles; offline detection is tied to progress updates
        // rather than to load errors.
        mainWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onCloseWindow(WebView window) {
                // Only delegates to the default handling.
                super.onCloseWindow(window);
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // Creates a bare WebView on the application context and passes it back through the
                // transport in resultMsg; sendToTarget completes the handshake, and returning true
                // reports that a window was supplied. The new view is never added to the layout.
                WebView newWebView = new WebView(getApplicationContext());
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWebView);
                resultMsg.sendToTarget();

                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) { //현재 웹 페이지 로딩 상황을 나타내는 값, 0 ~ 100
                // Connectivity is checked on every non-zero progress update. If neither a mobile
                // nor a Wi-Fi connection is reported, the dialog is shown once, because
                // errorDialogShown stays true until onPageStarted resets it for the next page.
                if (newProgress != 0) { //넘어오는 프로그레스 퍼센트값이 0이 아니면
                    if (!NetworkUtil.isMobileConnected(getApplicationContext()) && !NetworkUtil.isWifiConnected(getApplicationContext())) { //네트워크와 무선 연결 상태가 모두 비활성화 인지 체크
                        if (!errorDialogShown) {
                            errorDialogShown = true;
                            dialogBuilder.show();
                        }
                    }
                }
                // 웹페이지 로딩시 프로그레스바 표시
                if (newProgress < 100) {
                    // The bar is shown while progress is below 100 and hidden at exactly 100, and
                    // its value is updated in both cases.
                    progressBar.setVisibility(View.VISIBLE);
                } else if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
                progressBar.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) { //웹뷰 타이틀 값 가져오기
                // Empty titles are stored as "".
                if (!title.isEmpty()) {
                    pageTitle = title;
                } else {
                    pageTitle = "";
                }
            }
        });

        // 웹뷰 스크롤 이벤트 리스너
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // setOnScrollChangeListener exists only from API 23, so ScrollVisibilityListener
            // controls the toolbar there.
            mainWebView.setOnScrollChangeListener(new ScrollVisibilityListener(MainActivity.this));
        } else { // 안드로이드 6 미만은 하단 툴바 항상 표시
            toolBarLayer.setVisibility(View.VISIBLE);
        }

        moreBtn = findViewById(R.id.moreBtn);
        // buttonClickListener is a field initializer, so it already exists when onCreate runs;
        // every toolbar and menu control shares it.
        moreBtn.setOnClickListener(buttonClickListener);

        // Kept local: clicks are taken on its surrounding layer, not on the button itself.
        Button goPrevBtn = findViewById(R.id.goPrevBtn);
        goPrevBtnLayer = findViewById(R.id.goPrevBtnLayer);
        goPrevBtnLayer.setOnClickListener(buttonClickListener);

        goNextBtn = findViewById(R.id.goNextBtn);
        goNextBtnLayer = findViewById(R.id.goNextBtnLayer);
        goNextBtnLayer.setOnClickListener(buttonClickListener);

        goHomeBtn = findViewById(R.id.goHomeBtn);
        goHomeBtn.setOnClickListener(buttonClickListener);

        goRefreshBtn = findViewById(R.id.goRefreshBtn);
        goRefreshBtn.setOnClickListener(buttonClickListener);

        shareBtn = findViewById(R.id.shareBtn);
        shareBtn.setOnClickListener(buttonClickListener);

        pushListBtnLayer = findViewById(R.id.pushListBtnLayer);
        pushListBtnLayer.setOnClickListener(buttonClickListener);

        // Static so its icon can be changed from outside; updatePushIcon picks between tab_alarm
        // and tab_alarm_new.
        pushListButton = findViewById(R.id.pushListBtn);

        moreLayer = findViewById(R.id.moreLayer);

        bookmarkBtn = findViewById(R.id.bookmarkBtn);
        bookmarkBtn.setOnClickListener(buttonClickListener);

        myReplyBtn = findViewById(R.id.myReplyBtn);
        myReplyBtn.setOnClickListener(buttonClickListener);

        recentBtn = findViewById(R.id.recentBtn);
        recentBtn.setOnClickListener(buttonClickListener);

        settingBtn = findViewById(R.id.settingBtn);
        settingBtn.setOnClickListener(buttonClickListener);

        backgroundBlur = findViewById(R.id.backgroundBlur);
        // Touching the dimmed background is handled by HideOverlayTouchListener.
        backgroundBlur.setOnTouchListener(new HideOverlayTouchListener(MainActivity.this));

        // With a TARGET_URL extra, "notiImg" is set to "N" and home is loaded here. The target URL
        // is then opened in SubActivity on top, and the forward button is shown with its tab_fwd
        // icon. Without that extra, only home is loaded.
        if (intentExtras != null) {
            if (intentExtras.containsKey("TARGET_URL")) {
                prefsEditor = prefs.edit();
                prefsEditor.putString("notiImg", "N");
                prefsEditor.apply();
                mainWebView.loadUrl(homeUrl);
                goNextBtn.setBackgroundResource(R.mipmap.tab_fwd);
                extras.putString("TARGET_URL", intentExtras.getString("TARGET_URL"));
                Intent intent = new Intent(getApplicationContext(), SubActivity.class);
                intent.putExtras(extras);
                startActivity(intent);
                overridePendingTransition(R.anim.fadeout, R.anim.fadein);
                Log.d(logTag, "extra TARGET_URL : " + intentExtras.getString("TARGET_URL"));
            } else {
                mainWebView.loadUrl(homeUrl);
            }
        } else {
            mainWebView.loadUrl(homeUrl);
        }
        // Runs after the TARGET_URL branch, so the "N" just written is reflected; apply updates
        // the in-memory preferences at once even though the disk write is asynchronous.
        updatePushIcon();

    }

    @Override
    public void onDestroy() {
        // Clears the cache, removes session cookies and empties "loginOk" before the activity is
        // torn down.
        clearWebCache();

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookie();

        prefsEditor = prefs.edit();
        prefsEditor.putString("loginOk", "");
        prefsEditor.apply();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back key: page history comes first. When a step back is possible, the key is consumed
        // with false, and super is not called.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            if (mainWebView.canGoBack()) {
                mainWebView.goBack();

                return false;
            }
            // The first press only shows the toast, sets exitPending and posts a ClearLockRunnable
            // on the main looper after 1000 ms. A second press while exitPending is still true
            // goes to the finish branch.
            if (!exitPending) { // 첫 번째 누름: 1초 안에 다시 누르면 종료
                Toast.makeText(this, "'뒤로' 버튼 한번 더  누르시면 종료됩니다.", Toast.LENGTH_SHORT).show();
                exitPending = true;

                new Handler(Looper.getMainLooper()).postDelayed(new ClearLockRunnable(MainActivity.this), 1000);
                return false;

            } else {
                // Finishes first, then clears the WebView cache, and falls through to
                // super.onKeyDown.
                finish();
                clearWebCache();
            }
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            // Menu key uses the same two-press pattern, but posts a ResetFlagRunnable after 1000
            // ms.
            if (!exitPending) {
                Toast.makeText(this, "'메뉴'버튼  한번 더 누르시면 종료됩니다.", Toast.LENGTH_SHORT).show();
                exitPending = true;

                new Handler(Looper.getMainLooper()).postDelayed(new ResetFlagRunnable(MainActivity.this), 1000);
                return false;

            } else {
                clearWebCache();
                finish();
            }
        } else if (keyCode == KeyEvent.KEYCODE_HOME) {
            clearWebCache();
            finish();
        }
        // Reached for all other keys and after either exit branch, so the default key handling
        // still runs.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();

        // pauseTimers pauses layout, parsing and JavaScript timers for every WebView in the
        // process; onResume's resumeTimers undoes it.
        mainWebView.pauseTimers();

        try {
            // Calls WebView.onPause by reflection; any exception, such as the method not being
            // found, is only printed and does not stop the pause.
            Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(mainWebView, (Object[]) null);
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
        // Runs after onCreate has already loaded homeUrl, so the saved back/forward list and page
        // replace that initial load.
        mainWebView.restoreState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        mainWebView.resumeTimers();
        updatePushIcon();

        // A non-null SubActivity.targetUrl puts the forward button back to its tab_fwd icon when
        // returning to this screen.
        if (SubActivity.targetUrl != null) {
            goNextBtn.setBackgroundResource(R.mipmap.tab_fwd);
        }

        try {
            // Reflective WebView.onResume, mirroring onPause; failures are only printed.
            Class.forName("android.webkit.WebView").getMethod("onResume", (Class[]) null).invoke(mainWebView, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the WebView's history in the bundle that onRestoreInstanceState reads back.
        mainWebView.saveState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    // Decides, for each link navigation, whether it stays in this view (return false) or is
    // handled by an Intent (return true).
    public class PageWebClient extends WebViewClient {
        // URL 가로채기
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A missing view or URL sends the page back to home.
            if (view == null || url == null) {
                mainWebView.loadUrl(homeUrl);
                return false;
            } else {
                // Shared field, overwritten again by onPageStarted; it is set here before any
                // scheme check so that every branch below can read it.
                currentUri = Uri.parse(url);
                // isValidUrl is false for non-web schemes such as tel:, mailto: or intent:, so
                // only those reach this branch.
                if (!URLUtil.isValidUrl(url)) {
                    // url이 http://, https://, 로 시작하지 않을 경우 == 내부 동작 (ex) tel;, mailto;
                    if (url.startsWith("tel:")) {
                        // ACTION_DIAL opens the dialer with the number filled in; it does not
                        // place a call.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    } else if (url.startsWith("mailto:")) {
                        // SENDTO with the mailto URI, which setData assigns again from the same
                        // parsed currentUri.
                        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                        intent.setData(currentUri);
                        ((Activity) view.getContext()).startActivity(intent);
                        return true;
                    } else if (url.startsWith("market:")) {
                        // ex) market://details?id=kr.co.dortelor
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // Hands market: links to whatever app handles them, such as an installed
                        // store app.
                        intent.setData(Uri.parse(url));
                        ((Activity) view.getContext()).startActivity(intent);
                        return true;
                    } else if (url.startsWith("intent:")) {
                        Intent intent;
                        try {
                            // A malformed intent: URI is caught, and true is returned so the
                            // WebView does not try to load it either.
                            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        } catch (URISyntaxException e) {
                            e.printStackTrace();
                            intent = null;
                        }
                        if (intent == null) {
                            return true;
                        }
                        // Adds BROWSABLE and clears component and selector, so only activities
                        // that accept browsable intents can be resolved from page content.
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        if (getPackageManager().getLaunchIntentForPackage(intent.getPackage()) != null) {
                            // 설치된 앱인 경우 실행됨
                            startActivity(intent);
                        } else {
                            // 앱이 설치되어 있지 않은 경우 마켓으로 이동
                            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                            marketIntent.setData(Uri.parse("market://details?id=" + intent.getPackage()));
                            startActivity(marketIntent);
                        }
                        return true;
                    } else {
                        // Any other non-web scheme returns exitPending: normally false, which lets
                        // the WebView try the URL itself, and true during the exit window, which
                        // suppresses it.
                        return exitPending;
                    }
                } else {
                    if (getString(R.string.hostname).equals(currentUri.getHost()) && currentUri.getPath().equals("/")) {
                        return false;
                    }
                    // A null host is mapped to "" because switching on a null String throws
                    // NullPointerException.
                    switch (currentUri.getHost() == null ? "" : currentUri.getHost()) {
                        case "play.google.com":
                            if (currentUri.getPath().equals("/store/apps/details")) {
                                String onlyId = currentUri.getQueryParameter("id");
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse("market://details?id=" + onlyId));
                                ((Activity) view.getContext()).startActivity(intent);
                                return true;
                            }
                            break;
                        default:
                            // Stored in the shared extras bundle, which is reused across
                            // navigations, so the key is overwritten each time.
                            extras.putString("TARGET_URL", url);
                            // Hosts containing "dortelor.co.kr" go to SubActivity with a fade,
                            // unless the path contains photo_collection.html. Those photo pages
                            // and all other hosts go to EtcActivity, tagged putIntent=main, with a
                            // slide. For example, m.sports.dortelor.co.kr/a goes to SubActivity,
                            // while .../photo_collection.html goes to EtcActivity.
                            if (currentUri.getHost() != null && currentUri.getHost().contains("dortelor.co.kr") && !(currentUri.getHost().contains("dortelor.co.kr") && currentUri.getPath().contains("photo_collection.html"))) {
                                Intent intent = new Intent(getApplicationContext(), SubActivity.class);
                                intent.putExtras(extras);
                                view.getContext().startActivity(intent);
                                overridePendingTransition(R.anim.fadeout, R.anim.fadein);
                            } else {
                                Intent intent = new Intent(getApplicationContext(), EtcActivity.class);
                                intent.putExtras(extras);
                                intent.putExtra("putIntent", "main");
                                view.getContext().startActivity(intent);
                                overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                            }
                            break;
                    }
                }
                // Every web URL except the home-path case is handled elsewhere, so the WebView
                // does not load it.
                return true;
            }
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            super.onPageStarted(webView, url, favicon);
            // Each new page gets one chance again for the offline dialog, and the overflow menu is
            // forced closed.
            errorDialogShown = false;

            toggleMoreMenu(0);

            // Recolours the status bar by exact host match: the four section hosts get their own
            // colour with dark-background icons. Every other host gets the default colour with
            // light-status-bar icons.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // 안드로이드 버전이 롤리팝 (5.0) 이상인 경우
                currentUri = Uri.parse(url);
                switch (currentUri.getHost() == null ? "" : currentUri.getHost()) {
                    case "m.biz.dortelor.co.kr":
                        getWindow().setStatusBarColor(getResources().getColor(R.color.colorBiz));
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                        break;
                    case "m.sports.dortelor.co.kr":
                        getWindow().setStatusBarColor(getResources().getColor(R.color.colorSkhan));
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                        break;
                    case "m.lady.dortelor.co.kr":
                        getWindow().setStatusBarColor(getResources().getColor(R.color.colorLady));
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                        break;
                    case "m.weekly.dortelor.co.kr":
                        getWindow().setStatusBarColor(getResources().getColor(R.color.colorWeekly));
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                        break;
                    default:
                        getWindow().setStatusBarColor(getResources().getColor(R.color.colorKhan));
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                        break;
                }
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Only delegates to the default handling.
            super.onPageFinished(view, url);
        }

        // 방문 기록이 갱신될 때 호출되는 메소드
        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            // Only delegates to the default handling.
            super.doUpdateVisitedHistory(view, url, isReload);
        }

        // 특정 에러상황에서 발생하는 메소드
        // 안드로이드 M 이후부터는 onReceivedError(WebView, int, String, String)가 deprecated, 아래꺼 호출
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Only the default handling runs; the offline dialog comes from onProgressChanged, not
            // from this callback.
            super.onReceivedError(view, request, error);

            error.getErrorCode();
        }

        // Ssl 에러 핸들링
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // A new dialog is built for each SSL error, with a message chosen by the primary error
            // type. The page load stays waiting until SslProceedListener or SslCancelListener acts
            // on the handler.
            AlertDialog.Builder sslDialogBuilder = new AlertDialog.Builder(MainActivity.this);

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
            // Appends the Korean question asking whether to continue.
            errorMsg = errorMsg + " 계속 진행하시겠습니까?";

            sslDialogBuilder.setTitle("보안 인증서 오류")
                    .setMessage(errorMsg)
                    .setPositiveButton("OK", new SslProceedListener(handler))
                    .setNegativeButton("Cancel", new SslCancelListener(handler))
                    .show();
        }

        // 웹뷰에서 http 인증 요청에 대한 처리를 위한 메소드
        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            // The default handling is left to answer the HTTP auth request.
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }
    }

    // Created during construction, before onCreate, with this activity, and shared by every
    // toolbar and menu button.
    public View.OnClickListener buttonClickListener = new MainButtonClickListener(MainActivity.this);

}
