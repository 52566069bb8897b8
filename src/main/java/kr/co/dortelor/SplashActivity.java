package kr.co.dortelor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import common.core.net.util.NetworkUtil;

import app.ui.listeners.ExitClickListener;
import app.ui.listeners.PostJsonTask;

@SuppressLint("CommitPrefEdits")
public class SplashActivity extends Activity {
	/* 스플래시 이미지 */
	public ImageView logoView;
	/* 버전체크 로직 */
	public String tokenUrl;
	public SharedPreferences prefs;
	public AlertDialog.Builder networkErrorDialog;

	/* 네트워크 단절 대응용 변수 */
	public boolean networkDialogShown = false;
	public SharedPreferences.Editor editor = null;
	/* version checking용 로직 */
	public String[] requestParams = new String[7];

	/**
	 * Returns null when the package is not found; callers store or send that value unchanged.
	 */
	static public String getAppVersionName(Context context) {
		String versionName = null;
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// 패키지 정보를 찾지 못하면 null 반환
		}
		return versionName;
	}

	/**
	 * 점으로 나눈 자리를 앞에서부터 숫자로 비교해 serverVer 가 더 높으면 true (1.10.0 > 1.9.9, 1.1 > 1.0.1).
	 * 서버 버전이 없거나(요청 실패) 숫자가 아니면 더 높은 것으로 보지 않는다.
	 */
	static public boolean isNewerVersion(String currentVer, String serverVer) {
		if (serverVer == null) return false;
		String[] current = currentVer.split("\\.");
		String[] server = serverVer.split("\\.");
		try {
			for (int n = 0; n < Math.max(current.length, server.length); n++) {
				int c = n < current.length ? Integer.parseInt(current[n]) : 0;
				int s = n < server.length ? Integer.parseInt(server[n]) : 0;
				if (c != s) return c < s;
			}
		} catch (NumberFormatException e) {
			// 숫자가 아닌 버전
		}
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		/* Android 21 이상 상단바 처리 */
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.setStatusBarColor(getResources().getColor(R.color.colorKhan));
			/* 상단바 아이콘 어둡게 표시 */
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}

		/* 스플래시 이미지 처리 */
		logoView = findViewById(R.id.khan_logo);
		AlphaAnimation animation = new AlphaAnimation(0f, 1f);
		animation.setDuration(500);
		logoView.setVisibility(View.VISIBLE);
		logoView.setAnimation(animation);

		/* Android 21 이상 상단바 처리 */
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.setStatusBarColor(getResources().getColor(R.color.colorKhan));
		}

		/* 시작과 동시에 push알림 설정 쉐어드 반영 */
		prefs = getSharedPreferences("pref", MODE_PRIVATE);
		editor = prefs.edit();
		// A missing pushYN defaults to "Y"; any value other than "" or "Y" becomes "N".
		if (prefs.getString("pushYN", "").equals("") || prefs.getString("pushYN", "").equals("Y")) {
			editor.putString("pushYN", "Y");
			editor.apply();
		} else {
			editor.putString("pushYN", "N");
			editor.apply();
		}

		editor.putString("currentVer", getAppVersionName(getApplicationContext()));
		editor.apply();

		networkErrorDialog = new AlertDialog.Builder(this)
				.setTitle("네트워크 연결 오류")
				.setMessage("네트워크에 접속할 수 없습니다. 네트워크 연결상태를 확인해 주세요.")
				.setPositiveButton("종료", new ExitClickListener(this));

		/* 네트워크 단절 대응 */
		if (!NetworkUtil.isWifiConnected(getApplicationContext()) && !NetworkUtil.isMobileConnected(getApplicationContext())) {
			if (!networkDialogShown) {
				networkDialogShown = true;
				networkErrorDialog.show();
			}
		} else {
			/* version checking용 로직 */
			tokenUrl = getString(R.string.tokenRegisterUrl);

			requestParams[0] = "verCheck";
			requestParams[1] = "khan";

			// 응답은 UI 스레드를 막지 않고 onPostExecute 에서 처리한다. 요청마다 파라미터 배열을 복사해
			// 아래 토큰 등록이 같은 배열을 덮어써도 이 요청에는 닿지 않는다.
			AsyncTask<String, Integer, String> response = new PostJsonTask(tokenUrl, requestParams.clone()) {
				@Override
				public void onPostExecute(String returnText) {
					// Versions are compared part by part as numbers (isNewerVersion). A failed
					// request (null) or a reply that is not a version counts as no newer version.
					if (isNewerVersion(prefs.getString("currentVer", ""), returnText)) {
						editor.putString("updateVer", returnText);
					} else {
						editor.putString("updateVer", prefs.getString("currentVer", ""));
					}

					editor.apply();

					// updateVerYN is "Y" exactly when the server version was the larger one;
					// SetupActivity reads this flag.
					if (!prefs.getString("updateVer", "").equals(prefs.getString("currentVer", ""))) {
						editor.putString("updateVerYN", "Y");
					} else {
						editor.putString("updateVerYN", "N");
					}

					editor.apply();
				}
			};
			response.execute();

			/* 버전체크 로직 끝 */
			if (prefs.getString("pushYN", "").equals("") || prefs.getString("pushYN", "").equals("Y")) {
				// The token is registered again on every launch when push is on and a regId is
				// stored; the reply is ignored.
				if (!prefs.getString("regId", "").equals("")) {
					// 토큰 등록 서버통신
					tokenUrl = getString(R.string.tokenRegisterUrl);

					requestParams[0] = "tokenRegister";
					requestParams[1] = "khan";
					requestParams[2] = prefs.getString("regId", "");
					requestParams[3] = getApplicationContext().getPackageName();
					requestParams[4] = SplashActivity.getAppVersionName(getApplicationContext());
					requestParams[5] = Integer.toString(Build.VERSION.SDK_INT);
					requestParams[6] = "Android";

					response = new PostJsonTask(tokenUrl, requestParams.clone());
					response.execute();
				}
			}

			// The splash screen closes itself after 2000 ms. This happens only on the online path;
			// offline, the dialog's exit button ends it instead.
			new Handler(Looper.getMainLooper()).postDelayed(this::finish, 2000);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}
}
