/*
 * Stand-in for the AndroidX notification builder: what the app fills in is built into a real
 * android.app.Notification on the channel through Notification.Builder.
 */
package b.d.c;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import java.util.function.Supplier;

public class g {
    /** Longest text kept by b(). */
    private static final int MAX_TEXT_LENGTH = 5 * 1024;

    private final Context context;
    private final String channelId;
    private boolean autoCancel;
    private Bitmap largeIcon;
    private Supplier<Notification.Style> style;

    /** Fields taken over as they are: icon, tickerText, when, defaults. */
    public Notification s = new Notification();
    /** Title and text. */
    public CharSequence d, e;
    /** Content intent. */
    public PendingIntent f;
    /** Number, priority, group alert behaviour, small icon (0: s.icon). */
    public int h, i, p, r;
    /** Group key. */
    public String m;

    public g(Context context, String channelId) {
        this.context = context;
        this.channelId = channelId;
    }

    public static CharSequence b(CharSequence text) {
        if (text != null && text.length() > MAX_TEXT_LENGTH) {
            return text.subSequence(0, MAX_TEXT_LENGTH);
        }
        return text;
    }

    public g c(boolean autoCancel) {
        this.autoCancel = autoCancel;
        return this;
    }

    public g d(Bitmap largeIcon) {
        this.largeIcon = largeIcon;
        return this;
    }

    public g e(f bigText) {
        style = bigText::a;
        return this;
    }

    public g e(e_2 bigPicture) {
        style = bigPicture::a;
        return this;
    }

    public Notification a() {
        Notification.Builder builder = Build.VERSION.SDK_INT >= 26
                ? new Notification.Builder(context, channelId) : new Notification.Builder(context);
        // Only icon, tickerText, when and defaults of s reach the result; sound, vibration, lights
        // and flags set on s are dropped, unlike AndroidX.
        builder.setSmallIcon(r != 0 ? r : s.icon)
                .setTicker(s.tickerText)
                .setWhen(s.when)
                .setDefaults(s.defaults)
                .setContentTitle(d)
                .setContentText(e)
                .setContentIntent(f)
                .setNumber(h)
                .setPriority(i)
                .setGroup(m)
                .setAutoCancel(autoCancel)
                .setLargeIcon(largeIcon);
        if (Build.VERSION.SDK_INT >= 26) builder.setGroupAlertBehavior(p);
        if (style != null) builder.setStyle(style.get());
        return builder.build();
    }
}
