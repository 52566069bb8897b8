/*
 * Stateless touch listener used through its single shared instance; returning false leaves every
 * touch unconsumed, so the view's normal handling runs.
 */
package app.ui.listeners;

import android.view.MotionEvent;
import android.view.View;

public final class PassThroughTouchListener implements View.OnTouchListener{
    public static final PassThroughTouchListener INSTANCE = new PassThroughTouchListener();
    @Override public final boolean onTouch(View v, MotionEvent e){ return false; }
}
