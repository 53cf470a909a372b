package unnamed;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Files of the camera and album screens. Their media sit under the app's files folder, in a root
 * folder (such as "Cameras") with one folder a kind: Image, Thumbnail and Video.
 */
public class CameraMediaFiles {

    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_THUMBNAIL = 2;
    public static final int TYPE_VIDEO = 3;

    /** The folder of a kind of media under the root, made when missing. */
    public static File getMediaDir(Context context, int type, String rootPath) {
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        String kind;
        switch (type) {
            case TYPE_IMAGE:
                kind = "Image";
                break;
            case TYPE_THUMBNAIL:
                kind = "Thumbnail";
                break;
            case TYPE_VIDEO:
                kind = "Video";
                break;
            default:
                kind = "Files";
                break;
        }
        File dir = new File(new File(base, rootPath), kind);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /** The files of the folder whose names end in the suffix, newest first; null when there is no such folder. */
    public static List<File> listFiles(File dir, final String suffix) {
        if (dir == null || !dir.isDirectory()) {
            return null;
        }
        File[] files = dir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File d, String name) {
                return suffix == null || name.toLowerCase().endsWith(suffix.toLowerCase());
            }
        });
        if (files == null) {
            return null;
        }
        List<File> list = new ArrayList<File>(Arrays.asList(files));
        Collections.sort(list, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                int byTime = Long.compare(b.lastModified(), a.lastModified());
                return byTime != 0 ? byTime : b.getName().compareTo(a.getName());
            }
        });
        return list;
    }

    /** The file name without its extension: "/x/123.jpg" gives "123". */
    public static String baseName(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * Deletes a medium by its thumbnail path: the thumbnail and the image or video of the same
     * name beside it. False when the thumbnail could not be deleted.
     */
    public static boolean deleteFile(String path, Context context) {
        if (path == null) {
            return false;
        }
        File thumbnail = new File(path);
        String name = baseName(thumbnail);
        File root = thumbnail.getParentFile() != null ? thumbnail.getParentFile().getParentFile() : null;
        if (root != null) {
            for (String kind : new String[]{"Image", "Video"}) {
                File[] same = new File(root, kind).listFiles();
                if (same != null) {
                    for (File f : same) {
                        if (baseName(f).equals(name)) {
                            f.delete();
                            MediaScannerConnection.scanFile(context, new String[]{f.getAbsolutePath()}, null, null);
                        }
                    }
                }
            }
        }
        return !thumbnail.exists() || thumbnail.delete();
    }
}
