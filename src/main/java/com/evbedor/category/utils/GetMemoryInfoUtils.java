package com.evbedor.category.utils;

import android.content.Context;
import android.os.StatFs;
import android.text.format.Formatter;

/**
 * Size and free space of the storage volume that holds a path, read with StatFs.
 */
public class GetMemoryInfoUtils {

    /** A volume's sizes as text, and how full (or free) it is in percent. */
    public static class MemoryInfo {
        public String totalSize;
        public String availableSize;
        public int percent;
    }

    /** Total bytes of the volume that holds path; throws if path is on no volume. */
    public static long getStorageSize(Context context, String path) {
        StatFs stat = new StatFs(path);
        // Block count times block size in long math, e.g. 2,000,000 blocks of 4,096 bytes give
        // 8,192,000,000 bytes, more than an int can hold.
        return stat.getBlockCountLong() * stat.getBlockSizeLong();
    }

    /** Bytes an app may still write on the volume that holds path; throws if path is on no volume. */
    public static long getAvailableSize(Context context, String path) {
        StatFs stat = new StatFs(path);
        // Counts only the blocks open to ordinary apps, so this can be less than the volume's free
        // space.
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }

    /**
     * The sizes of the volume that holds path, formatted for context, with percent the used share
     * when usedPercent is true, else the free share; null if path is on no volume.
     */
    public static MemoryInfo getMemoryInfo(Context context, String path, boolean usedPercent) {
        long total;
        long available;
        try {
            total = getStorageSize(context, path);
            available = getAvailableSize(context, path);
        } catch (IllegalArgumentException e) {
            // StatFs throws IllegalArgumentException for a path it cannot stat, and callers get
            // null instead.
            return null;
        }
        MemoryInfo info = new MemoryInfo();
        info.totalSize = Formatter.formatFileSize(context, total);
        info.availableSize = Formatter.formatFileSize(context, available);
        // A total of 0 would divide by zero, so percent then stays 0.
        if (total > 0) {
            long part = usedPercent ? total - available : available;
            // Multiplies before dividing and cuts off the remainder, e.g. 6,850 used of 8,000
            // gives 85, not 86.
            info.percent = (int) (part * 100 / total);
        }
        return info;
    }

    /**
     * {text, percent} for a capacity row, e.g. {"可用 1.20 GB / 共 8.00 GB", "85"}; null for a
     * null info.
     */
    public static String[] formatMemoryInfo(MemoryInfo info) {
        if (info == null) {
            return null;
        }
        return new String[]{"可用 " + info.availableSize + " / 共 " + info.totalSize, String.valueOf(info.percent)};
    }
}
