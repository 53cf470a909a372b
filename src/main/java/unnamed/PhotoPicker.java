/*
 * Offers camera-or-gallery choice dialogs for a BaseActivity and launches the matching system
 * intent for a result, with request code 1001 for camera and 1002 for gallery. The three variants
 * differ in labels and in how they open the camera or gallery. In two of them, camera shots go to
 * a time-stamped file whose path and Uri are kept in static fields for reading when the result
 * returns. After each choice, every registered listener is told which row was picked.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ContextThemeWrapper;
import android.widget.ArrayAdapter;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoPicker {

    /**
     * These constants are 1 and 2, while listeners receive the row index, 0 for camera and 1 for
     * gallery.
     */
    public static int TYPE_CAMERA = 1;
    public static int TYPE_GALLERY = 2;

    /**
     * Static, so shared by every PhotoPicker; each camera launch from showPhotoDialog or
     * showCoverDialog overwrites them, and the result handler sees only the latest one.
     */
    public static String photoPath;
    public static Uri photoUri;
    public static int lastRequestCode;

    private BaseActivity activity;
    private String viewName;
    /**
     * Created lazily by addListener; while it is null the notification loops are skipped.
     */
    private List<PhotoSelectListener> listeners;

    public static String getPhotoPath() {
        return PhotoPicker.photoPath;
    }

    public PhotoPicker(BaseActivity baseActivity) {
        this.activity = baseActivity;
    }

    public void showPhotoDialog() {
        // The Theme_Light wrapper gives the list and dialog a light theme regardless of the
        // activity's theme.
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(activity, android.R.style.Theme_Light);
        String[] options = new String[]{activity.getString(R.string.camera), activity.getString(R.string.gallery)};
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(contextThemeWrapper, android.R.layout.simple_list_item_1, options);
        AlertDialog.Builder builder = new AlertDialog.Builder(contextThemeWrapper);
        builder.setTitle(R.string.camera_gallery_dialog_title);
        // No row is preselected (-1), and a tap acts at once: the dialog closes and the chosen
        // intent starts.
        builder.setSingleChoiceItems(arrayAdapter, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (!StringUtils.isEmpty(viewName)) {
                    // When viewName is non-empty it is stored in the hosting activity's own intent
                    // under fromViewName, so it can be read back when the result arrives.
                    activity.getIntent().putExtra("fromViewName", viewName);
                }
                switch (which) {
                    case 0://相机
                        try {
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // E.g. with the clock at 12345 ms the file is self_12345.jpg in
                            // oncon/photos under AppConfig2.logTag on external storage, so each
                            // shot gets its own name.
                            photoPath = Environment.getExternalStorageDirectory() + "/" + AppConfig2.logTag + "/oncon/photos/self_" + System.currentTimeMillis()+ ".jpg";
                            File file = new File(photoPath);
                            File parentFile = file.getParentFile();
                            // The camera app writes to the EXTRA_OUTPUT location, so the folder
                            // must exist before launch.
                            if (!parentFile.exists()) {
                                parentFile.mkdirs();
                            }
                            photoUri = Uri.fromFile(file);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                            activity.startActivityForResult(intent, 1001);
                        } catch (Exception e) {
                            activity.toastToMessage(activity.getString(R.string.camera) + activity.getString(R.string.fail));
                        }
                        break;
                    case 1://相册
                        try {
                            Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
                            intent.setType("image/*");
                            activity.startActivityForResult(intent, 1002);
                        } catch (Exception e) {
                            activity.toastToMessage(activity.getString(R.string.camera) + activity.getString(R.string.fail));
                        }
                        break;
                }
                // Listeners run after the launch attempt, even when it failed and a toast was
                // shown, and receive which: 0 for camera, 1 for gallery.
                if (listeners != null) {
                    for (PhotoSelectListener listener : listeners) {
                        listener.onPhotoSelected(which);
                    }
                }
            }
        }).show();
    }

    /**
     * 头像的选择对话框
     */
    public void showAvatarDialog() {
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(activity, android.R.style.Theme_Light);
        String[] options = new String[]{activity.getString(R.string.camera), activity.getString(R.string.gallery)};
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(contextThemeWrapper, android.R.layout.simple_list_item_1, options);
        AlertDialog.Builder builder = new AlertDialog.Builder(contextThemeWrapper);

        builder.setTitle(R.string.camera_gallery_dialog_title);
        builder.setSingleChoiceItems(arrayAdapter, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (!StringUtils.isEmpty(viewName)) {
                    activity.getIntent().putExtra("fromViewName", viewName);
                }
                switch (which) {
                    case 0:
                        // Camera capture is left to CameraPathHelper with the same 1001 code, so
                        // this dialog does not set photoPath or photoUri.
                        CameraPathHelper.openCamera(activity, 1001);
                        break;
                    case 1://相册
                        try {
                            Intent intent;
                            // API 19 and later open the gallery with ACTION_OPEN_DOCUMENT, older
                            // versions with ACTION_GET_CONTENT; both filter to image types.
                            if (android.os.Build.VERSION.SDK_INT >= 19) {
                                intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                            } else {
                                intent = new Intent(Intent.ACTION_GET_CONTENT, null);
                            }
                            intent.setType("image/*");
                            activity.startActivityForResult(intent, 1002);
                        } catch (Exception e) {
                            activity.toastToMessage(R.string.read_photo_fail);
                        }
                        break;
                }
                if (listeners != null) {
                    for (PhotoSelectListener listener : listeners) {
                        listener.onPhotoSelected(which);
                    }
                }
            }
        }).show();
    }

    /**
     * 更换封面的选择对话框
     */
    public void showCoverDialog() {
        // Same flow as showPhotoDialog, with cover-specific labels and title.
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(activity, android.R.style.Theme_Light);
        String[] options = new String[]{activity.getString(R.string.fc_img_camera), activity.getString(R.string.fc_img_album)};
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(contextThemeWrapper, android.R.layout.simple_list_item_1, options);
        AlertDialog.Builder builder = new AlertDialog.Builder(contextThemeWrapper);
        builder.setTitle(activity.getString(R.string.fc_change_cover));
        builder.setSingleChoiceItems(arrayAdapter, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (!StringUtils.isEmpty(viewName)) {
                    activity.getIntent().putExtra("fromViewName", viewName);
                }
                switch (which) {
                    case 0://相机
                        try {
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // Same naming as showPhotoDialog, so cover and photo shots share the
                            // folder and the static path.
                            photoPath = Environment.getExternalStorageDirectory() + "/" + AppConfig2.logTag + "/oncon/photos/self_" + System.currentTimeMillis()+ ".jpg";
                            File file = new File(photoPath);
                            File parentFile = file.getParentFile();
                            if (!parentFile.exists()) {
                                parentFile.mkdirs();
                            }
                            photoUri = Uri.fromFile(file);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                            activity.startActivityForResult(intent, 1001);
                        } catch (Exception e) {
                            activity.toastToMessage(activity.getString(R.string.camera) + activity.getString(R.string.fail));
                        }
                        break;
                    case 1://相册
                        try {
                            Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
                            intent.setType("image/*");
                            activity.startActivityForResult(intent, 1002);
                        } catch (Exception e) {
                            activity.toastToMessage(activity.getString(R.string.camera) + activity.getString(R.string.fail));
                        }
                        break;
                }
                if (listeners != null) {
                    for (PhotoSelectListener listener : listeners) {
                        listener.onPhotoSelected(which);
                    }
                }
            }
        }).show();
    }

    public void addListener(PhotoSelectListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<PhotoSelectListener>();
        }
        // Duplicates are kept, so a listener added twice is called twice per choice; calls follow
        // insertion order.
        listeners.add(listener);
    }

    public interface PhotoSelectListener {
        /**
         * 选择了某一项
         * @param type 选择的位置：0 相机，1 相册
         */
        public void onPhotoSelected(int type);

    }

}
