/*
 * Stand-in for the AndroidX notification manager: the framework NotificationManager, and the
 * side-channel queue whose tasks post their notifications.
 */
package b.d.c;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class k {
    /** Lock for the side-channel queue. */
    public static final Object d = new Object();
    /** The side-channel queue, made on first use. */
    public static c_2 e;

    public final NotificationManager g;

    public k(Context context) {
        g = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** A notification to post through the side channel. */
    public static class a_2 {
        public final String packageName;
        public final int id;
        public final String tag;
        public final Notification notification;

        public a_2(String packageName, int id, String tag, Notification notification) {
            this.packageName = packageName;
            this.id = id;
            this.tag = tag;
            this.notification = notification;
        }
    }

    /** The side-channel queue: each task sent to c_4 is posted. */
    public static class c_2 implements Handler.Callback {
        public final Handler c_4;
        private final NotificationManager manager;

        public c_2(Context context) {
            manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            c_4 = new Handler(Looper.getMainLooper(), this);
        }

        @Override
        public boolean handleMessage(Message message) {
            a_2 task = (a_2) message.obj;
            // Posts directly through this app's manager and ignores packageName; AndroidX hands
            // the task to bound side-channel listener services on a background thread.
            manager.notify(task.tag, task.id, task.notification);
            return true;
        }
    }
}
