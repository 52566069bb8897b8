package app.ui.listeners;

import android.view.MotionEvent;
import android.view.View;

// 더보기 메뉴가 열린 동안 웹뷰가 터치를 받지 않게 한다
public final class ShowMenuTouchListener implements View.OnTouchListener{
    /**
     * There is no state, so one shared instance serves every view.
     */
    public static final ShowMenuTouchListener INSTANCE = new ShowMenuTouchListener();
    @Override public final boolean onTouch(View v, MotionEvent e){ return true; }
}
