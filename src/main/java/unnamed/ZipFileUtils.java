/*
 * Creates and extracts zip archives with java.util.zip. zipFiles writes a single file, or the
 * contents of a directory, into a new archive; addToZip recurses through subdirectories and builds
 * entry names from the relative path. unzipFiles extracts every entry under a target directory and
 * refuses entries whose resolved path falls outside it, using isInsideDir. It continues past a
 * failed entry and reports false at the end.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class ZipFileUtils {

    /**
     * 压缩文件和文件夹
     *
     * @param srcFileString 要压缩的文件或文件夹
     * @param zipFileString 生成的zip路径
     */
    public static void zipFiles(String srcFileString, String zipFileString) throws IOException {
        ZipOutputStream outZip = null;

        try {

            File zipFile = new File(zipFileString);
            File file = new File(srcFileString);
            //创建zip
            outZip = new ZipOutputStream(new FileOutputStream(zipFile));
            //压缩
            if (file.isFile()) {
                addToZip(outZip, file, "");// 压缩文件
            } else {
                File[] files = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    addToZip(outZip, files[i], "");// 压缩文件夹下的文件
                }
            }
        } catch (IOException e) {
            // I/O errors are printed and passed on to the caller.
            e.printStackTrace();
            throw e;
        } finally {
            if (outZip != null) {
                try {
                    // Closing also finishes the archive; an IOException from close is printed and
                    // not rethrown.
                    outZip.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * 如果是文件夹则递归调用
     *
     * @param outZip 输出流
     * @param file   文件
     * @param base   根路径
     */
    private static void addToZip(ZipOutputStream outZip, File file, String base) throws IOException {
        FileInputStream in = null;
        try {
            // Directories get no entry of their own, so an empty directory leaves nothing in the
            // archive. Each level adds "name/" to base.
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    addToZip(outZip, files[i], base + file.getName() + "/");// 递归压缩下一层
                }
            } else {
                int count;
                byte[] data = new byte[4096];
                in = new FileInputStream(file);
                //设置压缩后的文件名
                outZip.putNextEntry(new ZipEntry(base + file.getName()));
                while ((count = in.read(data)) != -1) {
                    outZip.write(data, 0, count);
                }
                outZip.closeEntry();
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * 解压ZIP完整文件，出错的条目被跳过
     *
     * @param zipfile  压缩文件路径
     * @param zippath  解压文件路径
     * @return true 解压成功，否则失败
     */
    public static boolean unzipFiles(String zipfile, String zippath) {
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(zipfile);
            Enumeration<?> entryEnum = zipFile.entries();
            new File(zippath).mkdirs();
            boolean result = true;
            while (entryEnum.hasMoreElements()) {
                InputStream in = null;
                FileOutputStream out = null;
                // Each entry has its own try block, so a bad entry sets result to false and
                // extraction moves on to the next one.
                try {
                    ZipEntry zipEntry = (ZipEntry) entryEnum.nextElement();
                    String name = zipEntry.getName();
                    // An entry whose name contains "../", or whose canonical path lies outside
                    // zippath, is rejected by throwing. The generic catch below logs it, and the
                    // entry is skipped.
                    if(name.contains("../") || !isInsideDir(zippath, new File(zippath + File.separator + name))){
                        throw new Exception("发现不安全的zip文件解压路径！");
                    }
                    if (zipEntry.isDirectory()) {
                        name = zipEntry.getName();
                        // Directory entry names end with "/", which is dropped before mkdirs, so
                        // "sub/" becomes "sub".
                        name = name.substring(0, name.length() - 1);
                        File f = new File(zippath + File.separator + name);
                        f.mkdirs();
                    } else {
                        // Parent directories are created for both backslash and slash separators,
                        // so "a/b/c.txt" creates zippath/a/b before the file is opened.
                        int index = name.lastIndexOf("\\");
                        if (index != -1) {
                            File df = new File(zippath + File.separator + name.substring(0, index));
                            df.mkdirs();
                        }
                        index = name.lastIndexOf("/");
                        if (index != -1) {
                            File df = new File(zippath + File.separator + name.substring(0, index));
                            df.mkdirs();
                        }
                        File f = new File(zippath + File.separator + zipEntry.getName());
                        in = zipFile.getInputStream(zipEntry);
                        out = new FileOutputStream(f);
                        byte[] by = new byte[1024];
                        int c;
                        while ((c = in.read(by)) != -1) {
                            out.write(by, 0, c);
                        }
                        out.flush();
                    }
                } catch (IOException e) {
                    Logger.error(AppConfig.logTag, e.getMessage(), e);
                    result = false;
                } catch (Exception e) {
                    Logger.error(AppConfig.logTag, e.getMessage(), e);
                    result = false;
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                        }
                    }
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
            // True only when every entry was extracted; false if any entry failed or the archive
            // could not be opened or read.
            return result;
        } catch (IOException e) {
            Logger.error(AppConfig.logTag, e.getMessage(), e);
            return false;
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private static boolean isInsideDir(String dir, File target) throws IOException {
        // Canonical paths resolve "..", "." and symbolic links, so the check sees where the file
        // really lands.
        String basePath = new File(dir).getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        // The trailing separator stops a sibling with a longer name from passing. With base
        // /data/out, the path /data/out2/x does not start with /data/out/ and is rejected, while
        // /data/out/x is accepted.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return targetPath.equals(basePath) || targetPath.startsWith(prefix);
    }

    /** Same as unzipFiles. */
    public static boolean unzip(String zipfile, String zippath) {
        return unzipFiles(zipfile, zippath);
    }
}
