/*
 * The settings screen shows, when a network is available, the stored push flag, app versions and
 * login state, and routes every row tap through one click listener. Cookie, cache and push taps
 * store what to do in pendingAction and pendingPushYN, then open the shared confirm dialog through
 * showConfirmDialog. ONCLICK_DIALOG reads those fields when confirmBtn or cancelBtn is pressed and
 * performs or undoes the action. All state lives in the "pref" SharedPreferences. Push changes are
 * also posted to the token URL by PostJsonTask. The static loginText lets setLoginText update the
 * login label from outside this instance.
 */
package kr.co.dortelor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import common.core.net.util.NetworkUtil;

import app.ui.listeners.ConfirmClickListener;
import app.ui.listeners.ConfirmDialogs;
import app.ui.listeners.ConfirmDialogs.ConfirmDialogFragment;
import app.ui.listeners.PostJsonTask;

@SuppressLint({"NewApi", "StaticFieldLeak"})
public class SetupActivity extends Activity {
	// Layout
	public LinearLayout myInfoLayout, cacheLayout, cookieLayout, cacheBtnLayout, cookieBtnLayout;
	public Button backButton, updateButton;
	// Created only on the online path of onCreate, so it stays null after an offline start, as do
	// prefs, editor and the views.
	public ConfirmDialogFragment dialogFragment;
	public RelativeLayout updateBtnLayout;
	
	public TextView pushSetText, updateVersionText, currentVersionText;
	public CheckBox pushCheckBox;
	public SharedPreferences prefs;
	public SharedPreferences.Editor editor = null;
	// The slots hold the action name, "khan", regId, package name, version name, SDK level and
	// "Android". Each request gets a clone, so later writes here cannot change a task that is
	// already queued.
	public String[] requestParams = new String[7];
	public AlertDialog.Builder networkErrorDialog;
	
	// 네트워크 단절 대응용 변수
	public boolean networkDialogShown = false;
	// 로그인 상태 표시 텍스트
	static public TextView loginText;
	// 컨펌다이얼로그용 전역변수
	public String pendingAction;
	// Set to the opposite of the stored pushYN when the dialog opens: "Y" to turn alerts on, "N"
	// to turn them off.
	public String pendingPushYN;
	// The title and message carry markup (a font tag, <br/>) and are handed to ConfirmDialogs as
	// they are.
	public String dialogTitle;
	public String dialogMessage;

	// loginText is static, is assigned only in onCreate when the network is up and is cleared when
	// that screen is destroyed, so this throws if called before that, after an offline start or
	// after that screen is gone; an empty string shows the login prompt, anything else shows the
	// text followed by " >".
	static public void setLoginText(String _userText) {
		if (_userText.equals("")) {
			loginText.setText("로그인 하세요 >");
		} else {
			loginText.setText(String.format("%s >", _userText));
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setup);
	
		/* Android 21 이상 상단바 처리 */
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.setStatusBarColor(getResources().getColor(R.color.colorKhan));
			/* 상단바 아이콘 어둡게 표시 */
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}

		// The builder is kept in a field so the update and push taps can show the same error
		// dialog later.
		networkErrorDialog = new AlertDialog.Builder(this, R.style.AlertDialogTheme)
			.setTitle("네트워크 연결 오류")
			.setMessage("네트워크에 접속할 수 없습니다. 네트워크 연결상태를 확인해 주세요.")
			.setPositiveButton("확인", new ConfirmClickListener(this));

