/*
 * Stand-in for the image-loading library's task that starts a request on the main thread.
 */
package c.b.a;

public class i<T> implements Runnable {
    private final j<T> request;
    private final c.b.a.s.c_2<T> target;

    public i(j<T> request, c.b.a.s.c_2<T> target) {
        this.request = request;
        this.target = target;
    }

    @Override
    public void run() {
        request.c(target, target);
    }
}
