/*
 * Touch handler that hides the blur background and the more-menu layer. It then puts the
 * pass-through listener back on the main web view, so later touches go to the page as usual.
 */
package app.ui.listeners;

import android.view.MotionEvent;
import android.view.View;

import kr.co.dortelor.MainActivity;

public final class HideOverlayTouchListener implements View.OnTouchListener{
    public final MainActivity activity;
    public HideOverlayTouchListener(MainActivity a){ this.activity = a; }
    @Override public final boolean onTouch(View v, MotionEvent e){
        MainActivity a = activity;
        a.backgroundBlur.setVisibility(View.GONE);
        a.moreLayer.setVisibility(View.GONE);
        MainActivity.mainWebView.setOnTouchListener(PassThroughTouchListener.INSTANCE);
        // Returning true consumes this touch, so the tap that closes the overlay is not also
        // handled by the view underneath.
        return true;
    }
}
