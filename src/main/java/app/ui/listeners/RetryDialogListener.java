/*
 * Retry button for SubActivity: resets errorDialogShown so the error dialog can appear again, then
 * reloads the static SubActivity.webView.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import kr.co.dortelor.SubActivity;

public final class RetryDialogListener implements DialogInterface.OnClickListener {
    public final SubActivity activity;
    public RetryDialogListener(SubActivity a){ this.activity = a; }
    @Override
    public final void onClick(DialogInterface dialog, int which){
        activity.errorDialogShown = false;
        SubActivity.webView.reload();
    }
}
