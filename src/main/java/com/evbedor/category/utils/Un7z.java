/*
 * Extracts a 7z archive into a directory through a native library, creating the target directory
 * first.
 */
package com.evbedor.category.utils;

import java.io.File;

public class Un7z {
    static {
        System.loadLibrary("un7z");
    }

    public static boolean extract(String sourceFile, String targetPath) {
        File dir = new File(targetPath);
        if (!dir.exists() || !dir.isDirectory()) {
            dir.mkdirs();
        }

        // The native call reports success as 1, and any other value yields false.
        return un7zip(sourceFile, targetPath) == 1;
    }

    private static native int un7zip(String sourceFile, String targetPath);
}
