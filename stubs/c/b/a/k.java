/*
 * Stand-in for the image-loading library's request manager.
 */
package c.b.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class k {
    /** The option that asks for a bitmap. */
    public static final BitmapFactory.Options j_2 = new BitmapFactory.Options();

    static {
        j_2.inPreferredConfig = Bitmap.Config.ARGB_8888;
    }

    /** The loader. */
    public final c_2 k;
    public final Context l;

    public k(c_2 loader, Context context) {
        this.k = loader;
        this.l = context;
    }
}
