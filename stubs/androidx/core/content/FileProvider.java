/*
 * Stand-in for AndroidX's FileProvider (no registry here serves it): the content:// URI of a file
 * under the app's files or cache directory.
 */
package androidx.core.content;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.IOException;

public class FileProvider {
    public static Uri getUriForFile(Context context, String authority, File file) {
        try {
            String path = file.getCanonicalPath();
            // Names are fixed as files and cache here, unlike AndroidX, which reads names and
            // roots from the provider's XML paths.
            String[] names = {"files", "cache"};
            File[] roots = {context.getFilesDir(), context.getCacheDir()};
            for (int n = 0; n < roots.length; n++) {
                String root = roots[n].getCanonicalPath() + "/";
                if (path.startsWith(root)) {
                    return new Uri.Builder().scheme("content").authority(authority)
                            .appendPath(names[n]).appendEncodedPath(Uri.encode(path.substring(root.length()), "/")).build();
                }
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed to resolve " + file, e);
        }
        throw new IllegalArgumentException("Not under the app's files or cache directory: " + file);
    }
}
