/*
 * Dialog button listener that clears the activity's errorDialogShown flag, then loads the main web
 * view again. It reloads the current URL when its scheme is http or https, and otherwise goes to
 * the home URL.
 */
package app.ui.listeners;

import android.content.DialogInterface;
import android.net.Uri;

import kr.co.dortelor.MainActivity;

public final class UrlReloadDialogListener implements DialogInterface.OnClickListener{
    public final MainActivity activity;
    public UrlReloadDialogListener(MainActivity a){ this.activity = a; }
    @Override
    public final void onClick(DialogInterface dialog, int which){
        activity.errorDialogShown = false;
        Uri u = Uri.parse(MainActivity.mainWebView.getUrl());
        // The scheme check is case-sensitive and reloads through loadUrl, not reload(); a page
        // such as about:blank or a data: URL falls back to homeUrl instead.
        if(u.getScheme().equals("http") || u.getScheme().equals("https")) MainActivity.mainWebView.loadUrl(MainActivity.mainWebView.getUrl());
        else MainActivity.mainWebView.loadUrl(MainActivity.homeUrl);
    }
}
