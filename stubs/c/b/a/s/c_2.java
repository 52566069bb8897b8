/*
 * Stand-in for the image-loading library's future target: get() waits for the image of the given
 * size and throws ExecutionException on a failure.
 */
package c.b.a.s;

import android.os.Handler;

import java.util.concurrent.CompletableFuture;

public class c_2<R> extends CompletableFuture<R> {
    public final Handler handler;
    public final int width, height;

    public c_2(Handler handler, int width, int height) {
        this.handler = handler;
        this.width = width;
        this.height = height;
    }
}
