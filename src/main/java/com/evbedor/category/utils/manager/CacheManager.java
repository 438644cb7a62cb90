/*
 * Reads, writes, finds and deletes files under a cache directory on external storage, with the
 * app's internal files directory as a fallback when callers allow it, and saves bitmaps into the
 * shared picture gallery. Most cache paths come from getCacheRoot, then buildCachePath, then
 * createCacheDir, which also creates the directory, so even lookups and reads can create folders.
 * The read methods load a whole file into memory with a 256-byte buffer and return null when the
 * file is absent or an exception occurs. Deletion and the picture clean-up run on new threads or
 * through an "rm -r" process, so callers are not told when they finish.
 */
package com.evbedor.category.utils.manager;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.evbedor.category.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CacheManager {
    public final static String TAG = CacheManager.class.getSimpleName();

    public static final int MAX_DAYS = 7;

    /**
     * Sizes are in bytes, so 3 * 1024 * 1024 is 3,145,728 and LARGE_CACHE_LIMIT is 524,288,000.
     * These fields are not final, so any code can change them at runtime.
     */
    public static long SMALL_CACHE_LIMIT = 3 * 1024 * 1024;
    public static long TINY_CACHE_LIMIT = 2 * 1024 * 1024;
    public static long MEDIUM_CACHE_LIMIT = 3 * 1024 * 1024;
    public static long LARGE_CACHE_LIMIT = 500 * 1024 * 1024;
    public static long PICS_CACHE_LIMIT = 20 * 1024 * 1024;

    public static String buildPath(String path, String filename) {
        StringBuffer sb = new StringBuffer();

        return sb.toString();
    }

    /**
     * Writes data to path/name and returns the absolute path of the file, or null if a
     * FileNotFoundException or IOException occurs; the directory comes straight from the caller,
     * not from the cache root.
     */
    public static String saveFile(String path, String name, byte[] data) {
        FileOutputStream os;

        File file = null;

        try {

            File dir = new File(path);

            // Creates any missing parent folders; without them createNewFile would throw an
            // IOException and the method would return null.
            if (!dir.exists()) {
                dir.mkdirs();
            }

            file = new File(path + File.separator + name);

            // Any existing file is removed first, so the result holds only the new bytes, never a
            // mix of old and new content.
            if (file.exists()) {
                file.delete();
            }

            file.createNewFile();
            // cleanPicsCache judges age by the last-modified time, so a rewritten file counts as
            // fresh.
            file.setLastModified(System.currentTimeMillis());

            os = new FileOutputStream(file);
            os.write(data);
            os.close();

            return file.getAbsolutePath();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same write sequence as saveFile, but the folder is resolved through createCacheDir, so path
     * is relative to the cache root and saveInternal decides whether internal storage may be used
     * when external storage is not mounted.
     */
    public static String saveToCache(Context cxt, String path, String name,
                                     byte[] data, boolean saveInternal) {
        FileOutputStream os;

        File file = null;

        try {

            String dirPath = createCacheDir(cxt, path, saveInternal);

            // dirPath is null when there is no storage root or path is null; nothing is written in
            // that case.
            if (dirPath != null) {


                file = new File(dirPath + File.separator + name);

                if (file.exists()) {
                    file.delete();
                }

                file.createNewFile();
                file.setLastModified(System.currentTimeMillis());

                os = new FileOutputStream(file);
                os.write(data);
                os.close();

                return file.getAbsolutePath();

            }

            return null;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Copies src to desc in 5 KB chunks, overwriting desc. Exceptions reach the caller, and the
     * finally block still closes whichever streams were opened.
     */
    public static void copyFile(File src, File desc) throws IOException {
        BufferedInputStream srcStream = null;
        BufferedOutputStream descStream = null;
        int length = 0;
        byte[] b = new byte[5 * 1024];

        try {
            srcStream = new BufferedInputStream(new FileInputStream(src));
            descStream = new BufferedOutputStream(new FileOutputStream(desc));
            while ((length = srcStream.read(b)) != -1) {
                descStream.write(b, 0, length);
            }

            descStream.flush();
        } finally {
            if (srcStream != null) {
                srcStream.close();
            }
            if (descStream != null) {
                descStream.close();
            }
        }
    }

    /**
     * Reads name from a cache subfolder into a byte array; a null path selects the folder named by
     * the CachePath string resource. getCacheDir never allows internal storage, so this returns
     * null when external storage is not mounted.
     */
    public static byte[] readFromCache(Context cxt, String name,
                                       String path) {

        try {
            String dirPath = null;

            // getCacheDir also creates the folder, so a read can leave an empty directory behind.
            if (path == null) {
                dirPath = getCacheDir(cxt, cxt
                        .getString(R.string.CachePath));
            } else {
                dirPath = getCacheDir(cxt, path);
            }

            if (dirPath != null) {
                File file = new File(dirPath + File.separator + name);
                if (file.exists()) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    BufferedInputStream br = new BufferedInputStream(
                            new FileInputStream(file));
                    int len;
                    byte[] buff = new byte[256];

                    while ((len = br.read(buff)) != -1) {
                        baos.write(buff, 0, len);
                        buff = new byte[256];
                    }

                    br.close();

                    return baos == null ? null : baos.toByteArray();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null when path/name does not exist; unlike the cache readers, read errors are thrown
     * instead of swallowed.
     */
    public static byte[] readFile(String path, String name)
            throws IOException {

        File file = new File(path + File.separator + name);
        byte[] res = null;

        if (file.exists()) {
            res = readBytes(file);
        }

        return res;
    }

    /**
     * Buffers the entire file in memory, so the file's size bounds the memory used.
     */
    private static byte[] readBytes(File file) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        BufferedInputStream br = new BufferedInputStream(new FileInputStream(
                file));
        int len;
        byte[] buff = new byte[256];
        while ((len = br.read(buff)) != -1) {
            baos.write(buff, 0, len);
            buff = new byte[256];
        }

        br.close();
        return baos == null ? null : baos.toByteArray();
    }

    /**
     * Unlike readFromCache, a non-null path is used as an absolute directory and is not placed
     * under the cache root.
     */
    public static byte[] readFromDir(Context cxt, String name,
                                     String path) {

        try {
            String dirPath = null;

            if (path == null) {
                dirPath = getCacheDir(cxt, cxt.getString(R.string.CachePath));
            } else {
                dirPath = path;
            }

            if (dirPath != null) {
                File file = new File(dirPath + File.separator + name);

                if (file.exists()) {

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    BufferedInputStream br = new BufferedInputStream(
                            new FileInputStream(file));
                    int len;
                    byte[] buff = new byte[256];

                    while ((len = br.read(buff)) != -1) {
                        baos.write(buff, 0, len);
                        buff = new byte[256];
                    }

                    br.close();

                    return baos == null ? null : baos.toByteArray();

                }
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * path is the full file path; a null path, a missing file or any exception yields null.
     */
    public static byte[] readPathBytes(Context cxt, String path) {

        if (path != null) {
            try {

                File file = new File(path);

                if (file.exists()) {

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    BufferedInputStream br = new BufferedInputStream(
                            new FileInputStream(file));
                    int len;
                    byte[] buff = new byte[256];

                    while ((len = br.read(buff)) != -1) {
                        baos.write(buff, 0, len);
                        buff = new byte[256];
                    }

                    br.close();

                    return baos == null ? null : baos.toByteArray();

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Removes a whole cache subfolder, with the default CachePath folder when path is null.
     * createCacheDir creates the folder first so that its absolute path can be resolved, and only
     * then is it deleted.
     */
    public static void deleteCache(Context cxt, String path,
                                   boolean saveInternal) {

        try {
            String dirPath = null;

            if (path == null) {
                dirPath = createCacheDir(cxt, cxt
                        .getString(R.string.CachePath), saveInternal);

            } else {
                dirPath = createCacheDir(cxt, path, saveInternal);
            }

            if (dirPath != null) {
                File file = new File(dirPath);
                if (file.exists()) {
                    // Runs a separate "rm -r" process and blocks the calling thread until it
                    // exits; errors are only printed.
                    Runtime.getRuntime().exec("rm -r " + file.getPath())
                            .waitFor();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as readFromCache except that saveInternal is honoured, so files in the internal
     * fallback can be read when external storage is unmounted.
     */
    public static byte[] readCachedBytes(Context cxt, String name, String path,
                                         boolean saveInternal) {

        try {

            String dirPath = null;

            if (path == null) {
                dirPath = createCacheDir(cxt, cxt
                        .getString(R.string.CachePath), saveInternal);
            } else {
                dirPath = createCacheDir(cxt, path, saveInternal);
            }

            if (dirPath != null) {
                File file = new File(dirPath + File.separator + name);

                if (file.exists()) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    BufferedInputStream br = new BufferedInputStream(
                            new FileInputStream(file));
                    int len;
                    byte[] buff = new byte[256];

                    while ((len = br.read(buff)) != -1) {
                        baos.write(buff, 0, len);
                        buff = new byte[256];
                    }

                    br.close();

                    return baos == null ? null : baos.toByteArray();

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns the absolute path of root + separator + CachePath + path, creating it if needed, or
     * null when there is no root, path is null or an exception occurs. For example, root "/sdcard"
     * and path "pics" give "/sdcard/" followed by CachePath directly joined to "pics", since
     * buildCachePath adds no separator before the name.
     */
    public static String createCacheDir(Context cxt, String path,
                                        boolean saveInternal) {
        String root = getCacheRoot(cxt, saveInternal);
        String res = null;
        if (root != null && path != null) {
            try {
                String dirPath = buildCachePath(cxt, root, path, null);
                File file = new File(dirPath);
                file.mkdirs();
                res = file.getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    /**
     * External-only variant: with saveInternal false, getCacheRoot returns null when storage is
     * not mounted.
     */
    public static String getCacheDir(Context cxt, String path) {
        return createCacheDir(cxt, path, false);
    }

    /**
     * Deletes old entries from the CachePathPics cache folder on a new thread, so the caller
     * returns at once. Any exception, including a missing cache root, is silently ignored.
     */
    public static void cleanPicsCache(final Context cxt) {
        new Thread(new Runnable() {

            @Override
            public void run() {

                try {

                    File file = new File(getCacheDir(cxt, cxt
                            .getString(R.string.CachePathPics)));

                    // Only the folder's direct entries are listed; the filter keeps those whose
                    // last-modified time plus maxAgeMillis is earlier than now.
                    File[] files = file.listFiles(new FileFilter() {

                        @Override
                        public boolean accept(File pathname) {
                            long lastModified = pathname.lastModified();
                            long ttl = maxAgeMillis();
                                return lastModified + ttl < System.currentTimeMillis();

                        }

                        // roughly 22 days
                        private long maxAgeMillis() {
                            return 1928261632L;
                        }

                    });

                    // listFiles returns null when the path is not a readable directory, which this
                    // check handles.
                    if (files != null && files.length > 0) {
                        for (File f : files) {
                            f.delete();
                        }
                    }

                } catch (Exception e) {
                }
            }

        }).start();
    }

    /**
     * Returns the absolute path of path/name if it exists, otherwise null.
     */
    public static String findFile(String path, String name) {

        File file = new File(path + File.separator + name);

        String res = null;

        if (file.exists()) {
            res = file.getAbsolutePath();
        }

        return res;
    }

    /**
     * Looks for name in the external cache subfolder path; getCacheDir creates that subfolder when
     * missing.
     */
    public static String findCachedFile(Context cxt, String path,
                                        String name) {
        String dir = getCacheDir(cxt, path);
        String res = null;

        if (dir != null) {
            dir = dir + File.separator + name;
            File file = new File(dir);

            if (file.exists()) {
                res = file.getAbsolutePath();
            }
        }

        return res;
    }

    /**
     * Checks the external cache first. When the file is not found there and searchInternal is
     * true, it builds filesDir/CachePath+path/name and returns that path whether or not a file
     * exists at it.
     */
    public static String resolveCachedFile(Context cxt, String path,
                                           String name, boolean searchInternal) {
        String res = findCachedFile(cxt, path, name);

        if (res == null && searchInternal) {
            String dir = cxt.getFilesDir().getAbsolutePath();

            // buildCachePath puts the name after a separator here, so the internal layout mirrors
            // the external one.
            res = buildCachePath(cxt, dir, path, name);

            File file = new File(res);

            if (file.exists()) {
                res = file.getAbsolutePath();
            }
        }

        return res;
    }

    public static String findFileAt(Context cxt, String path, String name) {

        String dir = path + File.separator + name;

        File file = new File(dir);

        String res = null;

        if (file.exists()) {
            res = file.getAbsolutePath();
        }

        return res;
    }

    /**
     * External storage wins whenever it is mounted. Otherwise the internal files directory is used
     * only if saveInternal is true, and null is returned if not.
     */
    public static String getCacheRoot(Context cxt, boolean saveInternal) {

        String res = null;

        if (Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {
            res = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else if (saveInternal) {
            res = cxt.getFilesDir().getAbsolutePath();
        }

        return res;

    }

    /**
     * Writes name under root + path and returns its absolute path, or null when there is no root,
     * path is null or an I/O error occurs.
     */
    public static String saveFileInRoot(Context cxt, String path, String name,
                                        byte[] data, boolean saveInternal) {
        FileOutputStream os;

        try {

            String dir = getCacheRoot(cxt, saveInternal);

            if (dir != null && path != null) {

                // root and path are joined without a separator, so path should begin with one:
                // "/x" gives root + "/x", but "x" would produce a sibling folder name.
                File f = new File(dir + path);

                if (!f.exists()) {
                    f.mkdirs();
                }

                f = new File(dir + path + File.separator + name);

                if (f.exists()) {
                    f.delete();
                }

                f.createNewFile();

                os = new FileOutputStream(f);

                os.write(data);
                os.close();

                return f.getAbsolutePath();
            } else {
                return null;
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Like saveFile but without setting the modification time; a null path returns null before
     * anything is touched.
     */
    public static String saveFileAt(Context cxt, String path, String name,
                                    byte[] data) {
        FileOutputStream os;

        try {

            if (path != null) {

                File f = new File(path);

                if (!f.exists()) {
                    f.mkdirs();
                }

                f = new File(path + File.separator + name);

                if (f.exists()) {
                    f.delete();
                }

                f.createNewFile();

                os = new FileOutputStream(f);
                os.write(data);
                os.close();

                return f.getAbsolutePath();
            } else {
                return null;
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads path/name in full; a null path, a missing file or any exception gives null.
     */
    public static byte[] readFileFrom(Context cxt, String name, String path) {

        try {

            if (path != null) {

                File file = new File(path + File.separator + name);

                if (file.exists()) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    BufferedInputStream br = new BufferedInputStream(
                            new FileInputStream(file));
                    int len;
                    byte[] buff = new byte[256];

                    while ((len = br.read(buff)) != -1) {
                        baos.write(buff, 0, len);
                        buff = new byte[256];
                    }

                    br.close();

                    return baos == null ? null : baos.toByteArray();

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Joins path, a separator and the CachePath resource, then name directly with no separator,
     * then a separator and sub. For example, path "/r", name "a" and sub "b.json" give "/r/"
     * followed by CachePath, then "a/b.json". An empty name is skipped, but an empty sub still
     * adds a trailing separator.
     */
    public static String buildCachePath(Context cxt, String path,
                                        String name, String sub) {

        StringBuffer sb = new StringBuffer();
        sb.append(path).append(File.separator)
                .append(cxt.getString(R.string.CachePath));

        if (!TextUtils.isEmpty(name)) {
            sb.append(name);
        }

        if (sub != null) {
            sb.append(File.separator).append(sub);
        }

        return sb.toString();
    }

    public static String writeStreamToFile(Context cxt, InputStream in,
                                           String path, String name) {
        try {

            File file = new File(path);

            if (!file.exists()) {
                file.mkdirs();
            }

            file = new File(path + File.separator + name);

            // An existing file is not deleted; opening the FileOutputStream below truncates it, so
            // old content is still replaced.
            if (!file.exists()) {
                file.createNewFile();
            }

            FileOutputStream out = new FileOutputStream(file);
            int length = 0;
            byte[] buffer = new byte[256];

            while ((length = in.read(buffer)) != -1) {

                out.write(buffer, 0, length);
                buffer = new byte[256];

            }

            out.flush();
            out.close();
            // The caller's input stream is closed here on success, so it cannot be reused
            // afterwards.
            in.close();

            return file.getAbsolutePath();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Saves the bitmap to the picture folder and registers it with the media store.
     * Returns the saved file path and the media store uri, or null on failure.
     */
    public static String[] saveImageToGallery(Context cxt, String filePath,
                                              String fileName, Bitmap bmp) {
        ContentResolver resolver = null;
        Cursor cursor = null;
        OutputStream out = null;
        String[] result = null;
        boolean insertNew = false;

        // A null or empty name or a null bitmap returns null before any storage is checked.
        if (fileName == null || "".equals(fileName) || bmp == null) {
            return result;
        }

        if (!Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {
            return result;
        }

        // result[0] receives the file path; result[1] is filled after the try with the media store
        // URI string.
        result = new String[2];
        String saveDir = Environment.getExternalStorageDirectory().toString()
                + cxt.getString(R.string.picSaveAs);

        try {
            resolver = cxt.getContentResolver();

            // A null filePath means the image has no media store entry yet; otherwise filePath is
            // treated as a content URI and queried.
            if (filePath == null) {
                insertNew = true;
            } else {
                // 查询文件是否存在
                cursor = MediaStore.Images.Media.query(resolver,
                        Uri.parse(filePath),
                        new String[]{MediaStore.Images.ImageColumns.DISPLAY_NAME});

                // An entry exists only if the query returns at least one row; a cursor that is
                // null or empty means a new image must be inserted.
                if (cursor == null || cursor.getCount() == 0) {
                    insertNew = true;

                    if (cursor != null) {

                        cursor.close();
                        cursor = null;
                    }

                }
            }

            if (insertNew) {
                File file;

                File dir = new File(saveDir);

                if (!dir.exists()) {
                    dir.mkdirs();
                }

                file = new File(saveDir, fileName);
                // createNewFile returns false when the file already exists, which is what the
                // check below relies on.
                boolean success = file.createNewFile();

                // an existing file is registered without being rewritten
                if (success) {
                    out = new FileOutputStream(file);
                    // The bitmap is always encoded as JPEG at quality 75, whatever extension
                    // fileName has.
                    bmp.compress(Bitmap.CompressFormat.JPEG, 75, out);
                }
                result[0] = file.getAbsolutePath();

                ContentValues values = new ContentValues(7);
                // The MIME type comes from the text after the last dot: "cat.png" gives
                // "image/png". With no dot, lastIndexOf returns -1, so the whole name is used and
                // "cat" gives "image/cat".
                String suffix = fileName.substring(fileName.lastIndexOf('.') + 1);
                values.put(MediaStore.Images.ImageColumns.TITLE, fileName);
                values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, fileName);
                values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
                values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/" + suffix);
                values
                        .put(MediaStore.Images.ImageColumns.DATA,
                                saveDir + File.separator + fileName);

                // filePath is replaced by the newly inserted row's URI, which becomes result[1].
                // insert returning null would throw here and make the method return null.
                filePath = resolver
                        .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                values).toString();

                // The scanner broadcast asks the system to index the file at result[0].
                Intent intent = new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.parse("file://" + result[0]));

                cxt.sendBroadcast(intent);

            } else {
                // already known to the media store: keep the given uri
                result[0] = saveDir + File.separator + fileName;
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure discards the partial result, so callers get either both entries or null.
            result = null;
        } finally {
            // The cursor is still open here when the query found rows; this closes it, and it also
            // closes the JPEG output stream after insertion.
            if (cursor != null) {
                cursor.close();
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }

        if (result != null && result.length > 1) {
            result[1] = filePath;
        }

        return result;
    }

    /**
     * Reads the file at the full path filePath; a missing file or any exception yields null.
     */
    public static byte[] readFileBytes(String filePath) {
        try {
            File file = new File(filePath);

            if (file.exists()) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                BufferedInputStream br = new BufferedInputStream(
                        new FileInputStream(file));
                int len;
                byte[] buff = new byte[256];

                while ((len = br.read(buff)) != -1) {
                    baos.write(buff, 0, len);
                    buff = new byte[256];
                }

                br.close();

                return baos == null ? null : baos.toByteArray();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Moves the cache directory aside and deletes it in the background.
     */
    public static boolean backupCache(Context cxt) {

        // With null name and sub this is root + separator + CachePath. Internal storage is not
        // allowed, so the root is null when external storage is unmounted.
        String dir = buildCachePath(cxt, getCacheRoot(cxt, false), null, null);

        boolean res = false;

        File file = new File(dir);

        if (file.exists()) {
            // Renaming first takes the live cache name out of use at once, so a new cache folder
            // can be created while the old tree is deleted.
            res = file.renameTo(new File(dir + "_backup"));

            if (!res) {
                deleteInBackground(cxt, "_backup");
            }
        }

        // The method returns true only when the rename succeeded; the renamed folder is then
        // removed asynchronously.
        if (res) {
            deleteInBackground(cxt, dir + "_backup");
        }

        return res;
    }

    /**
     * Runs "rm -r" on p in a new thread, which waits for the process; the caller is not blocked. A
     * null path or context does nothing.
     */
    private static void deleteInBackground(Context cxt, final String p) {

        if (p == null || cxt == null) {
            return;
        }

        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    File file = new File(p);
                    if (file.exists()) {
                        Runtime.getRuntime().exec("rm -r " + file.getPath())
                                .waitFor();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }).start();

    }


}
