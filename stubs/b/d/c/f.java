/*
 * Stand-in for the AndroidX big-text notification style.
 */
package b.d.c;

import android.app.Notification;

public class f {
    /** Title. */
    public CharSequence b;
    /** Text. */
    public CharSequence e;

    public Notification.Style a() {
        return new Notification.BigTextStyle().setBigContentTitle(b).bigText(e);
    }
}
