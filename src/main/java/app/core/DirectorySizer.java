/*
 * Computes disk usage by summing file lengths, recursing through every subdirectory depth-first.
 */
package app.core;

import android.content.Context;

import java.io.File;

public final class DirectorySizer {
    public final Context context;

    public DirectorySizer(Context context) {
        this.context = context;
    }

    public static long sizeOf(File file) {
        if (!file.isDirectory()) {
            return file.length();
        }
        long totalSize = 0;
        // listFiles returns null on an I/O error or denied access, so such a directory counts as
        // zero bytes.
        File[] files = file.listFiles();
        if (files != null) {
            for (File file2 : files) {
                totalSize += sizeOf(file2);
            }
        }
        return totalSize;
    }
}
