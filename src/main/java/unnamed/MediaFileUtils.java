package unnamed;

import java.io.File;
import java.net.URLConnection;

/**
 * Tells pictures and videos apart by their file name's type (MIME type guessed from the
 * extension); a file of no known type is neither.
 */
public class MediaFileUtils {

    public static boolean isImage(File file, String name) {
        String type = mimeType(file, name);
        return type != null && type.startsWith("image/");
    }

    public static boolean isVideo(File file, String name) {
        String type = mimeType(file, name);
        return type != null && type.startsWith("video/");
    }

    private static String mimeType(File file, String name) {
        String n = name != null ? name : (file != null ? file.getName() : null);
        if (n == null) {
            return null;
        }
        String type = URLConnection.guessContentTypeFromName(n.toLowerCase());
        if (type == null) {
            String lower = n.toLowerCase();
            if (lower.endsWith(".mp4") || lower.endsWith(".3gp") || lower.endsWith(".mkv") || lower.endsWith(".webm")) {
                type = "video/*";
            } else if (lower.endsWith(".webp") || lower.endsWith(".heic")) {
                type = "image/*";
            }
        }
        return type;
    }
}
