/*
 * Button handler for SetupActivity dialogs; whichever button is pressed, it does nothing but
 * dismiss the dialog it came from.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import kr.co.dortelor.SetupActivity;

// 오류 안내만 닫고 화면은 그대로 둔다
public final class ConfirmClickListener implements DialogInterface.OnClickListener {
    public final SetupActivity activity;
    public ConfirmClickListener(SetupActivity a){ this.activity = a; }
    @Override public final void onClick(DialogInterface dialog, int which){ dialog.dismiss(); }
}
