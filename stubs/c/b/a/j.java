/*
 * Stand-in for the image-loading library's request: loads the model's URI (https:, http:, file: or
 * content:), decodes it with BitmapFactory, scales it to the target's size and hands it, or the
 * failure, to the target.
 */
package c.b.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class j<T> {
    /** The loader; its b is the main thread's handler. */
    public final c_2 n;
    public final k manager;
    public final Class<T> type;
    public final Context context;
    /** The model and whether it was set. */
    public Object q;
    public boolean r;
    private BitmapFactory.Options options;

    public j(c_2 loader, k manager, Class<T> type, Context context) {
        this.n = loader;
        this.manager = manager;
        this.type = type;
        this.context = context;
    }

    public j<T> a(BitmapFactory.Options options) {
        this.options = options;
        return this;
    }

    public void c(c.b.a.s.c_2<T> target, c.b.a.s.c_2<T> listener) {
        final Uri uri = Uri.parse(String.valueOf(q));
        // Decodes uncached and completes on the pool thread, while the library hands results back
        // on the main thread.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            try (InputStream in = "content".equals(uri.getScheme())
                    ? context.getContentResolver().openInputStream(uri) : new URL(uri.toString()).openStream()) {
                Bitmap decoded = BitmapFactory.decodeStream(in, null, options);
                if (decoded == null) throw new IOException("not an image: " + uri);
                T result = type.cast(Bitmap.createScaledBitmap(decoded, target.width, target.height, true));
                target.complete(result);
                listener.complete(result);
            } catch (Exception e) {
                target.completeExceptionally(e);
                listener.completeExceptionally(e);
            }
        });
    }
}
