package com.ralreno.oncon.api.core.im.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import unnamed.Logger;

/**
 * Picture helpers for chat and upload: shrinking a photo into the copy that is sent, small
 * thumbnails for lists, and the video hand-off before upload.
 */
public class ThumbnailUtils {

    /** Longest side, in pixels, of a picture sent without the original-size option. */
    private static final int SEND_MAX_SIDE = 1280;
    private static final int SEND_QUALITY = 80;
    private static final int MINI_SIDE = 512;
    private static final int MICRO_SIDE = 96;

    /**
     * Writes the picture at srcPath to destPath as a JPEG, turned upright by its EXIF
     * orientation. With keepOriginalSize false its longest side is brought down to 1280 pixels
     * (kind 1) or to 512 pixels (any other kind). Source and destination may be the same file.
     *
     * @return destPath, or null when the picture cannot be read or written
     */
    public static String createImageThumbnail(String destPath, String srcPath, int kind,
            boolean keepOriginalSize) {
        if (TextUtils.isEmpty(srcPath) || TextUtils.isEmpty(destPath) || !new File(srcPath).exists()) {
            return null;
        }
        int maxSide = keepOriginalSize ? Integer.MAX_VALUE : (kind == 1 ? SEND_MAX_SIDE : MINI_SIDE);
        Bitmap bitmap = decodeBounded(srcPath, maxSide);
        if (bitmap == null) {
            return null;
        }
        bitmap = rotateUpright(bitmap, srcPath);
        File dest = new File(destPath);
        if (dest.getParentFile() != null && !dest.getParentFile().exists()) {
            dest.getParentFile().mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(dest);
            bitmap.compress(Bitmap.CompressFormat.JPEG, SEND_QUALITY, out);
            out.flush();
            return destPath;
        } catch (IOException e) {
            Logger.error(Constants.LOG_TAG, e.getMessage(), e);
            return null;
        } finally {
            bitmap.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // already written or failed above
                }
            }
        }
    }

    /**
     * A small picture of an image file, or of a video's frame when isVideo is set. kind is
     * MediaStore's MINI_KIND (512 px) or MICRO_KIND (96 px), or else the longest side in pixels.
     */
    public static Bitmap createImageThumbnail(String filePath, int kind, boolean isVideo) {
        if (TextUtils.isEmpty(filePath) || !new File(filePath).exists()) {
            return null;
        }
        if (isVideo) {
            return android.media.ThumbnailUtils.createVideoThumbnail(filePath,
                    kind == MediaStore.Images.Thumbnails.MICRO_KIND ? MediaStore.Images.Thumbnails.MICRO_KIND
                            : MediaStore.Images.Thumbnails.MINI_KIND);
        }
        int maxSide = kind == MediaStore.Images.Thumbnails.MINI_KIND ? MINI_SIDE
                : kind == MediaStore.Images.Thumbnails.MICRO_KIND ? MICRO_SIDE : kind;
        Bitmap bitmap = decodeBounded(filePath, maxSide);
        return bitmap == null ? null : rotateUpright(bitmap, filePath);
    }

    /** The centre of the bitmap, scaled to fill width x height. */
    public static Bitmap extractThumbnail(Bitmap source, int width, int height) {
        return android.media.ThumbnailUtils.extractThumbnail(source, width, height);
    }

    /**
     * The file to upload for a video sent without the original-size option. Re-encoding needs a
     * video encoder this client does not carry, so the recorded file is handed on as it is; a
     * missing file gives null.
     */
    public static String createCompressVideo(Context context, String videoPath, String outDir) {
        if (TextUtils.isEmpty(videoPath) || !new File(videoPath).exists()) {
            return null;
        }
        return videoPath;
    }

    /** Decodes the file with the largest power-of-two sample that keeps both sides >= maxSide. */
    private static Bitmap decodeBounded(String path, int maxSide) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        int longest = Math.max(bounds.outWidth, bounds.outHeight);
        while (longest / (sample * 2) >= maxSide) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (side > maxSide) {
            float scale = (float) maxSide / side;
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            bitmap = scaled;
        }
        return bitmap;
    }

    private static Bitmap rotateUpright(Bitmap bitmap, String path) {
        int degrees = 0;
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                degrees = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                degrees = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                degrees = 270;
            }
        } catch (IOException e) {
            // no EXIF data: keep as decoded
        }
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }
}
