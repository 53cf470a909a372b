package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.ralreno.oncon.application.MyApplication;

import java.io.File;

/**
 * Decodes pictures no larger than the screen needs, saves bitmaps, and makes the text items
 * that the photo editor places on its text layer.
 */
public class BitmapLoader {

    private static BitmapLoader instance;

    private final Context context;

    public BitmapLoader(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized BitmapLoader getInstance() {
        if (instance == null) {
            instance = new BitmapLoader(MyApplication.getInstance());
        }
        return instance;
    }

    /**
     * Decodes the picture sampled down to about the screen's size; null when it cannot be read.
     */
    public Bitmap load(String path) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int maxPixels = Math.max(dm.widthPixels * dm.heightPixels, 480 * 800);
        return decode(path, maxPixels);
    }

    /**
     * Decodes the picture sampled down to the view's size, for when a screen-sized one does not
     * fit in memory.
     */
    public Bitmap load(String path, ImageView view) {
        int w = view != null ? view.getWidth() : 0;
        int h = view != null ? view.getHeight() : 0;
        if (w <= 0 || h <= 0) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            w = dm.widthPixels / 2;
            h = dm.heightPixels / 2;
        }
        return decode(path, Math.max(w * h, 1));
    }

    /** As load, for a file that must be there: a missing file throws FileNotFoundException. */
    public Bitmap loadBitmap(String path) throws java.io.IOException {
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            throw new java.io.FileNotFoundException(path);
        }
        return load(path);
    }

    private Bitmap decode(String path, int maxPixels) {
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        if (opts.outWidth <= 0 || opts.outHeight <= 0) {
            return null;
        }
        opts.inSampleSize = DensityUtil.calculateInSampleSize(opts, -1, maxPixels);
        opts.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, opts);
    }

    /** Writes the bitmap to path (PNG for ".png", else JPEG); a failed write throws. */
    public boolean saveBitmap(String path, Bitmap bitmap) throws java.io.IOException {
        if (!DensityUtil.saveBitmap(path, bitmap)) {
            throw new java.io.IOException("cannot write " + path);
        }
        return true;
    }

    /** Writes the bitmap as fileName in the folder dirPath. */
    public boolean saveBitmap(Context context, String dirPath, String fileName, Bitmap bitmap) {
        if (TextUtils.isEmpty(dirPath) || TextUtils.isEmpty(fileName)) {
            return false;
        }
        return DensityUtil.saveBitmap(new File(dirPath, fileName).getAbsolutePath(), bitmap);
    }

    /**
     * A text item for the layer at (x, y) with the given padding, its size scaled to the layer's
     * width; null when there is no text.
     */
    public TextItem createText(String text, TextLayer layer, int padding, int x, int y) {
        if (TextUtils.isEmpty(text) || layer == null) {
            return null;
        }
        float minSize = 16 * context.getResources().getDisplayMetrics().scaledDensity;
        float textSize = Math.max(minSize, layer.getWidth() / 12f);
        return new TextItem(text, x, y, textSize, padding);
    }
}
