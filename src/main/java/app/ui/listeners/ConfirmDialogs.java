/*
 * Supplies a dialog fragment that inflates dialog_confirm and fills its title and message views
 * from two static strings rendered as HTML.
 */
package app.ui.listeners;

import android.app.DialogFragment;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import kr.co.dortelor.R;

/**
 * SetupActivity 확인 다이얼로그: 제목과 내용(HTML)은 show 전에 정적 변수로 넘긴다.
 * 버튼(confirmBtn, cancelBtn)은 레이아웃의 onClick 으로 SetupActivity.ONCLICK_DIALOG 를 부른다.
 */
public final class ConfirmDialogs {
    /**
     * Shared by every ConfirmDialogFragment and read only when the view is created, so a value set
     * later shows only if the view is built again.
     */
    public static String title, message;

    public static class ConfirmDialogFragment extends DialogFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.dialog_confirm, container, false);
            ((TextView) view.findViewById(R.id.dialogTitle)).setText(Html.fromHtml(title));
            ((TextView) view.findViewById(R.id.dialogMessage)).setText(Html.fromHtml(message));
            return view;
        }
    }
}
