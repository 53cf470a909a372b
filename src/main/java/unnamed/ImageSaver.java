package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes an edited picture to a file: PNG when the path ends in .png, else JPEG.
 */
public class ImageSaver {

    /**
     * Writes bitmap to path, making its folder when needed. With addToGallery the file is also
     * handed to the media scanner so that the gallery shows it.
     */
    public static void saveBitmap(Context context, String path, boolean addToGallery, Bitmap bitmap) throws IOException {
        if (bitmap == null) {
            throw new IOException("no bitmap to save");
        }
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot make " + dir);
        }
        Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        FileOutputStream out = new FileOutputStream(file);
        try {
            if (!bitmap.compress(format, 90, out)) {
                throw new IOException("cannot write " + path);
            }
            out.flush();
        } finally {
            out.close();
        }
        if (addToGallery) {
            MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
        }
    }
}
