/*
 * Keeps media-picker state in static fields that several activities share: the selected items in
 * selection order, all images for previewing, a current folder and a map of CompanyData. Selection
 * goes through selectImageWithFlag, which refuses to mix pictures and videos unless told to skip
 * that check. indexOfSelected gives the order used for the numbers on grid boxes. Items are
 * compared with ImageItem's inherited equals, so the same object must be passed to select, test
 * and remove.
 */
package unnamed;

import android.widget.Toast;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.CompanyData;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 多图选择为了实现多层activity切换需存储中间数据
 */
public class ImageSelection {

    // 当前选中图片文件夹中的item
    public static String currentFolderName = "";
    public static BlogItem currentFolder = null;
    // 所有图片，用于在预览大图时进行遍历
    public static ArrayList<ImageItem> allImages = new ArrayList<ImageItem>();
    public static HashMap<String, CompanyData> companyDataByKey = new HashMap<String, CompanyData>();

    // 已选中图片
    private static ArrayList<ImageItem> selectedImages = new ArrayList<ImageItem>();

    /**
     * 获取存在的图片
     */
    public static List<ImageItem> getExistingImages(ArrayList<ImageItem> il) {
        // A null list is replaced by a new one; otherwise matches are appended to the caller's
        // list, and that same list is returned.
        if (il == null) {
            il = new ArrayList<ImageItem>();
        }

        if (selectedImages != null) {
            for (ImageItem ii : selectedImages) {

                // imagePath takes priority: an item with a non-empty imagePath is kept only if
                // that file exists, and its videoPath is then not checked.
                if (!StringUtils.isEmpty(ii.imagePath)) {
                    if (new File(ii.imagePath).exists()) {
                        il.add(ii);
                    }
                } else {
                    if (!StringUtils.isEmpty(ii.videoPath) && new File(ii.videoPath).exists()) {
                        il.add(ii);
                    }
                }
            }
        }
        return il;
    }

    public static List<ImageItem> getSelectedImages() {
        // Returns the live list, so changes a caller makes to it change the selection.
        return selectedImages;
    }

    public static int getSelectedCount() {
        return selectedImages.size();
    }

    public static void clearSelected() {
        selectedImages.clear();
    }

    public synchronized static boolean selectImage(ImageItem ii) {
        return ImageSelection.selectImageWithFlag(ii, false);
    }

    public synchronized static boolean selectImageWithFlag(ImageItem ii, boolean cleanSelect) {

        // 如果已经选，则只返回结果
        if (selectedImages.contains(ii)) {
            return true;
        }

        // cleanSelect adds the item without the mixing check or any toast.
        if (cleanSelect) {
            selectedImages.add(ii);
            return true;
        }

        // A refusal shows a short toast through the application context and returns false, leaving
        // the selection unchanged.
        if (ii.isVideo()) {//视频和图片不能同时选择
            if (ImageSelection.hasImageSelected()) {
                ToastUtils.makeToast(MyApplication.getInstance(), MyApplication.getInstance().getString(R.string.cant_select_image_and_video), Toast.LENGTH_SHORT).show();
                return false;
            } else {
                selectedImages.add(ii);
                return true;
            }

        } else {
            if (ImageSelection.hasVideoSelected()) {
                ToastUtils.makeToast(MyApplication.getInstance(), MyApplication.getInstance().getString(R.string.cant_select_image_and_video), Toast.LENGTH_SHORT).show();
                return false;
            } else {
                selectedImages.add(ii);
                return true;
            }
        }
    }

    public static boolean hasImageSelected() {
        boolean ret = false;
        for (ImageItem ii : selectedImages) {
            if (!ii.isVideo()) {
                ret = true;
                break;
            }
        }

        if (!ret) {
            for (ImageItem ii : allImages) {
                if (!ii.isVideo()) {
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }

    public static boolean hasVideoSelected() {
        boolean ret = false;
        for (ImageItem ii : selectedImages) {
            if (ii.isVideo()) {
                ret = true;
                break;
            }
        }

        if (!ret) {
            for (ImageItem ii : allImages) {
                if (ii.isVideo()) {
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }

    public synchronized static void removeSelected(ImageItem ii) {
        selectedImages.remove(ii);
    }

    public static boolean isSelected(ImageItem ii) {

        return selectedImages.contains(ii);
    }

    /**
     * Compares imagePath directly; a selected item whose imagePath is null never matches.
     */
    public static boolean isPathSelected(String path) {
        boolean ret = false;
        for (ImageItem ii : selectedImages) {
            if (ii.imagePath != null && ii.imagePath.equals(path)) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    /**
     * Returns -1 for an item that is not selected, so callers add 1 only after isSelected confirms
     * the item.
     */
    public static int indexOfSelected(ImageItem ii) {
        return selectedImages.indexOf(ii);
    }

}
