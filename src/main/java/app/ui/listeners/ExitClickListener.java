/*
 * Dialog button handler that finishes the activity it was built with, whichever button was
 * pressed.
 */
package app.ui.listeners;

import android.app.Activity;
import android.content.DialogInterface;

public final class ExitClickListener implements DialogInterface.OnClickListener {
    public final Activity activity;
    public ExitClickListener(Activity a){ this.activity = a; }
    @Override public final void onClick(DialogInterface dialog, int which){ activity.finish(); }
}
