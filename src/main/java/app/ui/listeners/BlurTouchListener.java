/*
 * Closes the SubActivity menu on any touch by calling setMenuState(0), and returns true so the
 * touch is consumed.
 */
package app.ui.listeners;

import android.view.MotionEvent;
import android.view.View;

import kr.co.dortelor.SubActivity;

public final class BlurTouchListener implements View.OnTouchListener{
    public final SubActivity activity;
    public BlurTouchListener(SubActivity a){ this.activity = a; }
    @Override public final boolean onTouch(View v, MotionEvent e){
        activity.setMenuState(0);
        return true;
    }
}
