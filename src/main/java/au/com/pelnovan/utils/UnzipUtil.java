/*
 * Streams each entry of a zip archive in order, making folders for directory entries and writing
 * file entries under the destination. Parent folders are created as needed. A file already at the
 * same path is overwritten. An IOException from any entry stops the run, and the archive is still
 * closed.
 */
package au.com.pelnovan.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a zip file into a folder, keeping the folders inside it.
 */
public class UnzipUtil {

    public static void unzip(String zipFilePath, String destinationDir) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipFilePath))) {
            ZipEntry entry;
            // One 8 KB buffer is reused for every entry.
            byte[] buffer = new byte[8192];
            while ((entry = zip.getNextEntry()) != null) {
                File file = new File(destinationDir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    file.getParentFile().mkdirs();
                    // read() returns -1 at the end of the current entry, not of the archive, so
                    // the loop copies exactly this entry.
                    try (OutputStream out = new FileOutputStream(file)) {
                        int read;
                        while ((read = zip.read(buffer)) != -1) out.write(buffer, 0, read);
                    }
                }
                zip.closeEntry();
            }
        }
    }
}
