/*
 * Closes the EtcActivity on click, then swaps its exit transition for the anim_in and anim_out
 * pair, which takes effect only when called right after finish().
 */
package app.ui.listeners;

import android.view.View;

import kr.co.dortelor.EtcActivity;
import kr.co.dortelor.R;

public final class CloseClickListener implements View.OnClickListener{
    public final EtcActivity activity;
    public CloseClickListener(EtcActivity a){ this.activity = a; }
    @Override
    public final void onClick(View v){
        activity.finish();
        activity.overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
    }
}
