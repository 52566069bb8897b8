/*
 * Turns incoming push data messages into notifications and registers refreshed push tokens with a
 * server. g acts only when the stored pushYN preference is "Y" and the message's data map is
 * non-empty. It skips a msg_id equal to the last one stored, then records the new ID and a
 * timestamp in the "pref" file. It builds a notification whose tap opens MainActivity with a
 * TARGET_URL extra, first waiting on the calling thread for msg_img when one is given. i posts the
 * new token with app and device details and stores it as regId only after an "OK" reply, sharing
 * the prefs and prefsEditor fields with g.
 */
package kr.co.dortelor;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import b.d.c.e_2;
import b.d.c.f;
import b.d.c.g;

import c.b.a.c_2;
import c.b.a.j;
import c.b.a.k;
import c.b.a.u.i;
import c.c.b.u.e0;

import com.google.firebase.messaging.FirebaseMessagingService;

import app.ui.listeners.PostJsonTask;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

@SuppressLint({"UnspecifiedImmutableFlag", "QueryPermissionsNeeded"})
public class MyFireBaseMessagingService extends FirebaseMessagingService {

    // Parsed from msg_img each time an image message arrives, so it holds only the most recent
    // image address.
    public Uri imageUri;
    // Unset until g or i first loads the "pref" file; both reload it before use.
    public SharedPreferences prefs;
    // Null until g records a new msg_id or i gets an "OK" reply; every put through it is followed
    // by apply.
    public SharedPreferences.Editor prefsEditor = null;
    // Fixed to seven slots that i overwrites in the same order on every call, so the positions,
    // not names, carry meaning to PostJsonTask.
    public String[] requestParams = new String[7];
    // Holds the last pushYN value read by g; a missing preference falls back to the default, which
    // is not "Y", so nothing is shown.
    public String pushSetting;

    /*
     * Push설정(pushYN)이 Y이고 데이터가 있는 메시지만 알림으로 만든다.
     * 같은 msg_id의 메시지는 다시 알리지 않는다.
     */
    @Override
    public void g(e0 remoteMessage) {
        prefs = getSharedPreferences("pref", MODE_PRIVATE);

        // 푸시 설정을 받아온다.
        pushSetting = prefs.getString("pushYN","");
        if(pushSetting!=null){
            // A message with an empty data map is dropped even when push is enabled, as is every
            // message when pushYN is anything other than exactly "Y".
            if(pushSetting.equals("Y")&&remoteMessage.c().size()>0){

                Map<String,String> map = remoteMessage.c();

                String msg = map.get("msg");
                String msg_body = map.get("msg_body");
                String msg_url = map.get("msg_url");

                // Stays 0 when msg_id is absent, so all such messages share notification ID and
                // request code 0 and replace each other; a non-numeric msg_id makes parseInt throw
                // NumberFormatException before anything is stored.
                int msg_id = 0;
                if( map.get("msg_id") != null ){
                    msg_id = Integer.parseInt(map.get("msg_id"));
                }

                String msg_img = map.get("msg_img");

                String noti_id = prefs.getString("khanNotiId","");
                // Compares raw strings, so "17" after "17" is skipped, but "017" after "17" is
                // shown even though both parse to 17.
                if(noti_id == null || !noti_id.equals(map.get("msg_id"))){

                        // These writes happen before the notification is built, so if a later step
                        // throws, this msg_id is still recorded and a redelivery of it is skipped.
                        prefsEditor = prefs.edit();
                        prefsEditor.putString("khanNotiId", map.get("msg_id"));
                        prefsEditor.apply();

                        // Each put is applied separately on the same editor; notiImg is set to "Y"
                        // for text and image messages alike, and notiTime stores epoch
                        // milliseconds as a decimal string.
                        prefsEditor.putString("notiImg", "Y");
                        prefsEditor.apply();

                        prefsEditor.putString("notiTime", String.valueOf(System.currentTimeMillis()));
                        prefsEditor.apply();

                        prefs = getSharedPreferences("pref", MODE_PRIVATE);
                        String pushPopYN = prefs.getString("pushPopYN","");
                        // The channel and the builder must use this same ID, since on Android 8.0
                        // and later a notification posted to a channel that does not exist is not
                        // shown.
                        final String NOTIFICATION_CHANNEL_ID = getString(R.string.default_notification_channel_id);

                        // v8.0오레오지원안드로이드버전용--------------------------------------
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            final String NOTIFICATION_CHANNEL_ID_NAME = getString(R.string.default_notification_channel_name);
                            final String NOTIFICATION_CHANNEL_ID_DESCRIPTION = getString(R.string.default_notification_channel_description);
                            final int NOTIFICATION_CHANNEL_ID_IMPORTANCE = NotificationManager.IMPORTANCE_HIGH;

                            // Recreating an existing channel ID does not override importance or
                            // other settings the user has already changed for it.
                            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_ID_NAME, NOTIFICATION_CHANNEL_ID_IMPORTANCE);
                            channel.setDescription(NOTIFICATION_CHANNEL_ID_DESCRIPTION);
                            channel.setShowBadge(true);   // 설정 - 앱 알림 - 방송국 페이지에 있는 점설정 활성화
                            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC); // 잠금 화면에서도 알림 내용을 표시

                            NotificationManager notificationManager = getSystemService(NotificationManager.class);
                            notificationManager.createNotificationChannel(channel);
                        }

                        // Launcher bitmap used as the large image in the text-only branch and as
                        // bigPictureStyle.f in the image branch.
                        Bitmap bm = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher);

