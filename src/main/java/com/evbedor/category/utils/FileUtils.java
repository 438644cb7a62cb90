package com.evbedor.category.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * Files on the external storage: the download target of UpdateService, sizes as text, and the
 * text files of the read-after results.
 */
public class FileUtils {
    /** Where UpdateService saves the download named by initDownloadPath. */
    public static File archiveFile;

    /**
     * Points archiveFile at /sdcard/.keke/app/&lt;appName&gt;.apk, the file SettingDownloadActivity
     * looks for, and makes its folder.
     */
    public static void initDownloadPath(String appName) {
        File dir = new File(Environment.getExternalStorageDirectory().getPath() + "/.keke/app");
        // A folder that already exists is left as it is.
        dir.mkdirs();
        archiveFile = new File(dir, appName + ".apk");
    }

    /** A byte count in the largest unit that keeps it at 1 or more, e.g. 1536 gives "1.50KB". */
    public static String formatSize(long size) {
        // Whole bytes without decimals, e.g. 1000 gives "1000B".
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size / 1024.0;
        int unit = 0;
        // Stops at TB, so 2 × 1024⁵ bytes shows as "2048.00TB".
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // Locale.US keeps the decimal separator a dot in every locale.
        return String.format(Locale.US, "%.2f%s", value, units[unit]);
    }

    /** The UTF-8 text of the file at path, or null when it cannot be read. */
    public static String readFile(String path) {
        File file = new File(path);
        // A missing path or a directory gives null, the same as a failed read.
        if (!file.isFile()) {
            return null;
        }
        try {
            return Utils.readStream(new FileInputStream(file));
        } catch (IOException e) {
            LogUtil.e("read " + path + " failed: " + e);
            return null;
        }
    }

    /** Writes text to path (see Utils.writeToFile); a failure is only logged. */
    public static void writeFile(String path, String text) {
        try {
            Utils.writeToFile(path, text);
        } catch (IOException e) {
            LogUtil.e("write " + path + " failed: " + e);
        }
    }
}
