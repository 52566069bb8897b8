/*
 * Stand-in for the image-loading library's thread helper.
 */
package c.b.a.u;

import android.os.Looper;

public class i {
    /** True off the main thread. */
    public static boolean g() {
        return Looper.myLooper() != Looper.getMainLooper();
    }
}
