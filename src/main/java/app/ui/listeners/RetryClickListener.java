/*
 * Retry button for EtcActivity: clears dialogShown so a later error can raise the dialog again,
 * then reloads the shared static EtcActivity.webView.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import kr.co.dortelor.EtcActivity;

public final class RetryClickListener implements DialogInterface.OnClickListener {
    public final EtcActivity activity;
    public RetryClickListener(EtcActivity a){ this.activity = a; }
    @Override
    public final void onClick(DialogInterface dialog, int which){
        activity.dialogShown = false;
        EtcActivity.webView.reload();
    }
}
