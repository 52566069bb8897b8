/*
 * Stand-in for the AndroidX big-picture notification style.
 */
package b.d.c;

import android.app.Notification;
import android.graphics.Bitmap;

public class e_2 {
    /** Title. */
    public CharSequence b;
    /** Summary, shown when d is set. */
    public CharSequence c;
    public boolean d;
    /** Picture. */
    public Bitmap e;
    /** Large icon while expanded, used when g is set. */
    public Bitmap f;
    public boolean g;

    public Notification.Style a() {
        Notification.BigPictureStyle style = new Notification.BigPictureStyle().setBigContentTitle(b).bigPicture(e);
        if (d) style.setSummaryText(c);
        if (g) style.bigLargeIcon(f);
        return style;
    }
}
