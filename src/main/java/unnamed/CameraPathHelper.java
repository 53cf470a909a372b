/*
 * Starts the camera, the image picker and the crop screen for an Activity, and builds the file
 * paths their results are written to. takePhoto sets the shared static photoPath and photoUri only
 * after CAMERA permission is granted. The caller then reads the path back through getPhotoPath or
 * one of its aliases in onActivityResult for the same request code. Both crop starters write the
 * bitmap to one fixed temporary file and launch CropImage with request code 2002. rotateBitmap90
 * is a standalone bitmap utility.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;

import com.ralreno.core.util.corpimage.CropImage;
import com.ralreno.oncon.R;

import java.io.File;

public class CameraPathHelper {
    /**
     * Absolute path of the temporary image last handed to CropImage by either crop starter; both
     * point it at the same TEMPIMG.png file.
     */
    private static String cropImagePath = null;

    /**
     * Null until the first granted takePhoto, overwritten on every later grant, and set to an
     * empty string by clearPhotoPath.
     */
    public static String photoPath;
    /**
     * File URI of photoPath, handed to the camera app as EXTRA_OUTPUT so the full-size image is
     * written there rather than returned in the result intent.
     */
    public static Uri photoUri;

    /**
     * The work happens only in the grant callback, so the capture may start after this method has
     * returned. On denial onDeined does nothing and photoPath keeps its previous value.
     */
    public static void takePhoto(final Activity context, final int requestCode) {
        DeviceInfo.requestPermission(new PermissionCallback() {
            @Override
            public void onPermissionGranted(String[] permissions) {
                try{
                    Intent intent = new Intent(  
                            "android.media.action.IMAGE_CAPTURE");
                    // Example: <external storage>/<appDir>/oncon/photos/camera_<millis>.jpg; the
                    // millisecond timestamp gives each capture its own file.
                    photoPath = Environment.getExternalStorageDirectory() + "/" + AppConfig2.appDir + "/oncon/photos/camera_"  
                            + System.currentTimeMillis() + ".jpg";  
                    File photofile = new File(photoPath);
                    File parent = photofile.getParentFile();
                    // The camera app can only write the output file if its directory exists.
                    if(!parent.exists()){
                        parent.mkdirs();
                    }

                    photoUri = Uri.fromFile(photofile);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);  

                    // photoPath and photoUri are already updated before this launch, so they hold
                    // the new path even if the launch throws.
                    context.startActivityForResult(intent,
                            requestCode);  
                }catch (Exception e){
                    // Any exception in building or launching the intent ends here, showing a
                    // centered toast made of two string resources.
                    ToastUtils.makeToast(context, context.getString(R.string.camera)+context.getString(R.string.fail), Gravity.CENTER, 0, 0, 0).show();
                }

            }

            @Override
            public void onDeined(String[] permissions) {

            }
        },new String[]{Manifest.permission.CAMERA});
    }

    /** Same as getPhotoPath: the path of the photo the camera was last asked to take. */
    public static String getPendingPath() {
        return getPhotoPath();
    }

    /** Same as getPhotoPath: the path of the photo the camera was last asked to take. */
    public static String getPath() {
        return getPhotoPath();
    }

    /** Same as getPhotoPath: the path of the photo the camera was last asked to take. */
    public static String getCameraPath() {
        return getPhotoPath();
    }

    /** Same as getPhotoPath: the path of the photo the camera was last asked to take. */
    public static String getCameraImagePath() {
        return getPhotoPath();
    }

    /** Same as getPhotoPath: the path of the photo the camera was last asked to take. */
    public static String getImagePath() {
        return getPhotoPath();
    }

    /** Same as getPhotoPath: the path of the photo the camera was last asked to take. */
    public static String getCapturePath() {
        return getPhotoPath();
    }

    /** Same as takePhoto. */
    public static void startCamera(Activity context, int requestCode) {
        takePhoto(context, requestCode);
    }

    /** Same as takePhoto. */
    public static void startCameraCapture(Activity context, int requestCode) {
        takePhoto(context, requestCode);
    }

    /** Same as takePhoto. */
    public static void openCamera(Activity context, int requestCode) {
        takePhoto(context, requestCode);
    }

    public static String getPhotoPath() {
        return photoPath;
    }

    /**
     * Sets an empty string rather than null, so after this call getPhotoPath returns "" instead of
     * null.
     */
    public static void clearPhotoPath() {
        photoPath = "";
    }

    /** Forgets the pending photo, as clearPhotoPath does. */
    public static void reset() {
        clearPhotoPath();
    }

    public static void setPhotoPath(String path) {
        photoPath = path;
    }
    
    /**
     * Passes a null chooser title; the picked content arrives in the caller's onActivityResult
     * under requestCode.
     */
    public static void pickImage(Activity context, int requestCode) {  
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);  
        intent.setType("image/*");  
        context.startActivityForResult(Intent.createChooser(intent, null),  
                requestCode);  
    } 
    
    /**
     * Keeps only the extension, from the last "." of fileEx: "a.b.png" gives
     * .../photos/picture_<millis>.png. If fileEx has no "." this throws
     * StringIndexOutOfBoundsException. It only builds the string and creates no directory.
     */
    public static String buildPicturePath(String fileEx) {  
        return Environment.getExternalStorageDirectory() + "/" + AppConfig2.appDir + "/oncon/photos/picture_"  
                    + System.currentTimeMillis() + fileEx.substring(fileEx.lastIndexOf("."));
    }

    /**
     * Saves the bitmap as TEMPIMG.png in the app's internal files directory, replacing the
     * previous copy on each call. It then opens CropImage for a circular 1:1 crop with 720 by 720
     * output. Any exception is logged and no screen is started.
     */
    public static void startCrop(Activity context, Bitmap stitch) {
        try {
            File fileTheme = context.getFilesDir();
            final String PATHHG =
                    fileTheme.getAbsolutePath() + File.separator + "TEMPIMG.png";
            DensityUtil.saveBitmap(PATHHG, stitch);

            File file = new File(PATHHG);
            cropImagePath = file.getAbsolutePath();

            Intent intent = new Intent(context, CropImage.class);
            Bundle bundle = new Bundle();
            bundle.putString("circleCrop", "true");
            bundle.putInt("aspectX", 1);
            bundle.putInt("aspectY", 1);
            bundle.putInt("outputX", 720);
            bundle.putInt("outputY", 720);
            intent.setDataAndType(
                    Uri.fromFile(file)
                    , "image/*");
            intent.putExtras(bundle);

            context.startActivityForResult(intent, 2002);
        } catch (Exception e) {
            Log.e(AppConfig2.logTag, e.getMessage(), e);
        }
    }

    /**
     * Same flow as startCrop, but with caller-chosen aspect ratio and output size, and saved
     * through ImageUtils.saveBitmap. It uses the same request code 2002, so the result handler
     * cannot tell the two apart by code.
     */
    public static void startCropWithSize(Activity context, Bitmap stitch, int aspectX, int aspectY, int outputX, int outputY) {
        try {
            File fileTheme = context.getFilesDir();
            File file = ImageUtils.saveBitmap(stitch, fileTheme.getAbsolutePath() + File.separator, "TEMPIMG.png");
            cropImagePath = file.getAbsolutePath();

            Intent intent = new Intent(context, CropImage.class);
            Bundle bundle = new Bundle();
            bundle.putString("circleCrop", "true");
            bundle.putInt("aspectX", aspectX);
            bundle.putInt("aspectY", aspectY);
            bundle.putInt("outputX", outputX);
            bundle.putInt("outputY", outputY);
            intent.setDataAndType(
                    Uri.fromFile(file)
                    , "image/*");
            intent.putExtras(bundle);

            context.startActivityForResult(intent, 2002);
        } catch (Exception e) {
            Log.e(AppConfig2.logTag, e.getMessage(), e);
        }
    }

    /**
     * Rotates 90 degrees clockwise about the centre with filtering on; createBitmap sizes the
     * result to the rotated bounds, so 400x300 becomes 300x400. Any Exception, such as a null
     * bitmap, yields null.
     */
    public static Bitmap rotateBitmap90(Bitmap bitmap) {
        try {
            Matrix matrix = new Matrix();
            matrix.setRotate(90F, bitmap.getWidth() / 2F, bitmap.getHeight() / 2F);
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (Exception e) {
            return null;
        }
    }
}