                        // 트위터, 페이스북, 카카오톡 공유용 인텐트
                        Intent msgTwitterIntent = new Intent(Intent.ACTION_SEND);
                        msgTwitterIntent.setType("text/plain");
                        // Share text is "msg_body - msg_url"; with body "A" and URL "B" it reads
                        // "A - B", and a missing part appears as "null".
                        String msgTwitterText = msg_body + " - " + msg_url;
                        msgTwitterIntent.putExtra(Intent.EXTRA_SUBJECT, msg);
                        msgTwitterIntent.putExtra(Intent.EXTRA_TEXT, msgTwitterText);

                        Intent msgFaceBookIntent = new Intent(Intent.ACTION_SEND);
                        msgFaceBookIntent.setType("text/plain");
                        String msgFaceBookText = msg_body + " - " + msg_url;
                        msgFaceBookIntent.putExtra(Intent.EXTRA_SUBJECT, msg);
                        msgFaceBookIntent.putExtra(Intent.EXTRA_TEXT, msgFaceBookText);

                        Intent msgKakaoIntent = new Intent(Intent.ACTION_SEND);
                        msgKakaoIntent.setType("text/plain");
                        String msgKakaoText = msg_body + " - " + msg_url;
                        msgKakaoIntent.putExtra(Intent.EXTRA_SUBJECT, msg);
                        msgKakaoIntent.putExtra(Intent.EXTRA_TEXT, msgKakaoText);

                        final PackageManager pm = getPackageManager();
                        // Each loop below keeps the first resolved activity whose package name
                        // starts with its prefix and pins that intent to it explicitly.
                        final List<ResolveInfo> twitterActivityList = pm.queryIntentActivities(msgTwitterIntent, 0);
                        final List<ResolveInfo> faceBookActivityList = pm.queryIntentActivities(msgFaceBookIntent, 0);
                        final List<ResolveInfo> kakaoActivityList = pm.queryIntentActivities(msgKakaoIntent, 0);
                        boolean isTwitterActivity = false;
                        boolean isFaceBookActivity = false;
                        boolean isKakaoActivity = false;

                        for (ResolveInfo app : twitterActivityList) {
                            if ((app.activityInfo.packageName).startsWith("com.twitter.android")) {
                                final ActivityInfo mactivityInfo = app.activityInfo;
                                final ComponentName mcomponentName = new ComponentName(mactivityInfo.applicationInfo.packageName, mactivityInfo.name);
                                isTwitterActivity = true;
                                msgTwitterIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                                msgTwitterIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                                msgTwitterIntent.setComponent(mcomponentName);
                                msgTwitterIntent.setPackage(app.activityInfo.packageName);
                                break;
                            }
                        }

                        for (ResolveInfo app : faceBookActivityList) {
                            if ((app.activityInfo.packageName).startsWith("com.facebook.katana")) {
                                final ActivityInfo mactivityInfo = app.activityInfo;
                                final ComponentName mcomponentName = new ComponentName(mactivityInfo.applicationInfo.packageName, mactivityInfo.name);
                                isFaceBookActivity = true;
                                msgFaceBookIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                                msgFaceBookIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                                msgFaceBookIntent.setComponent(mcomponentName);
                                msgFaceBookIntent.setPackage(app.activityInfo.packageName);
                                break;
                            }
                        }

