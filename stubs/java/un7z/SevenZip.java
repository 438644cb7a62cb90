// Stand-in for the un7z native library (libun7z.so): its un7zip entry point, called through JNI by
// com.evbedor.category.utils.Un7z, hands on to this class, which unpacks the 7z archive with
// Apache Commons Compress (org.apache.commons:commons-compress, LZMA/LZMA2 through org.tukaani:xz).
package un7z;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class SevenZip {

    /** Unpacks sourceFile into targetPath; 1 on success, 0 on failure (Un7z counts only 1). */
    public static int un7zip(String sourceFile, String targetPath) {
        try (SevenZFile archive = SevenZFile.builder().setFile(sourceFile).get()) {
            byte[] buffer = new byte[8192];
            SevenZArchiveEntry entry;
            while ((entry = archive.getNextEntry()) != null) {
                File out = new File(targetPath, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    int n;
                    while ((n = archive.read(buffer)) > 0) {
                        os.write(buffer, 0, n);
                    }
                }
            }
            return 1;
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
