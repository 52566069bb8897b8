/*
 * Stand-in for the image-loading library's entry point (no registry here serves it): the loader,
 * whose requests decode on the framework's background pool and hand back on the main thread's handler b.
 */
package c.b.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class c_2 {
    public final Handler b = new Handler(Looper.getMainLooper());

    /** The request manager for a context. */
    public static k d(Context context) {
        // Makes a new loader each call, unlike the library's shared one.
        return new k(new c_2(), context);
    }
}