                        for (ResolveInfo app : kakaoActivityList) {
                            if ((app.activityInfo.packageName).startsWith("com.kakao.talk")) {
                                final ActivityInfo mactivityInfo = app.activityInfo;
                                final ComponentName mcomponentName = new ComponentName(mactivityInfo.applicationInfo.packageName, mactivityInfo.name);
                                isKakaoActivity = true;
                                msgKakaoIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                                msgKakaoIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                                msgKakaoIntent.setComponent(mcomponentName);
                                msgKakaoIntent.setPackage(app.activityInfo.packageName);
                                break;
                            }
                        }
                        // When no matching app was found, the share intent is replaced by an
                        // ACTION_VIEW intent; msg, msg_body and msg_url are concatenated into the
                        // query string as is.
                        if (!isTwitterActivity) {
                            final String urlString = "https://twitter.com/share?text=" + msg + " - " + msg_body + "&url=" + msg_url;
                            Uri uri = Uri.parse(urlString);
                            msgTwitterIntent = new Intent(Intent.ACTION_VIEW, uri);
                        }

                        if (!isFaceBookActivity) {
                            final String urlString = "https://www.facebook.com/sharer/sharer.php?u=";
                            final String urlString2 = urlString + msg_url;
                            Uri uri = Uri.parse(urlString2);
                            msgFaceBookIntent = new Intent(Intent.ACTION_VIEW, uri);
                        }

                        // Without the messaging app installed, the intent points at its store
                        // listing instead.
                        if (!isKakaoActivity) {
                            String url = null;
                            try {
                                url = "market://details?id=com.kakao.talk";
                            } catch (ActivityNotFoundException anfe) {
                            }
                            Uri uri = Uri.parse(url);
                            msgKakaoIntent = new Intent(Intent.ACTION_VIEW, uri);
                        }

                        // 상태바 메시지 알림시 intent 설정
                        Intent intent = new Intent(this, MainActivity.class);
                        // A missing or empty msg_url opens MainActivity.newsflashUrl instead.
                        if(msg_url == null || msg_url.equals("")){
                            intent.putExtra("TARGET_URL", MainActivity.newsflashUrl);   // 데이터도 같이 전달
                        }else{
                            intent.putExtra("TARGET_URL", msg_url);   // 데이터도 같이 전달
                        }
                        // NEW_TASK is required to start an activity from a service context, and
                        // CLEAR_TASK drops any existing task so MainActivity starts fresh with the
                        // new TARGET_URL.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                        // msg_id doubles as the request code, so with FLAG_UPDATE_CURRENT two
                        // messages sharing an ID reuse one PendingIntent whose TARGET_URL becomes
                        // that of the newer message.
                        PendingIntent contentIntent = PendingIntent.getActivity(this, msg_id/* Request code */, intent,
                                PendingIntent.FLAG_UPDATE_CURRENT);

                        // Built on the same channel ID as above; msg and msg_body each pass
                        // through g.b before being stored, and getNotificationIcon supplies both
                        // s.icon and r.
                        final g nBuilder = new g(this, NOTIFICATION_CHANNEL_ID);
                        nBuilder.s.icon = getNotificationIcon();
                        nBuilder.s.tickerText = g.b(msg);
                        nBuilder.s.when = System.currentTimeMillis();
                        nBuilder.d = g.b(msg);
                        nBuilder.e = g.b(msg_body);
                        nBuilder.f = contentIntent;
                        nBuilder.h = 0;
                        nBuilder.r = getNotificationIcon();
                        nBuilder.c(true);

                        // 알림 큰이미지 & 펼쳐보기 세팅
                        if (msg_img == null || msg_img.equals("")) {
                            f bigTextStyle = new f();
                            bigTextStyle.b = g.b(msg);
                            bigTextStyle.e = g.b(msg_body);
                            nBuilder.d(bm);
                            nBuilder.e(bigTextStyle);
                        } else {

                            e_2 bigPictureStyle = new e_2();
                            bigPictureStyle.b = g.b(msg);
                            bigPictureStyle.c = g.b(msg_body);
                            bigPictureStyle.d = true;
                            bigPictureStyle.f = bm;
                            bigPictureStyle.g = true;

                            // Uri.parse does not validate its input, so a malformed msg_img only
                            // surfaces when the load runs.
                            imageUri = Uri.parse(msg_img);

                            // 이미지 로드 처리------------
                            k fileRequestManager = c_2.d(getApplicationContext());

                            j<Bitmap> asyncRequest = new j<>(fileRequestManager.k, fileRequestManager, Bitmap.class, fileRequestManager.l);
                            asyncRequest.a(k.j_2);
                            asyncRequest.q = imageUri;
                            asyncRequest.r = true;

                            c.b.a.s.c_2<Bitmap> asyncTarget = new c.b.a.s.c_2<>(asyncRequest.n.b, 512, 256);

                            // 백그라운드 스레드에서는 메인 스레드로 넘겨서 요청한다.
                            if (i.g()) {
                                asyncRequest.n.b.post(new c.b.a.i(asyncRequest, asyncTarget));
                            } else {
                                asyncRequest.c(asyncTarget, asyncTarget);
                            }

                            // get blocks the thread running g until the load completes, so image
                            // messages delay the notification by the download time.
                            try {
                                // 이미지 로드가 끝날 때까지 대기
                                final Bitmap b = asyncTarget.get();
                                nBuilder.d(b);
                                bigPictureStyle.e = b;
                                //Setting big picture
                            } catch (ExecutionException e1) {
                                e1.printStackTrace();
                            } catch (InterruptedException e1) {
                                e1.printStackTrace();
                            }

                            nBuilder.e(bigPictureStyle);
                        }

