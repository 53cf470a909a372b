/*
 * Extracts zip archives into fixed directories on external storage. unzip writes each file entry
 * through openOutputStream and copyStream. Entries whose names start with p2p_ or group_ are
 * renamed to the fixed p2p.txt and group.txt that the importer reads. Entries containing "../",
 * and any whose canonical path falls outside the target directory, are skipped.
 */
package unnamed;

import android.os.Environment;
import android.util.Log;

import com.ralreno.oncon.application.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class ZipHelper {
    /**
     * Built when the class loads from the external storage path and the package name; it needs the
     * application instance by then. The trailing separator lets callers append file names
     * directly.
     */
    public static final String msgZipDir = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + File.separator
            + MyApplication.getInstance().getPackageName() + File.separator
            + "oncon" + File.separator + "msgzip" + File.separator;

    /**
     * Same layout as msgZipDir, ending in "cstmzip".
     */
    public static final String customZipDir = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + File.separator
            + MyApplication.getInstance().getPackageName() + File.separator
            + "oncon" + File.separator + "cstmzip" + File.separator;

    /**
     * outPathString must end with a separator, because entry names are appended to it directly.
     * With force, an existing output file is replaced; without it, the file is kept and the entry
     * skipped.
     */
    public static boolean unzip(String zipFileString, String outPathString, boolean force) throws ZipException, IOException {
        Log.i(AppConfig2.logTag, "start unzip");
        File zipFile = new File(zipFileString);
        if (!zipFile.exists()) {
            throw new IOException("指定的解压文件不存在：\t" + zipFileString);
        }

        FileUtils.createDirIfAbsent(outPathString);
        File baseDir = new File(outPathString);

        ZipFile zip = new ZipFile(zipFile);
        try {
        Enumeration<?> entryEnum = zip.entries();
        ZipEntry zipEntry = null;

        while (entryEnum.hasMoreElements()) {
            zipEntry = (ZipEntry) entryEnum.nextElement();
            // A plain substring check; the canonical-path check below also catches other names
            // that resolve outside the base directory.
            if (zipEntry.getName().contains("../")) {
                continue;
            }

            if (zipEntry.isDirectory()) {
                String dirPath = outPathString + zipEntry.getName() + File.separator;
                if (!isInsideDir(baseDir, new File(dirPath))) {
                    continue;
                }
                FileUtils.createDirIfAbsent(dirPath);
            } else {
                InputStream in = null;
                FileOutputStream out = null;

                String outName = "";
                // Only the exact lowercase or uppercase prefixes match, so an entry named "P2p_x"
                // keeps its own name.
                if (zipEntry.getName().startsWith("p2p_") || zipEntry.getName().startsWith("P2P_")) {
                    outName = "p2p.txt";
                } else if (zipEntry.getName().startsWith("group_") || zipEntry.getName().startsWith("GROUP_")) {
                    outName = "group.txt";
                } else {
                    // Other entries keep their archive name; only the p2p and group prefixes map
                    // to fixed files, so several matching entries overwrite one another and the
                    // last one wins (without force, an existing file is kept and the first wins).
                    outName = zipEntry.getName();
                }

                // Entry names may include subdirectories; openOutputStream creates any missing
                // parents.
                File outputFile = new File(outPathString + outName);
                if (!isInsideDir(baseDir, outputFile)) {
                    continue;
                }
                if (outputFile.exists() && force) {
                    outputFile.delete();
                } else if (outputFile.exists()) {
                    continue;
                }

                // A failed copy is printed and the loop moves on, but an IOException from closing
                // the streams propagates out of unzip.
                try {
                    in = zip.getInputStream(zipEntry);
                    out = openOutputStream(new File(outPathString + outName));
                    copyStream(in, out);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (in != null) {
                        in.close();
                    }
                    if (out != null) {
                        out.close();
                    }
                }
            }
        }
        // Returns true once the loop finishes, even if entries failed; errors before the loop
        // throw instead. The ZipFile is closed on every path.
        return true;
        } finally {
            zip.close();
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links. The separator-terminated prefix makes
     * "/x/msgzip2" fail for base "/x/msgzip", while "/x/msgzip/a.txt" passes.
     */
    private static boolean isInsideDir(File baseDir, File target) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return targetPath.equals(basePath) || targetPath.startsWith(prefix);
    }

    public static long copyStream(final InputStream input, final OutputStream output) throws IOException {
        // Uses a buffer of 8024 bytes.
        return copyStreamBuffered(input, output, 8024);
    }

    /**
     * Copies until read returns -1 and returns the total byte count; neither stream is closed
     * here.
     */
    public static long copyStreamBuffered(final InputStream input, final OutputStream output, final int bufferSize) throws IOException {
        final byte[] buffer = new byte[bufferSize];
        long count = 0;
        for (int n = 0; -1 != (n = input.read(buffer)); ) {
            output.write(buffer, 0, n);
            count += n;
        }
        return count;
    }

    /**
     * Throws if the file exists but is a directory or cannot be written, or if missing parent
     * directories cannot be created. The returned stream truncates an existing file.
     */
    public static FileOutputStream openOutputStream(File file) throws IOException {
        if (file.exists()) {
            if (file.isDirectory()) {
                throw new IOException("File '" + file + "' exists but is a directory");
            }
            if (file.canWrite() == false) {
                throw new IOException("File '" + file + "' cannot be written to");
            }
        } else {
            File parent = file.getParentFile();
            if (parent != null && parent.exists() == false) {
                if (parent.mkdirs() == false) {
                    throw new IOException("File '" + file + "' could not be created");
                }
            }
        }
        return new FileOutputStream(file);
    }
}
