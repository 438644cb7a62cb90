package com.evbedor.category.utils;

import android.widget.Toast;

import com.evbedor.category.KekeApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Small helpers: log, toast, and text files in UTF-8.
 */
public class Utils {

    public static void log(String msg) {
        LogUtil.d(msg);
    }

    /** A short toast over the application context. */
    public static void showToast(String text) {
        // Toast needs a thread with a Looper, so call this from the main thread.
        Toast.makeText(KekeApplication.getContext(), text, Toast.LENGTH_SHORT).show();
    }

    /** All of the stream as UTF-8 text; the stream is closed. */
    public static String readStream(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Decoded once at the end so that a multibyte character split across two reads stays
            // whole.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /** Writes text as UTF-8 to path, replacing the file and making its folders. */
    public static void writeToFile(String path, String text) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null) {
            // A failed mkdirs shows up as a FileNotFoundException from FileOutputStream.
            parent.mkdirs();
        }
        OutputStream out = new FileOutputStream(file, false);
        try {
            out.write(text.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }
}
