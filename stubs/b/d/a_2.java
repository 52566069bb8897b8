/*
 * Stand-in for the AndroidX notification helper: a notification's extras.
 */
package b.d;

import android.app.Notification;
import android.os.Bundle;

public class a_2 {
    public static Bundle R(Notification notification) {
        return notification.extras;
    }
}
