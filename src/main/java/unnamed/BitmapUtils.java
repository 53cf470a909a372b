/*
 * Decodes image files into reduced-size bitmaps and writes them back out as JPEG under a byte
 * budget. saveCompressed calls loadScaledBitmap. For .jpg/.jpeg paths, loadScaledBitmap first lets
 * decodeExifThumbnail choose between the embedded EXIF thumbnail and a subsampled decode of the
 * file. For other paths, or when that gives nothing, it decodes in two passes with BitmapFactory:
 * bounds first, then pixels at the sample size from computeSampleSize. compressToLimit then lowers
 * JPEG quality until the encoded size fits. Every method is static and keeps no state between
 * calls.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {
    /**
     * Returns null when the file can't be opened or decoded, because IOException is swallowed. The
     * thumbnail flag switches the limits from 720 px per side and 196608 pixels to 96 px and 16384
     * pixels.
     */
    public static Bitmap loadScaledBitmap(String path, int MAX_PIX, boolean isThumbnail){
        int MAX_PIC_SIDE_PIX = 720; //边长像素
        int MAX_PIC_AREA_PIX = 196608; //像素数
        if(isThumbnail){
            MAX_PIC_AREA_PIX = 16384;
            MAX_PIC_SIDE_PIX = 96;
        }
        Bitmap bitmap = null;
        DecodeResult result = new DecodeResult();
        // The extension test is case-sensitive, so a path ending in ".JPG" skips the EXIF route
        // and goes straight to the full decode.
        if (path.endsWith(".jpg") || path.endsWith(".jpeg")) {
            decodeExifThumbnail(path, MAX_PIC_SIDE_PIX, MAX_PIC_AREA_PIX, result);
            bitmap = result.bitmap;
        }
        // Reached for non-JPEG paths and whenever the EXIF route returned no bitmap.
        if (bitmap == null) {
            FileInputStream inputStream = null;
            try {
                inputStream = new FileInputStream(path);
                FileDescriptor fd = inputStream.getFD();

                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                bmOptions.inSampleSize = 1;
                //只解码图片边沿
                bmOptions.inJustDecodeBounds = true;
                if (bmOptions.mCancel || bmOptions.outWidth == -1 || bmOptions.outHeight == -1) {
                    return null;
                }
                // With inJustDecodeBounds set, this call only fills outWidth and outHeight and
                // allocates no pixels. computeSampleSize needs those sizes before the real decode.
                BitmapFactory.decodeFile(path, bmOptions);
                //计算缩放比
                bmOptions.inSampleSize = computeSampleSize(bmOptions, MAX_PIC_SIDE_PIX, MAX_PIC_AREA_PIX);
                bmOptions.inJustDecodeBounds = false;
                bmOptions.inDither = false;
                bmOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;

                // The descriptor comes from the stream that is still open. If decoding it gives
                // null, decoding the path with the same options is the second attempt.
                bitmap = BitmapFactory.decodeFileDescriptor(fd,
                        null, bmOptions);
                if(bitmap == null){
                    bitmap = BitmapFactory.decodeFile(path, bmOptions);
                }
            } catch (IOException e) {
            }finally {
                if(inputStream != null){
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        return bitmap;
    }

    /**
     * Turns the raw ratio from calculateSampleSize into the value actually used. Ratios up to 8
     * round up to a power of two, larger ones round up to a multiple of 8, and the result is then
     * halved with a floor of 1. Example: a 4000x3000 image with limits 720 and 196608 gives a raw
     * 8 (area bound ceil(sqrt(61.0)) = 8 beats side bound 4). That stays 8 after rounding and is
     * halved to 4, so the decode is 1000x750.
     */
    private static int computeSampleSize(BitmapFactory.Options options, int maxSidePix, int maxPix) {
        int initialSize = calculateSampleSize(options, maxSidePix, maxPix);

        int roundedSize;
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }
        // Because of this halving, the decoded bitmap can be larger than both limits. It is shrunk
        // afterwards only by JPEG quality, never by size.
        roundedSize = roundedSize / 2;
        if (roundedSize < 1) {
            roundedSize = 1;
        }
        return roundedSize;
    }

    /**
     * lowerBound is the smallest ratio that brings the area under totalPix. upperBound is the
     * largest ratio that keeps both sides at least sidePix. A value of -1 switches either limit
     * off. When the bounds don't overlap the area bound wins; otherwise the side bound is used
     * whenever a side limit is given. An unreadable file (sizes 0 or -1) yields 0 or 1 here, and
     * computeSampleSize lifts that to 1.
     */
    private static int calculateSampleSize(BitmapFactory.Options options, int sidePix, int totalPix) {
        double w = options.outWidth;
        double h = options.outHeight;
        int lowerBound = (totalPix == -1) ? 1 :
                (int) Math.ceil(Math.sqrt(w * h / totalPix));
        int upperBound = (sidePix == -1) ? 128 :
                (int) Math.min(Math.floor(w / sidePix), Math.floor(h / sidePix));

        if (upperBound < lowerBound) {
            // return the larger one when there is no overlapping zone.
            return lowerBound;
        }
        if ((totalPix == -1) && (sidePix == -1)) {
            return 1;
        } else if (sidePix == -1) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }

    /**
     * Output of decodeExifThumbnail. bytes, width and height are set only when the EXIF thumbnail
     * was chosen and decoded, and width and height are its sizes before subsampling.
     */
    static class DecodeResult {
        public Bitmap bitmap;
        public byte[] bytes;
        public int width;
        public int height;

        private DecodeResult() {
        }
    }

    /**
     * Reads the bounds of both the embedded EXIF thumbnail and the full file and applies the same
     * sample-size rules to each. It keeps whichever gives the wider result, and a tie goes to the
     * thumbnail. A null path, or a failed decode, leaves result.bitmap null, which sends
     * loadScaledBitmap to its own decode.
     */
    private static void decodeExifThumbnail(String filePath, int targetSize, int maxPixels,
                                            DecodeResult result) {
        if (filePath == null) {
            return;
        }
        byte[] thumbData = null;
        try {
            ExifInterface exif = new ExifInterface(filePath);
            if (exif != null) {
                thumbData = exif.getThumbnail();
            }
        } catch (IOException e) {
        }
        BitmapFactory.Options minPbFactory = new BitmapFactory.Options();
        BitmapFactory.Options exifFactory = new BitmapFactory.Options();
        int exifThumbWidth = 0;
        if (thumbData != null) {
            exifFactory.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(thumbData, 0, thumbData.length, exifFactory);
            exifFactory.inSampleSize = computeSampleSize(exifFactory, targetSize, maxPixels);
            // Width after subsampling; it is compared with the full file's subsampled width below.
            exifThumbWidth = exifFactory.outWidth / exifFactory.inSampleSize;
        }
        minPbFactory.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, minPbFactory);
        minPbFactory.inSampleSize = computeSampleSize(minPbFactory, targetSize, maxPixels);
        int thumbWidth = minPbFactory.outWidth / minPbFactory.inSampleSize;
        // Example: a 160x120 thumbnail gets sample size 1 (width 160), while a 4000x3000 file gets
        // 4 (width 1000), so the file itself is decoded.
        if (thumbData == null || exifThumbWidth < thumbWidth) {
            minPbFactory.inJustDecodeBounds = false;
            result.bitmap = BitmapFactory.decodeFile(filePath, minPbFactory);
        } else {
            int w = exifFactory.outWidth;
            int h = exifFactory.outHeight;
            exifFactory.inJustDecodeBounds = false;
            result.bitmap = BitmapFactory.decodeByteArray(thumbData, 0, thumbData.length, exifFactory);
            if (result.bitmap != null) {
                result.bytes = thumbData;
                result.width = w;
                result.height = h;
            }
        }
    }

    /** Same as saveCompressed. */
    public static boolean compressImage(String outpath, String inpath, int MAX_PIX, boolean isThumbnail) {
        return saveCompressed(outpath, inpath, MAX_PIX, isThumbnail);
    }

    /**
     * Writes the JPEG from compressToLimit with a 20 KB budget for thumbnails and 100 KB
     * otherwise. The output file is opened before compression, so it is created even when
     * compression returns null. In that case true is still returned with an empty file. Any
     * exception, or a null bitmap, gives false.
     */
    public static boolean saveCompressed(String outpath, String inpath, int MAX_PIX, boolean isThumbnail) {
        FileOutputStream outputStream = null;
        try {
            Bitmap bitmap = loadScaledBitmap(inpath, MAX_PIX, isThumbnail);
            if(bitmap == null){
                return false;
            }
            // A bare file name has no parent, so f is null. The exception that follows is caught
            // and the method returns false.
            File f = new File(outpath).getParentFile();
            if(!f.exists()){
                f.mkdirs();
            }
            outputStream = new FileOutputStream(outpath);
            //compress to bytes
            byte[] bytes = null;
            if(isThumbnail){
                bytes = compressToLimit(bitmap, 20); //20kb
            }else{
                bytes = compressToLimit(bitmap, 100);//100kb
            }
            //save to file
            if(bytes != null) {
                outputStream.write(bytes);
                outputStream.flush();
            }
            return true;
        } catch (Exception e) {
            return false;
        }finally {
            if(outputStream != null){
                try {
                    outputStream.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Encodes at quality 100, then re-encodes while the size in whole kilobytes is above the
     * limit. The qualities tried are 80, 70 … 10, then 9, 8 … 1. At 1 the loop stops even if the
     * result is still too large. Integer division lets up to limit*1024+1023 bytes pass, e.g.
     * 20479 bytes for a limit of 20. Returns null on any exception.
     */
    private static byte[] compressToLimit(Bitmap bitmap, int bytesLimit){
        byte[] bytes = null;
        ByteArrayOutputStream stream = null;
        int initQuality = 100;
        int reduceRate = 10;
        int quality = initQuality - reduceRate;
        try {
            stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, initQuality, stream);
            bytes = stream.toByteArray();
            boolean rate10 = true;
            while(bytes.length / 1024 > bytesLimit){
                if(rate10 && quality > 10){
                    quality -= reduceRate;
                } else {
                    rate10 = false;
                    if(quality > 1){
                        quality--;
                    }else{
                        break;
                    }
                }

                stream.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
                bytes = stream.toByteArray();
            }
        } catch (Exception e) {
            return null;
        }finally{
            if(stream != null){
                try {
                    stream.close();
                } catch (Exception e) {
                }
            }
        }
        return bytes;
    }
}
