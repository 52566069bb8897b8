/*
 * Checks MyFireBaseMessagingService under Robolectric: each message map goes through deliver(),
 * and the tests check the posted notification's style, channel, texts and tap intent along with
 * the push preferences, plus how a new token is sent and saved. The pushYN preference is set to Y
 * before any delivery that should post.
 */
package kr.co.dortelor;

import static kr.co.dortelor.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import app.server.TokenServer;
import c.c.b.u.e0;

@RunWith(RobolectricTestRunner.class)
public class MessagingServiceTest {

    /**
     * The list comes from the NotificationManager, so within one test it also holds earlier
     * deliveries; a skipped message therefore shows up as an unchanged count.
     */
    private List<Notification> deliver(Map<String, String> data) {
        MyFireBaseMessagingService service = Robolectric.setupService(MyFireBaseMessagingService.class);
        service.g(new e0(data));
        return shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * Builds the map with title, body, page URL, id and image keys, tagging the texts with the id
     * so notifications can be told apart.
     */
    private static Map<String, String> message(String id, String url, String img) {
        return Map.of("msg", "속보 " + id, "msg_body", "본문 " + id, "msg_url", url, "msg_id", id, "msg_img", img);
    }

    @Test
    public void textMessagePostsABigTextNotificationThatOpensItsPage() {
        prefs().edit().putString("pushYN", "Y").commit();
        List<Notification> posted = deliver(message("41", "https://m.dortelor.co.kr/article/5", ""));
        assertEquals(1, posted.size());
        Notification n = posted.get(0);
        assertEquals("news_alert", n.getChannelId());
        assertEquals("속보 41", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("본문 41", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals(Notification.BigTextStyle.class.getName(), n.extras.getString(Notification.EXTRA_TEMPLATE));
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("https://m.dortelor.co.kr/article/5", tap.getStringExtra("TARGET_URL"));
        // Posting records the message id under khanNotiId, sets notiImg to Y and stamps notiTime
        // in milliseconds, here within a minute of now.
        assertEquals("41", prefs().getString("khanNotiId", ""));
        assertEquals("Y", prefs().getString("notiImg", ""));
        assertTrue(System.currentTimeMillis() - Long.parseLong(prefs().getString("notiTime", "0")) < 60000);
    }

    @Test
    public void imageMessagePostsTheLoadedPictureAndAnEmptyUrlOpensTheNewsflash() throws Exception {
        // Built first in both tests that expect newsflashUrl as the tap target.
        Robolectric.buildActivity(MainActivity.class).setup();
        prefs().edit().putString("pushYN", "Y").commit();
        Context context = Robolectric.setupService(MyFireBaseMessagingService.class);
        // The launcher icon is copied into the cache directory so msg_img can name it with a file:
        // URI.
        File image = new File(context.getCacheDir(), "photo.png");
        try (InputStream png = context.getResources().openRawResource(R.mipmap.ic_launcher)) {
            Files.copy(png, image.toPath());
        }
        Notification n = deliver(message("42", "", image.toURI().toString())).get(0);
        assertEquals(Notification.BigPictureStyle.class.getName(), n.extras.getString(Notification.EXTRA_TEMPLATE));
        Bitmap picture = n.extras.getParcelable(Notification.EXTRA_PICTURE);
        assertEquals(2 * picture.getHeight(), picture.getWidth()); // the square image scaled to 512 x 256 (then fitted by the framework)
        // An empty msg_url makes the tap open newsflashUrl.
        assertEquals(MainActivity.newsflashUrl, shadowOf(n.contentIntent).getSavedIntent().getStringExtra("TARGET_URL"));
    }

    @Test
    public void aMessageWithoutImageOrUrlPostsTextThatOpensTheNewsflash() {
        Robolectric.buildActivity(MainActivity.class).setup();
        prefs().edit().putString("pushYN", "Y").commit();
        // With no msg_url or msg_img keys at all, the text style and the newsflash target are
        // used, just as with empty values.
        Notification n = deliver(Map.of("msg", "속보 45", "msg_body", "본문 45", "msg_id", "45")).get(0);
        assertEquals(Notification.BigTextStyle.class.getName(), n.extras.getString(Notification.EXTRA_TEMPLATE));
        assertEquals(MainActivity.newsflashUrl, shadowOf(n.contentIntent).getSavedIntent().getStringExtra("TARGET_URL"));
    }

    @Test
    public void aSeenMessageOrPushOffMakesNoNotification() {
        prefs().edit().putString("pushYN", "Y").commit();
        deliver(message("43", "https://m.dortelor.co.kr/article/6", ""));
        // Repeating msg_id 43 posts nothing new, and the one notification still opens the first
        // message's URL.
        List<Notification> posted = deliver(message("43", "https://m.dortelor.co.kr/article/7", ""));
        assertEquals(1, posted.size());
        assertEquals("https://m.dortelor.co.kr/article/6", shadowOf(posted.get(0).contentIntent).getSavedIntent().getStringExtra("TARGET_URL"));

        prefs().edit().putString("pushYN", "N").commit();
        // With pushYN N a new id posts nothing, so the count stays at the 1 from before.
        assertEquals(1, deliver(message("44", "https://m.dortelor.co.kr/article/8", "")).size());
    }

    @Test
    public void newTokenIsStoredOnlyWhenTheServerTakesIt() throws Exception {
        TokenServer server = server("1.0.0");
        MyFireBaseMessagingService service = Robolectric.setupService(MyFireBaseMessagingService.class);
        // An empty token is not saved: regId still returns the "unset" default.
        service.i("");
        assertEquals("unset", prefs().getString("regId", "unset"));
        service.i("fresh-token");
        // A real token reaches the server, whose record for it begins with the app's package name
        // and version 1.0.0, and is then stored as regId.
        assertTrue(server.tokens.get("fresh-token").startsWith("kr.co.dortelor 1.0.0 "));
        assertEquals("fresh-token", prefs().getString("regId", ""));
    }
}
