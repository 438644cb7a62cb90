/* Stand-in for the com.jh helper library's FileCache: paths of files kept in the app's cache directory. */
package com.jh.common.cache;

import android.content.Context;

import java.io.File;

public class FileCache {
    private static FileCache instance;

    private final File otherDir;

    private FileCache(Context context) {
        File base = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        otherDir = new File(base, "other");
    }

    public static synchronized FileCache getInstance(Context context) {
        if (instance == null) {
            instance = new FileCache(context.getApplicationContext());
        }
        return instance;
    }

    /** The path of a file of this name in the cache's "other" directory, which is made if missing. */
    public String createOtherFile(String name) {
        otherDir.mkdirs();
        return new File(otherDir, name).getAbsolutePath();
    }
}
