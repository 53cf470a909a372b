/*
 * Handles activity results for images that come back as a stored file path, a content URI or a
 * crop output URI. Path and URI results are decoded and passed to CameraPathHelper.startCrop. Crop
 * results are decoded, shown in the optional ImageView and passed to UserAccountManager.setBitmap.
 * One shared instance keeps the latest decoded image in croppedBitmap and recycles the previous
 * one whenever a new one replaces it. The context given to getInstance must be a BaseActivity for
 * the branches that start cropping, because they cast it.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.ralreno.core.util.corpimage.CropImage;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;

import java.io.File;

public class ImageCropHelper {

    private static ImageCropHelper instance;

    private AppCenterBase appCenter;

    /**
     * Latest image from loadImage or loadCroppedImage. Each new load recycles the previous one
     * before replacing it, so a bitmap taken from here earlier must not be drawn after the next
     * load.
     */
    private Bitmap croppedBitmap;

    /**
     * Used in place of a decoded image when the result carries no URI. It stays null unless other
     * code assigns it, and then the ImageView is cleared.
     */
    public static Bitmap defaultBitmap = null;

    private Context context;

    private ImageCropHelper(Context context) {
        this.context = context;
    }

    /**
     * Every call rebinds the context and builds a new UserAccountManager, so the instance always works
     * with the latest caller's context.
     */
    public static ImageCropHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ImageCropHelper(context);
            instance.appCenter = new UserAccountManager(context);
        } else {
            instance.context = context;
            instance.appCenter = new UserAccountManager(context);
        }
        return instance;
    }

    /**
     * Dispatches on requestCode, first on whether data is present. The bitmap argument is the
     * caller's previous image, which most branches recycle before loading a new one. Assigning to
     * the parameter here does not change the caller's variable.
     */
    public void onActivityResult(int requestCode, Bitmap bitmap, Intent data, ImageView imgItem) {
        if (data != null) {
            switch (requestCode) {
                // With data, code 2002 decodes the image behind the result URI and publishes it as
                // the account bitmap.
                case 2002:
                    try {
                        // The cast below assumes appCenter is an UserAccountManager, which getInstance
                        // always sets.
                        loadImage(bitmap, data, imgItem);
                        ((UserAccountManager) appCenter).setBitmap(croppedBitmap);
                    } catch (Exception e) {
                        Log.e(AppConfig2.logTag, e.getMessage(), e);
                    }
                    break;
                // Crop result: loadCroppedImage reads the output URI from the Intent extra, not
                // from getData.
                case 200100:
                    try {
                        loadCroppedImage(bitmap, data, imgItem);
                        ((UserAccountManager) appCenter).setBitmap(croppedBitmap);
                    } catch (Exception e) {
                        Log.e(AppConfig2.logTag, e.getMessage(), e);
                    }
                    break;
                // Loads the file at CameraPathHelper's stored path and starts cropping on it. It
                // then clears that path, so a later result cannot load the same file again.
                case 1001:
                    try {
                        if (bitmap != null
                                && !bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                        bitmap = DensityUtil.loadBitmap(CameraPathHelper.getPhotoPath(), true);
                        CameraPathHelper.startCrop((BaseActivity) context, bitmap);
                        CameraPathHelper.clearPhotoPath();
                    } catch (Exception e) {
                        Log.e(AppConfig2.logTag, e.getMessage(), e);
                    }
                    break;
                case 1002:
                    try {
                        String photoUri = "";
                        // On SDK 19 and later the URI is resolved through DensityUtil.getPath.
                        // Only the older branch recycles the passed bitmap before calling
                        // getImagePath, whose own SDK check then takes its pre-19 path.
                        if (Build.VERSION.SDK_INT >= 19) {
                            Uri uri = data.getData();

                            photoUri = DensityUtil.getPath(((BaseActivity) context), uri);
                        } else {
                            if (bitmap
                                    != null && !bitmap.isRecycled()) {
                                bitmap.recycle();
                            }
                            photoUri = getImagePath(data);
                        }
                        bitmap = DensityUtil.loadBitmap(photoUri, true);
                        CameraPathHelper.startCrop((BaseActivity) context, bitmap);
                    } catch (Exception e) {
                        Log.e(AppConfig2.logTag, e.getMessage(), e);
                    }
                    break;
            }
        } else {
            // With no Intent data, codes 1001 and 2002 load from PhotoPicker's stored path unless
            // CropImage.skipNextResult is set. The flag is reset after the branch runs without an
            // exception, so it suppresses only one result.
            switch (requestCode) {
                case 1001:
                case 2002:
                    try {
                        if (!CropImage.skipNextResult) {
                            if (bitmap != null
                                    && !bitmap.isRecycled()) {
                                bitmap.recycle();
                            }
                            bitmap = DensityUtil.loadBitmap(PhotoPicker.getPhotoPath(), true);
                            CameraPathHelper.startCrop((BaseActivity) context, bitmap);
                        }
                        CropImage.skipNextResult = false;
                    } catch (Exception e) {
                        Log.e(AppConfig2.logTag, e.getMessage(), e);
                    }
                    break;
                default:
                    CropImage.skipNextResult = false;
                    break;
            }
        }
    }

    public void loadImage(Bitmap bitmap, Intent picdata, ImageView imgItem) {
        try {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }

            // A null picdata throws here and ends in the catch below, which logs the error and
            // shows the read_photo_fail toast.
            Uri uri = picdata.getData();
            if (uri == null) {
                bitmap = defaultBitmap;
            } else {
                ContentResolver cr = context.getContentResolver();

                // 按原尺寸解码图片
                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                bmOptions.inJustDecodeBounds = false;

                // decodeStream returns null for data it cannot decode; croppedBitmap then becomes
                // null and setImageBitmap(null) clears the view.
                bitmap = BitmapFactory.decodeStream(cr.openInputStream(uri), null,
                        bmOptions);

            }
            // If the caller passed this same object as bitmap, it was already recycled above, and
            // the isRecycled test stops a second recycle.
            if (croppedBitmap != null && !croppedBitmap.isRecycled()) {
                croppedBitmap.recycle();
            }
            croppedBitmap = bitmap;
            if (imgItem != null) {
                imgItem.setImageBitmap(croppedBitmap);
            }
        } catch (Exception e) {
            Log.e(AppConfig2.logTag, e.getMessage(), e);
            Toast.makeText(context,
                    context.getResources().getString(R.string.read_photo_fail),
                    Toast.LENGTH_LONG).show();
        }
    }


    public String getImagePath(Intent data) {
        if (Build.VERSION.SDK_INT >= 19) {
            // 4.4及以上系统使用这个方法处理图片
            Uri uri = data.getData();
            return DensityUtil.getPath(context, uri);
        } else {
            Uri uri = data.getData();
            if (uri.toString().startsWith("file:///")) {
                return uri.toString().substring(7);
            } else if (uri.toString().startsWith("content://com.alensw.PicFolder")) {
                return uri.toString().substring(43);
            }
            // Any other URI falls back to ImUtils.getDisplayName.
            return ImUtils.getDisplayName(uri);
        }
    }

    /**
     * Same flow as loadImage, but the URI comes from the uCrop output extra. The image is decoded
     * from the URI's file path instead of through the ContentResolver, so the URI must carry a
     * usable path.
     */
    public void loadCroppedImage(Bitmap bitmap, Intent picdata, ImageView imgItem) {
        try {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }

            Uri uri = (Uri) picdata.getParcelableExtra("com.yalantis.ucrop.OutputUri");
            if (uri == null) {
                bitmap = defaultBitmap;
            } else {
                // 按原尺寸解码裁剪后的图片文件
                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                bmOptions.inJustDecodeBounds = false;

                bitmap = BitmapFactory.decodeFile(new File(uri.getPath()).getAbsolutePath(),
                        bmOptions);

            }
            if (croppedBitmap != null && !croppedBitmap.isRecycled()) {
                croppedBitmap.recycle();
            }

            croppedBitmap = bitmap;
            if (imgItem != null) {
                imgItem.setImageBitmap(croppedBitmap);
            }
        } catch (Exception e) {
            Log.e(AppConfig2.logTag, e.getMessage(), e);
            Toast.makeText(context,
                    context.getResources().getString(R.string.read_photo_fail),
                    Toast.LENGTH_LONG).show();
        }
    }
}
