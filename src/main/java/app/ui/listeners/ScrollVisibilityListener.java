/*
 * Scroll listener that hides the toolbar layer while content scrolls down and shows it when
 * content scrolls up.
 */
package app.ui.listeners;

import android.view.View;

import kr.co.dortelor.MainActivity;

public final class ScrollVisibilityListener implements View.OnScrollChangeListener {
    public final MainActivity activity;
    public ScrollVisibilityListener(MainActivity a){ this.activity = a; }
    @Override
    public final void onScrollChange(View v, int sX, int sY, int osX, int osY){
        MainActivity a = activity;
        // For example, a move from osY 100 to sY 140 hides it. When only the horizontal offset
        // changes, the vertical values are equal and nothing changes.
        if(sY > osY) a.toolBarLayer.setVisibility(View.GONE);
        else if(sY < osY) a.toolBarLayer.setVisibility(View.VISIBLE);
    }
}
