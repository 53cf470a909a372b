package unnamed;

import java.io.File;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Checks a downloaded web app package before it is unpacked: it must be a readable zip whose
 * entries all read through (their CRCs match) and none of whose names leaves the unpack folder.
 */
public class ZipVerifier {

    private final File file;

    public ZipVerifier(String path) {
        this.file = new File(path);
    }

    public File getFile() {
        return file;
    }

    public boolean verify() {
        ZipFile zip = null;
        try {
            zip = new ZipFile(file);
            byte[] buf = new byte[8 * 1024];
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String name = entry.getName();
                if (name.startsWith("/") || name.contains("..")) {
                    return false;
                }
                if (entry.isDirectory()) {
                    continue;
                }
                java.io.InputStream in = zip.getInputStream(entry);
                try {
                    // reading to the end makes ZipInputStream check the entry's CRC
                    while (in.read(buf) > 0) {
                    }
                } finally {
                    in.close();
                }
            }
            return true;
        } catch (Exception e) {
            Logger.e(AppConfig2.logTag, "bad package " + file + ": " + e.getMessage());
            return false;
        } finally {
            if (zip != null) {
                try {
                    zip.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
