package com.evbedor.category.utils;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The storage volumes that vold mounts, read from /system/etc/vold.fstab: the way to find a
 * secondary SD card before API 19 gave getExternalFilesDirs.
 */
public class DevMountInfo {
    private static final String VOLD_FSTAB = "/system/etc/vold.fstab";
    /**
     * Built on first use, so vold.fstab is read only once per process.
     */
    private static DevMountInfo instance;

    /** One "dev_mount &lt;label&gt; &lt;mount_point&gt; ..." line of vold.fstab. */
    public static class DevInfo {
        private String path;

        /** The mount point, or null when there is no such volume. */
        public String getPath() {
            return path;
        }
    }

    private final List<DevInfo> mounts = new ArrayList<DevInfo>();

    /**
     * A missing or unreadable file leaves the list empty, and getExternalInfo then returns a null
     * path.
     */
    private DevMountInfo() {
        File fstab = new File(VOLD_FSTAB);
        if (!fstab.exists()) {
            return;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(fstab));
            String line;
            while ((line = reader.readLine()) != null) {
                // Split on any whitespace after trimming, e.g. "dev_mount sdcard /mnt/sdcard auto"
                // gives fields[2] = "/mnt/sdcard".
                String[] fields = line.trim().split("\\s+");
                // Comment lines, other entry kinds and lines with fewer than three fields are
                // skipped.
                if (fields.length >= 3 && "dev_mount".equals(fields[0])) {
                    DevInfo info = new DevInfo();
                    // A mount point may carry options after a colon, as in "/mnt/sdcard:auto".
                    info.path = fields[2].split(":")[0];
                    mounts.add(info);
                }
            }
        } catch (IOException e) {
            LogUtil.e("read " + VOLD_FSTAB + " failed: " + e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * synchronized so that two threads arriving first do not both read the file.
     */
    public static synchronized DevMountInfo getInstance() {
        if (instance == null) {
            instance = new DevMountInfo();
        }
        return instance;
    }

    /**
     * The first volume other than the primary external storage; a DevInfo with a null path when
     * there is none.
     */
    public DevInfo getExternalInfo() {
        String primary = Environment.getExternalStorageDirectory().getAbsolutePath();
        for (DevInfo info : mounts) {
            // Compared as exact strings, so a second path to the primary storage counts as another
            // volume.
            if (!info.path.equals(primary)) {
                return info;
            }
        }
        return new DevInfo();
    }
}
