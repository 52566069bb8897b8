/*
 * Dialog button listener that tells the held WebView SSL error handler to proceed with loading,
 * whichever button index it receives.
 */
package app.ui.listeners;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

public final class SslProceedListener implements DialogInterface.OnClickListener {
    public final android.webkit.SslErrorHandler handler;
    public SslProceedListener(SslErrorHandler h){ this.handler = h; }
    @Override public final void onClick(DialogInterface d, int which){ handler.proceed(); }
}
