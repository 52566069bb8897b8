/*
 * Shows the login page in a WebView with JavaScript and DOM storage turned on, after switching
 * cookie acceptance on.
 */
package kr.co.dortelor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 로그인 화면
 * - 사이트의 로그인 페이지를 웹뷰로 열고, 로그인 쿠키는 앱의 CookieManager 에 남아 SetupActivity 가 읽는다.
 */
@SuppressLint("SetJavaScriptEnabled")
public class LogInActivity extends Activity {

    public WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        webView = findViewById(R.id.loginWebView);
        // Setting a plain WebViewClient keeps navigation inside this WebView instead of handing
        // links to a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);

        // Enabled before loadUrl so cookies set by the first response are kept.
        CookieManager.getInstance().setAcceptCookie(true);

        webView.loadUrl(getString(R.string.loginUrl));
    }
}
