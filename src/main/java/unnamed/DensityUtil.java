package unnamed;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Screen density conversions, and the bitmap, drawable and file helpers that go with showing and
 * saving pictures: sample sizes, round corners, flips, saving to the gallery folder, sharing,
 * content-uri paths and video thumbnails.
 */
public class DensityUtil {

    private static final String APP_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + AppConfig2.appDirName + File.separator + "oncon" + File.separator;

    /** 保存图片的相册目录 */
    public static final String SAVE_DIR = APP_ROOT + "images" + File.separator;
    public static final String SAVE_PATH = SAVE_DIR;
    public static final String saveType = SAVE_DIR;
    public static final String savePath = SAVE_DIR;

    /** 下载文件目录 */
    public static final String downloadDir = APP_ROOT + "download" + File.separator;

    /** 分享文件的类型 */
    public static final String FILE_TYPE_IMAGE = "image/*";
    public static final String FILE_TYPE_VIDEO = "video/*";
    public static final String FILE_TYPE_FILE = "*/*";

    // ------------------------------------------------------------------
    // dp / px
    // ------------------------------------------------------------------

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + (dpValue >= 0 ? 0.5f : -0.5f));
    }

    public static int dipToPx(Context context, float dpValue) {
        return dip2px(context, dpValue);
    }

    public static int dpToPx(Context context, float dpValue) {
        return dip2px(context, dpValue);
    }

    public static int toPx(Context context, float dpValue) {
        return dip2px(context, dpValue);
    }

    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + (pxValue >= 0 ? 0.5f : -0.5f));
    }

    public static int px2dp(Context context, float pxValue) {
        return px2dip(context, pxValue);
    }

    public static int pxToDp(Context context, float pxValue) {
        return px2dip(context, pxValue);
    }

    // ------------------------------------------------------------------
    // sample sizes
    // ------------------------------------------------------------------

    /**
     * The power-of-two sample size that keeps a decoded image within maxNumOfPixels pixels and,
     * when minSideLength is not -1, its shorter side at least minSideLength. The options must
     * hold the bounds from a decode with inJustDecodeBounds.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        int initialSize = computeInitialSampleSize(options, minSideLength, maxNumOfPixels);
        int roundedSize;
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }
        return roundedSize;
    }

    public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        return calculateInSampleSize(options, minSideLength, maxNumOfPixels);
    }

    private static int computeInitialSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;
        if (w <= 0 || h <= 0) {
            return 1;
        }
        int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        int upperBound = (minSideLength == -1) ? 128
                : (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
        if (upperBound < lowerBound) {
            return lowerBound;
        }
        if (maxNumOfPixels == -1 && minSideLength == -1) {
            return 1;
        } else if (minSideLength == -1) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }

    // ------------------------------------------------------------------
    // bitmaps and drawables
    // ------------------------------------------------------------------

    /**
     * A copy of the bitmap with rounded corners of the given radius in pixels.
     */
    public static Bitmap toRoundBitmap(Bitmap bitmap, int radius) {
        if (bitmap == null) {
            return null;
        }
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    public static Bitmap roundBitmap(Bitmap bitmap, int radius) {
        return toRoundBitmap(bitmap, radius);
    }

    /** The drawable turned upside down. */
    public static Drawable flipDrawable(Drawable drawable) {
        Matrix matrix = new Matrix();
        matrix.postScale(1, -1);
        return transform(drawable, matrix);
    }

    /** The drawable mirrored top to bottom, for a tooltip that points the other way. */
    public static Drawable mirrorDrawable(Drawable drawable) {
        return flipDrawable(drawable);
    }

    public static Drawable rotateDrawable(Drawable drawable, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return transform(drawable, matrix);
    }

    private static Drawable transform(Drawable drawable, Matrix matrix) {
        Bitmap source = drawableToBitmap(drawable);
        if (source == null) {
            return drawable;
        }
        Bitmap result = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        return new BitmapDrawable(MyApplication.getInstance().getResources(), result);
    }

    private static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Rect old = new Rect(drawable.getBounds());
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        drawable.setBounds(old);
        return bitmap;
    }

    /**
     * Decodes a picture at most 1280 pixels on its longer side, turned upright from its EXIF
     * orientation when rotate is true.
     */
    public static Bitmap loadBitmap(String path, boolean rotate) {
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        opts.inSampleSize = calculateInSampleSize(opts, -1, 1280 * 1280);
        opts.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
        if (bitmap == null || !rotate) {
            return bitmap;
        }
        int degrees = readExifDegrees(path);
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private static int readExifDegrees(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * Writes the bitmap to path, PNG for a ".png" name and JPEG otherwise; true when written.
     */
    public static boolean saveBitmap(String path, Bitmap bitmap) {
        if (bitmap == null || TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            return bitmap.compress(format, 90, out);
        } catch (IOException e) {
            Logger.error(AppConfig2.logTag, e.getMessage(), e);
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    /** Writes what the drawable shows to path, as saveBitmap does. */
    public static boolean saveDrawable(String path, Drawable drawable) {
        return saveBitmap(path, drawableToBitmap(drawable));
    }

    /**
     * Shrinks the picture at srcPath to the screen width and writes it to destPath.
     */
    public static boolean compressImage(Activity activity, String srcPath, String destPath) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        return ImageCompressor.saveCompressedImage(destPath, srcPath, dm.widthPixels, false);
    }

    /** The bitmap as JPEG in Base64, or "" without a bitmap. */
    public static String toBase64(Bitmap bitmap) {
        if (bitmap == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    // ------------------------------------------------------------------
    // files
    // ------------------------------------------------------------------

    /**
     * Copies the picture into dir under its own name, tells the media scanner, and tells the
     * user where it went.
     */
    public static void saveImage(Activity activity, String srcPath, String dir) {
        File src = srcPath == null ? null : new File(srcPath);
        if (src == null || !src.exists()) {
            Toast.makeText(activity, R.string.im_imageshow_error, Toast.LENGTH_SHORT).show();
            return;
        }
        String name = src.getName();
        if (name.indexOf('.') < 0) {
            name = name + ".jpg";
        }
        File dest = new File(dir, name);
        if (dest.getAbsoluteFile().equals(src.getAbsoluteFile())
                || copyFile(src.getAbsolutePath(), dest.getAbsolutePath())) {
            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(dest)));
            Toast.makeText(activity, activity.getString(R.string.im_images_saveto) + dir, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(activity, R.string.im_imageshow_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Offers the file to other apps with the system share sheet.
     */
    public static void shareFile(Context context, String path, String type) {
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(Intent.createChooser(intent, null));
    }

    /** Copies a file, creating the target's folder; true when copied. */
    public static boolean copyFile(String srcPath, String destPath) {
        if (TextUtils.isEmpty(srcPath) || TextUtils.isEmpty(destPath)) {
            return false;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(srcPath);
            return writeStream(in, destPath);
        } catch (IOException e) {
            Logger.error(AppConfig2.logTag, e.getMessage(), e);
            return false;
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * Fetches source, an http(s) address or a local path, into destPath; true when written.
     * Call it off the main thread for addresses.
     */
    public static boolean downloadFile(String source, String destPath) {
        if (TextUtils.isEmpty(source)) {
            return false;
        }
        if (!source.startsWith("http://") && !source.startsWith("https://")) {
            return copyFile(source, destPath);
        }
        HttpURLConnection conn = null;
        InputStream in = null;
        try {
            conn = (HttpURLConnection) new URL(source).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            in = conn.getInputStream();
            return writeStream(in, destPath);
        } catch (IOException e) {
            Logger.error(AppConfig2.logTag, e.getMessage(), e);
            new File(destPath).delete();
            return false;
        } finally {
            closeQuietly(in);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Writes a frame of the video as a JPEG thumbnail; true when written.
     */
    public static boolean createVideoThumbnail(String videoPath, String thumbnailPath) {
        Bitmap frame = android.media.ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
        return saveBitmap(thumbnailPath, frame);
    }

    private static boolean writeStream(InputStream in, String destPath) throws IOException {
        File dest = new File(destPath);
        File parent = dest.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(dest);
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            out.flush();
            return true;
        } finally {
            closeQuietly(out);
        }
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // nothing left to do
            }
        }
    }

    // ------------------------------------------------------------------
    // content uris
    // ------------------------------------------------------------------

    /**
     * The file path behind a uri from a picker: document, media-store, content or file uris.
     * Null when the uri names no local file.
     */
    @TargetApi(19)
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (Build.VERSION.SDK_INT >= 19 && DocumentsContract.isDocumentUri(context, uri)) {
            String authority = uri.getAuthority();
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.externalstorage.documents".equals(authority)) {
                String[] split = docId.split(":");
                if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if ("com.android.providers.downloads.documents".equals(authority)) {
                if (docId.startsWith("raw:")) {
                    return docId.substring(4);
                }
                try {
                    Uri contentUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                    return getDataColumn(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    return null;
                }
            } else if ("com.android.providers.media.documents".equals(authority)) {
                String[] split = docId.split(":");
                Uri contentUri = null;
                if ("image".equals(split[0])) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                if (contentUri != null && split.length > 1) {
                    return getDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
                }
            }
            return null;
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    public static String getPathFromUri(Context context, Uri uri) {
        return getPath(context, uri);
    }

    public static String getRealPathFromUri(Context context, Uri uri) {
        return getPath(context, uri);
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                    selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } catch (Exception e) {
            Logger.error(AppConfig2.logTag, e.getMessage(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