                        // Sound and vibration defaults plus PRIORITY_MAX govern below Android 8.0;
                        // from 8.0 the channel's importance decides instead.
                        nBuilder.s.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;

                        nBuilder.i = Notification.PRIORITY_MAX;

                        // Every notification shares group key "msg", so they are grouped together
                        // rather than by msg_id.
                        final String GROUP_KEY_MESSAGES = "msg";
                        nBuilder.m = GROUP_KEY_MESSAGES;
                        nBuilder.p = 0;

                        final b.d.c.k notificationManagerCompat = new b.d.c.k(this);
                        final String package_nm = getPackageName();
                        Notification notice = nBuilder.a();
                        // The extras of the built Notification decide the path: the side channel
                        // when its flag is true, otherwise a direct notify with a null tag and
                        // msg_id.
                        Bundle extras = b.d.a_2.R(notice);//보조채널요청변수
                        if (extras != null && extras.getBoolean("android.support.useSideChannel")) {
                            // The request carries the package name, msg_id, a null tag and the
                            // notification, matching the values a direct notify would use.
                            b.d.c.k.a_2 request = new b.d.c.k.a_2(package_nm, msg_id, null, notice);
                            // The shared b.d.c.k.e instance is created lazily under the lock on
                            // b.d.c.k.d, so concurrent callers create only one and all queue
                            // through it.
                            synchronized (b.d.c.k.d) {
                                if(b.d.c.k.e == null){
                                    b.d.c.k.e = new b.d.c.k.c_2(getApplicationContext());
                                }
                                b.d.c.k.e.c_4.obtainMessage(0,request).sendToTarget();
                            }
                            // After queuing, any directly posted notification with the same null
                            // tag and msg_id is cancelled so the two paths do not both display it.
                            notificationManagerCompat.g.cancel(null, msg_id);
                        } else {
                            notificationManagerCompat.g.notify(null, msg_id, notice);
                        }
                }

            }

        }
    }

    // Empty override, so nothing is done when this callback runs.
    @Override
    public void f() { }

    @Override
    public void i(String s) {

        // The target URL comes from a string resource, so changing the endpoint needs no code
        // change here.
        String tokenRegisterUrl = getString(R.string.tokenRegisterUrl);

        // Slot order: action name, fixed "khan", the token s, package name, app version name, SDK
        // level as a string, then platform name; for example, SDK 33 becomes "33".
        this.requestParams[0] = "tokenRegister"; this.requestParams[1] = "khan"; this.requestParams[2] = s;
        this.requestParams[3] = getApplicationContext().getPackageName();
        this.requestParams[4] = SplashActivity.getAppVersionName(getApplicationContext());
        this.requestParams[5] = Integer.toString(Build.VERSION.SDK_INT);
        this.requestParams[6] = "Android";

        // Each call creates a new task, since one AsyncTask instance can only be executed once.
        AsyncTask<String,Integer,String> postJsonTask = new PostJsonTask(tokenRegisterUrl,this.requestParams);
        try {
            // Blocks the calling thread until the POST finishes. regId is stored only when the
            // server replies exactly "OK"; a failed request (null) stores nothing.
            String rtnMsg = postJsonTask.execute().get();
            if("OK".equals(rtnMsg)){
                prefs = getSharedPreferences("pref", MODE_PRIVATE);
                prefsEditor = prefs.edit();
                prefsEditor.putString("regId", s);
                prefsEditor.apply();
            }

        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    // Picks the status-bar icon resource on Lollipop (API 21) and later, otherwise the launcher
    // icon; g uses the returned ID for both s.icon and r.
    public final int getNotificationIcon() {
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.mipmap.ic_stat_ic_notification : R.mipmap.ic_launcher;
    }

}
