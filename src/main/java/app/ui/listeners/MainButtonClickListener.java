/*
 * Click handler shared by the main screen's buttons, dispatching on the clicked view's id. Most
 * branches either start another activity or drive the static main web view in place. It reads and
 * writes state on the activity: page title, preferences, the reused extras bundle and the more
 * layer. Every branch that calls toggleMoreMenu passes 0, except moreBtn, which passes 1.
 */
package app.ui.listeners;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import kr.co.dortelor.MainActivity;
import kr.co.dortelor.R;
import kr.co.dortelor.SetupActivity;
import kr.co.dortelor.SubActivity;

public final class MainButtonClickListener implements View.OnClickListener{
    public final MainActivity activity;
    public MainButtonClickListener(MainActivity a){ this.activity = a; }

    @Override
    public final void onClick(View view) {
        MainActivity a = activity;
        // Ids not listed fall through and nothing happens; pushListBtn and pushListBtnLayer share
        // one branch.
        switch(view.getId()) {
            case R.id.shareBtn:
                Uri pageUri = Uri.parse(MainActivity.mainWebView.getUrl());
                String intentText = a.pageTitle + "  " + pageUri;

                Intent sendIntent = new Intent()
                        .setAction(Intent.ACTION_SEND)
                        .setType("text/plain")
                        .putExtra(Intent.EXTRA_SUBJECT, "[예제일보]")
                        .putExtra(Intent.EXTRA_TEXT, intentText);
                // Wrapping the send intent in a chooser makes the system ask which app to share
                // with instead of using a default.
                Intent openInChooser = Intent.createChooser(sendIntent, "페이지 공유");
                a.startActivity(openInChooser);
                a.toggleMoreMenu(0);
                break;
            case R.id.settingBtn:
                a.toggleMoreMenu(0);
                Intent setupIntent = new Intent(a, SetupActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                a.startActivity(setupIntent);
                a.overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
                break;
            case R.id.moreBtn:
                a.toggleMoreMenu(1);
                break;
            case R.id.pushListBtn:
            case R.id.pushListBtnLayer:
                a.toggleMoreMenu(0);
                // 알림 아이콘 표시 끄기
                a.prefsEditor = a.prefs.edit();
                a.prefsEditor.putString("notiImg", "N");
                a.prefsEditor.apply();
                a.updatePushIcon();

                // The extras bundle is a field reused across clicks, so TARGET_URL is overwritten
                // here each time before it is copied into the intent.
                a.extras.putString("TARGET_URL", MainActivity.newsflashUrl);

                Intent intentOpen = new Intent(a.getApplicationContext(), SubActivity.class);
                intentOpen.putExtras(a.extras);
                a.startActivity(intentOpen);
                a.overridePendingTransition(R.anim.fadeout, R.anim.fadein);
                break;
            case R.id.goPrevBtnLayer:
                a.onBackPressed();
                break;
            case R.id.goNextBtnLayer:
                // While the more layer is open, the next button only closes it and does not
                // navigate.
                if(a.moreLayer.getVisibility() == View.VISIBLE) {
                    a.toggleMoreMenu(0);
                    break;
                }
                // Forward navigation takes its target from SubActivity's static targetUrl; when
                // that is null the click does nothing.
                if(SubActivity.targetUrl != null) {
                    a.extras.putString("TARGET_URL", SubActivity.targetUrl);

                    Intent intentNext = new Intent(a.getApplicationContext(), SubActivity.class);
                    intentNext.putExtras(a.extras);
                    a.startActivity(intentNext);
                    a.overridePendingTransition(R.anim.fadeout, R.anim.fadein);
                }
                break;
            case R.id.goHomeBtn:
                // These last buttons act on the existing main web view and open no new activity.
                MainActivity.mainWebView.loadUrl(MainActivity.homeUrl);
                break;
            case R.id.goRefreshBtn:
                MainActivity.mainWebView.reload();
                break;
            case R.id.bookmarkBtn:
                MainActivity.mainWebView.loadUrl(MainActivity.bookmarkUrl);
                break;
            case R.id.myReplyBtn:
                MainActivity.mainWebView.loadUrl(MainActivity.replyUrl);
                break;
            case R.id.recentBtn:
                MainActivity.mainWebView.loadUrl(MainActivity.recentUrl);
                break;
        }
    }
}
