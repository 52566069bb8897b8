/*
 * Stand-in for the push service SDK's messaging service base class (no registry here serves it).
 * The push service, the host, calls these callbacks; in runs and tests the caller does its part.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import c.c.b.u.e0;

public class FirebaseMessagingService extends Service {

    /** A data message arrived. */
    public void g(e0 message) { }

    /** Messages were deleted on the server. */
    public void f() { }

    /** A new push token. */
    public void i(String token) { }

    @Override
    public IBinder onBind(Intent intent) {
        // Null here; the real base class returns a binder.
        return null;
    }
}