		// 네트워크 단절 대응
		if (!NetworkUtil.isWifiConnected(getApplicationContext()) && !NetworkUtil.isMobileConnected(getApplicationContext())) {
			// Offline, only the error dialog is shown. No listeners are attached and no
			// preferences are read.
			if (!networkDialogShown) {
				networkDialogShown = true;
				networkErrorDialog.show();
			}
		} else {
			dialogFragment = new ConfirmDialogFragment();
			
			// Layout
			pushSetText = findViewById(R.id.pushSetText);
			/* checkBox xml객체 초기화 */
			pushCheckBox = findViewById(R.id.pushSetChk);
			currentVersionText = findViewById(R.id.currentVersion);
			updateVersionText = findViewById(R.id.updateVersion);
			loginText = findViewById(R.id.loginTextView);
			
			backButton = findViewById(R.id.backBtn);

			myInfoLayout = findViewById(R.id.myInfoLayer);
			cacheLayout = findViewById(R.id.cacheLayer);
			cookieLayout = findViewById(R.id.cookieLayer);
			cookieBtnLayout = findViewById(R.id.cookieBtn);
			cacheBtnLayout = findViewById(R.id.cacheBtn);
		
			cookieBtnLayout.setOnClickListener(clickListener);
			cacheBtnLayout.setOnClickListener(clickListener);

			// Every row shares clickListener, which tells them apart by view id.
			backButton.setOnClickListener(clickListener);
			myInfoLayout.setOnClickListener(clickListener);
			cacheBtnLayout.setOnClickListener(clickListener);
			cookieBtnLayout.setOnClickListener(clickListener);
			cacheLayout.setOnClickListener(clickListener);
			cookieLayout.setOnClickListener(clickListener);
			pushSetText.setOnClickListener(clickListener);
			pushCheckBox.setOnClickListener(clickListener);
		
			/* 공유설정 불러와서 체크박스 처리 */
			prefs = getSharedPreferences("pref", MODE_PRIVATE);
			// The box is checked only when pushYN is exactly "Y". A missing key reads as "" and
			// leaves it unchecked.
			pushCheckBox.setChecked(prefs.getString("pushYN", "").equals("Y"));
		
			editor = prefs.edit();
			updateButton = findViewById(R.id.updateBtn);
			updateBtnLayout = findViewById(R.id.updateBtnLayer);

			// 쿠키에서 로그인 아이디 추출
			CookieManager cookieManager = CookieManager.getInstance();
			// The login id is taken from the first "=" split of any cookie pair containing
			// khan_uid; a later match overwrites an earlier one, and a pair with nothing after "="
			// gives no id.
			String cookie = cookieManager.getCookie("https://news.example/");
			String uId = null;
			if (cookie != null) {
				String[] cookiePairs = cookie.split(";");
				for (String cookiePair : cookiePairs) {
					if (cookiePair.contains("khan_uid")) {
						String[] keyValue = cookiePair.split("=");
						if (keyValue.length > 1) {
							uId = keyValue[1];
						}
					}
				}
			}

			// 로그인 연동처리
			if (uId != null) {
				// With a cookie id, loginOk becomes "Y". loginId is written only when the stored
				// value is empty, so an existing id is kept. For example, stored "a" and cookie
				// "b" leaves "a".
				setLoginText(uId);
				editor.putString("loginOk", "Y");
				editor.apply();

				if (prefs.getString("loginId", "").equals("")) {
					editor.putString("loginId", uId);
					editor.apply();
				}
			} else {
				// Without an id, loginOk is cleared. loginId survives only when simpleLogin is
				// "Y".
				setLoginText("");
				editor.putString("loginOk", "");
				editor.apply();

				if (!prefs.getString("simpleLogin", "").equals("Y")) {
					editor.putString("loginId", "");
					editor.apply();
				}
			}
		
			currentVersionText.setText(prefs.getString("currentVer", ""));
			updateVersionText.setText(prefs.getString("updateVer", ""));
		
			// The update image and listener are attached only when updateVerYN is "Y", which
			// SplashActivity's version check stores. Otherwise tapping that row does nothing.
			if (prefs.getString("updateVerYN", "").equals("Y")) {
				updateButton.setBackgroundResource(R.mipmap.btn_update);
				updateBtnLayout.setOnClickListener(clickListener);
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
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
		// The static is cleared only if it belongs to this instance, so a newer SetupActivity that
		// already set loginText keeps its view.
		if (loginText != null && loginText.getContext() == this) {
			loginText = null;
		}
	}
	
	@Override
	public void onRestart() {
		super.onRestart();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// The screen finishes on key-down with the slide animation, and the event still
				// goes on to super.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					this.finish();
					overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				}
				break;
			default:
				break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false reports touches on the activity itself as not consumed.
		return false;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);	
	}
	public Button.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.backBtn:
					finish();

					overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
					break;
				case R.id.myInfoLayer:
					// CLEAR_TOP reuses a LogInActivity already in the task and drops the
					// activities above it.
					Intent loginIntent = new Intent(getApplicationContext(), LogInActivity.class)
							.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(loginIntent);
					break;
				case R.id.cookieLayer:
				case R.id.cookieBtn:
					dialogTitle = "<font color='#000000'>쿠키삭제</font>";
					dialogMessage = "브라우저에 저장된 사용자 정보와 입력했던 텍스트 정보가 삭제됩니다.<br/>삭제하시겠습니까?";
					pendingAction = "cookie";
					showConfirmDialog(dialogTitle, dialogMessage);

					break;
				case R.id.cacheLayer:
				case R.id.cacheBtn:
					dialogTitle = "<font color='#000000'>캐쉬삭제</font>";
					dialogMessage = "저장된 콘텐츠와 데이터를 삭제해 용량을 확보합니다.<br/>삭제하시겠습니까?";
					pendingAction = "cache";
					showConfirmDialog(dialogTitle, dialogMessage);

					break;
				case R.id.updateBtnLayer:
					// 네트워크 단절 대응 : 오류 안내는 한 번만 표시
					if (!NetworkUtil.isWifiConnected(getApplicationContext()) && !NetworkUtil.isMobileConnected(getApplicationContext()) && !networkDialogShown) {
						networkDialogShown = true;
						networkErrorDialog.show();
					} else {
						// The market: URI asks the store app to open the listing for this package.
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=kr.co.dortelor"));
						startActivity(intent);
					}

					break;
				case R.id.pushSetText:
				case R.id.pushSetChk:
					// 네트워크 단절 대응 : 오류 안내는 한 번만 표시
					if (!NetworkUtil.isWifiConnected(getApplicationContext()) && !NetworkUtil.isMobileConnected(getApplicationContext()) && !networkDialogShown) {
						networkDialogShown = true;
						networkErrorDialog.show();
					} else {
						dialogTitle = "<font color='#000000'>뉴스 속보 알림</font>";
						
						// The source of the tap is recorded because ONCLICK_DIALOG treats it
						// differently: the text syncs the box on confirm, while the checkbox is
						// reverted on cancel.
						if (v.getId() == R.id.pushSetText) {
							pendingAction = "pushSetText";
						} else {
							pendingAction = "push";
						}
						
						// The target is always the opposite of the stored value. For example,
						// stored "Y" gives the "turn off" message and pendingPushYN "N".
						if (prefs.getString("pushYN", "").equals("Y")) {
							dialogMessage = "뉴스 속보 알림 설정을 해제하시겠습니까?";
							pendingPushYN = "N";
						} else {
							dialogMessage = "뉴스 속보 알림 설정을 설정하시겠습니까?";
							pendingPushYN = "Y";
						}
							
						showConfirmDialog(dialogTitle, dialogMessage);
					}
					break;
			}
		}
	};
	/* setup화면용 다이얼로그 클릭 리스너 처리 */
	public void ONCLICK_DIALOG(View view) {
		switch (view.getId()) {
			case R.id.confirmBtn:
				switch (pendingAction) {
					case "cookie":
						/* 쿠키 삭제 시 로그인 처리 */
						CookieManager cookieManager = CookieManager.getInstance();
						// All WebView cookies are removed and the login fields cleared. commit
						// writes synchronously, so the preferences are stored before the web views
						// below reload.
						cookieManager.setAcceptCookie(true);
						cookieManager.removeAllCookie();

						setLoginText("");

						editor.putString("loginOk", "");

						if (!prefs.getString("simpleLogin", "").equals("Y")) {
							editor.putString("loginId", "");
						}

						editor.commit();

						// These are static views owned by other activities. SubActivity's view is
						// reloaded only while SubActivity.isRunning is true.
						MainActivity.mainWebView.reload();

						if (SubActivity.isRunning) {
							SubActivity.webView.reload();
						}

						break;
					case "cache":
						MainActivity.clearWebCache();
						break;
					case "push":
					case "pushSetText":
						String option = pendingAction;
						String yn = pendingPushYN;
						/* 쉐어드에 push 설정 저장 */
						if (option.equals("push") || option.equals("pushSetText")) {
							editor = prefs.edit();
							// pushYN is saved before the request is sent. The reply handler
							// rewrites the same value only when the server returns "OK".
							editor.putString("pushYN", yn);
							editor.apply();

							if (yn.equals("Y")) {
								// 알림 설정 서버통신
								String tokenUrl;
								tokenUrl = getString(R.string.tokenRegisterUrl);

								prefs = getSharedPreferences("pref", MODE_PRIVATE);
								editor = prefs.edit();

								// For example: {"tokenRegister", "khan", regId, package name,
								// version name, "33", "Android"}. regId is "" when none is stored.
								requestParams[0] = "tokenRegister";
								requestParams[1] = "khan";
								requestParams[2] = prefs.getString("regId", "");
								requestParams[3] = getApplicationContext().getPackageName();
								requestParams[4] = SplashActivity.getAppVersionName(getApplicationContext());
								requestParams[5] = Integer.toString(Build.VERSION.SDK_INT);
								requestParams[6] = "Android";

								// The reply is handled in onPostExecute, so the UI thread does not wait
								// for the POST; a failed request (null) stores nothing.
								AsyncTask<String, Integer, String> response = new PostJsonTask(tokenUrl, requestParams.clone()) {
									@Override
									public void onPostExecute(String result) {
										if("OK".equals(result)) {
											prefs = getSharedPreferences("pref", MODE_PRIVATE);
											editor = prefs.edit();
											editor.putString("pushYN", "Y");
											editor.apply();
										}
									}
								};
								response.execute();

								/* 체크박스 처리 */
								pushCheckBox.setChecked(true);
							} else {
								// 알림 해제 통신처리
								String tokenUrl;
								tokenUrl = getString(R.string.tokenRegisterUrl);

								requestParams[0] = "tokenUnregister";
								requestParams[1] = "khan";

								prefs = getSharedPreferences("pref", MODE_PRIVATE);
								editor = prefs.edit();

								// Boolean.parseBoolean returns true only for "true" in any case,
								// so this branch runs for every other stored regId, including "".
								if (!Boolean.parseBoolean(prefs.getString("regId", ""))){
									requestParams[2] = prefs.getString("regId", "");
									requestParams[3] = getApplicationContext().getPackageName();
									requestParams[4] = SplashActivity.getAppVersionName(getApplicationContext());
									requestParams[5] = Integer.toString(Build.VERSION.SDK_INT);
									requestParams[6] = "Android";

									AsyncTask<String, Integer, String> response = new PostJsonTask(tokenUrl, requestParams.clone()) {
										@Override
										public void onPostExecute(String result) {
											if("OK".equals(result)) {
												prefs = getSharedPreferences("pref", MODE_PRIVATE);
												editor = prefs.edit();
												editor.putString("pushYN", "N");
												editor.apply();
											}
										}
									};
									response.execute();
								}

								/* 체크박스 처리 */
								pushCheckBox.setChecked(false);
							}
							
							// For the text row, the box follows the chosen value: "Y" checks it
							// and "N" clears it.
							if (option.equals("pushSetText")) {
								pushCheckBox.setChecked(!(yn.equals("N")));
							}
						}

						break;
				}
				// The dialog is dismissed only after the chosen action has run.
				dialogFragment.dismiss();

				break;
			case R.id.cancelBtn:
				// Only a checkbox tap has already toggled the box, so cancel puts it back. For
				// example, stored "Y" and a tap on the box unchecks it and sets pendingPushYN to
				// "N"; cancel then sets checked to !("N".equals("Y")), which is true.
				if (pendingAction.equals("push")) {
					pushCheckBox.setChecked(!(pendingPushYN.equals("Y")));
				}
				// Any other pendingAction, including "pushSetText", leaves the views as they are
				// on cancel.
				dialogFragment.dismiss();
				break;
		}
	}

	public void showConfirmDialog(String title, String message) {
		// The title and message pass through static fields on ConfirmDialogs, so they must be set
		// before show creates the dialog content.
		ConfirmDialogs.title = title;
		ConfirmDialogs.message = message;
		dialogFragment.show(getFragmentManager(), "MYTAG");
	}
}
