/*
 * Static helpers for image files. They shrink a bitmap and JPEG-encode it under a byte limit,
 * write that result to a file, launch the platform crop intent, and prepare a temp JPEG in a
 * per-package temp directory after clearing old .jpg files there. saveBitmap builds on
 * compressBitmap and closeQuietly, and createTempFile builds on deleteFilesWithSuffix.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageUtils {
    public ImageUtils() {
    }

    /**
     * The scale makes the longer side equal newSize and enlarges smaller images too. For example,
     * 1200×800 with newSize 600 gives scale 0.5, so the result is 600×400.
     */
    public static byte[] compressBitmap(Bitmap originalBitmap, int newSize, int newMaxSize) {
        float scale = 1.0F;
        int originalWidth = originalBitmap.getWidth();
        int originalHeight = originalBitmap.getHeight();
        if(originalWidth > originalHeight)
            scale = (float)newSize / (float)originalWidth;
        else
            scale = (float)newSize / (float)originalHeight;
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        Bitmap bitmap1 = Bitmap.createBitmap(originalBitmap, 0, 0, originalWidth, originalHeight, matrix, false);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 70;
        bitmap1.compress(android.graphics.Bitmap.CompressFormat.JPEG, options, baos);
        int size;
        // The bitmap is re-encoded at falling quality until it fits newMaxSize. The loop stops
        // once quality reaches 0, so the last pass tried is quality 10, and the returned bytes can
        // still exceed newMaxSize.
        for(size = baos.size(); options != 0 && size > newMaxSize;)
        {
            if(options < 0)
                options = 0;
            baos.reset();
            bitmap1.compress(android.graphics.Bitmap.CompressFormat.JPEG, options, baos);
            size = baos.size();
            options -= 10;
        }

        return baos.toByteArray();
    }

    /**
     * Any IOException from close is logged instead of thrown, so this can be called from a finally
     * block.
     */
    public static void closeQuietly(InputStream input, OutputStream output) {
        try {
            if (input != null) {
                input.close();
            }
            if (output != null) {
                output.close();
            }
        } catch (IOException e) {
            Log.e(AppConfig2.logTag, e.getMessage(), e);
        }
    }

    /**
     * The file always uses a 600 px longest side and a 204800-byte cap, and any existing file of
     * that name is deleted first. Write errors are only logged and the File is still returned, so
     * the file existing does not prove the write succeeded.
     */
    public static File saveBitmap(Bitmap bitmap,String savePath, String fileName) {
        File file = null;
        byte[] by = ImageUtils.compressBitmap(bitmap,600,204800);

        file = new File(savePath, fileName);
        FileOutputStream fo = null;
        try {
            if (file.exists()) {
                file.delete();
            }

            fo = new FileOutputStream(file);
            fo.write(by);
            fo.flush();
        } catch (Exception e) {
            Log.e(AppConfig2.logTag, e.getMessage(), e);
        } finally {
            ImageUtils.closeQuietly(null, fo);
        }
        return file;
    }

    /**
     * mContext must be an Activity, or the cast throws ClassCastException. The intent asks for a
     * 1:1 crop of px×py, with the result bitmap returned in the intent data.
     */
    public static void startCrop(Uri uri, int px, int py, Context mContext, int requestCode)
    {
        Intent intent = new Intent("com.android.camera.action.CROP");
        Log.d(AppConfig2.logTag,"uri1=" + uri + " uri.getpath=" + uri.getPath());
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX",px);
        intent.putExtra("outputY",py);
        intent.putExtra("return-data", true);
        ((Activity)mContext).startActivityForResult(intent, requestCode);
    }

    /**
     * The base directory is external storage when DeviceInfo.hasExternalStorage() is true,
     * otherwise the app cache dir. Every .jpg under the temp directory is deleted before a new one
     * is created, so temp files returned earlier are gone. Any exception yields null.
     */
    public static File createTempFile(Context mContext){
        if(DeviceInfo.hasExternalStorage()){
            try {
                String imgRoot = (new StringBuilder(String.valueOf(Environment.getExternalStorageDirectory().getAbsolutePath()))).append("/").append(mContext.getPackageName()).append("/").append("temp").append("/").toString();
                File tmpDir = new File(imgRoot);
                if(!tmpDir.exists())
                    tmpDir.mkdirs();
                deleteFilesWithSuffix(tmpDir, ".jpg");
                return File.createTempFile("temp", ".jpg", tmpDir);
            } catch (Exception e) {
                Log.d(AppConfig2.logTag, (new StringBuilder("SD卡临时文件读取错误")).append(e.toString()).toString());
            }
        } else{
            try {
                String imgRoot = (new StringBuilder(String.valueOf(mContext.getCacheDir().getAbsolutePath()))).append("/").append(mContext.getPackageName()).append("/").append("temp").append("/").toString();
                File tmpDir = new File(imgRoot);
                if(!tmpDir.exists())
                    tmpDir.mkdirs();
                deleteFilesWithSuffix(tmpDir, ".jpg");
                return File.createTempFile("temp", ".jpg", tmpDir);
            } catch (Exception e) {
                Log.d(AppConfig2.logTag, "缓存目录临时文件读取错误！");
            }

        }
        return null;
    }

    /**
     * Recurses into directories and deletes only files whose names end with suffix; the
     * directories themselves are kept.
     */
    public static void deleteFilesWithSuffix(File f, String suffix)
    {
        if(f == null || !f.exists())
        {
            System.out.println("file not exists!\n");
            return;
        }
        if(f.isFile() && f.getName().endsWith(suffix))
            f.delete();
        else
            if(f.isDirectory())
            {
                File files[] = f.listFiles();
                for(int i = 0; i < files.length; i++)
                    deleteFilesWithSuffix(files[i], suffix);

            }
    }
}
