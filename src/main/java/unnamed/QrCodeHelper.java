package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.EnumMap;
import java.util.Map;

/**
 * Makes QR code images, reads codes out of pictures, and saves code images to the gallery.
 */
public class QrCodeHelper {

    /**
     * Draws the text as a black-on-white code of the given format and size in pixels; null when
     * the text cannot be encoded.
     */
    public Bitmap encodeQrCode(String content, BarcodeFormat format, int width, int height) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        try {
            Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix = new MultiFormatWriter().encode(content, format, width, height, hints);
            int w = matrix.getWidth();
            int h = matrix.getHeight();
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                int offset = y * w;
                for (int x = 0; x < w; x++) {
                    pixels[offset + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
            return bitmap;
        } catch (Exception e) {
            Logger.error(AppConfig2.logTag, e.getMessage(), e);
            return null;
        }
    }

    /**
     * Reads a code (QR or barcode) from the picture; null when there is none.
     */
    public Result decode(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        MultiFormatReader reader = new MultiFormatReader();
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(source));
        try {
            try {
                return reader.decode(image, hints);
            } catch (ReaderException e) {
                // Some codes hold a run of modules that the corner search takes for a corner; a
                // picture that is just the code (as encodeQrCode draws it) is read as a whole.
                hints.put(DecodeHintType.PURE_BARCODE, Boolean.TRUE);
                return reader.decode(image, hints);
            }
        } catch (ReaderException e) {
            return null;
        } catch (Exception e) {
            Logger.error(AppConfig2.logTag, e.getMessage(), e);
            return null;
        } finally {
            reader.reset();
        }
    }

    public Result decodeQrCode(Bitmap bitmap) {
        return decode(bitmap);
    }

    /**
     * Writes the image as PNG into the picture save folder and tells the gallery about it.
     * Returns the file path, or null when writing failed.
     */
    public String saveImage(Bitmap bitmap, Context context) {
        if (bitmap == null) {
            return null;
        }
        File dir = TextUtils.isEmpty(DensityUtil.savePath)
                ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                : new File(DensityUtil.savePath);
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        File file = new File(dir, "qrcode_" + System.currentTimeMillis() + ".png");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } catch (Exception e) {
            Logger.error(AppConfig2.logTag, e.getMessage(), e);
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        return file.getAbsolutePath();
    }
}
