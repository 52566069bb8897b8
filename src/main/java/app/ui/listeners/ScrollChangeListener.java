/*
 * Hides SubActivity's toolbar layer when the vertical offset grows (scrolling down) and shows it
 * when the offset shrinks; equal offsets, as in a sideways scroll, change nothing.
 */
package app.ui.listeners;

import android.view.View;

import kr.co.dortelor.SubActivity;

public final class ScrollChangeListener implements View.OnScrollChangeListener {
    public final SubActivity activity;
    public ScrollChangeListener(SubActivity a){ this.activity = a; }
    @Override
    public final void onScrollChange(View v, int sX, int sY, int osX, int osY){
        SubActivity a = activity;
        if(sY > osY) a.toolBarLayer.setVisibility(View.GONE);
        else if(sY < osY) a.toolBarLayer.setVisibility(View.VISIBLE);
    }
}
