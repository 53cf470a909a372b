/*
 * Connects Weex pages to native media and file pickers through one shared instance. The show
 * methods start WeexIFActivity with a "method" extra that names the screen to open. The send
 * methods turn the chosen paths into a JsonObject whose "status" is "1" or "0", and pass it to the
 * stored callback. The context and callback come from the first getInstance call and stay until
 * reset clears the instance.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.ralreno.oncon.weex.module.WeexIFActivity;

import java.io.File;
import java.io.Serializable;
import java.util.List;

public class WeexIFBridge implements Serializable {

    private Context context;
    private static WeexIFBridge instance;
    private JsonResultCallback callback;

    /**
     * The arguments are used only when no instance exists; later calls return the existing bridge
     * with its original context and callback, even if new ones are passed.
     */
    public static WeexIFBridge getInstance(Context context, JsonResultCallback callback) {

        if (instance == null) {
            instance = new WeexIFBridge(context, callback);
        }
        return instance;
    }

    public static WeexIFBridge peekInstance() {
        return instance;
    }

    /**
     * Clearing the static instance lets the next getInstance call bind a new context and callback.
     */
    public static void reset() {
        instance = null;
    }

    private WeexIFBridge(Context context, JsonResultCallback callback) {

        this.context = context;
        this.callback = callback;
    }

    public void showAlbumView(String maxNum, String isSupportVideo) {

        Intent intent = new Intent(context, WeexIFActivity.class);
        intent.putExtra("method", "showAlbumView");
        try {
            // Any parse failure, including a null or non-numeric string such as "abc", falls back
            // to 9.
            intent.putExtra("maxNum", Integer.parseInt(maxNum));
        } catch (Throwable e) {
            intent.putExtra("maxNum", 9);
        }
        intent.putExtra("isSupportVideo", isSupportVideo);
        context.startActivity(intent);
    }

    public void sendFileList(List<ImageItem> files) {

        // The callback runs in finally, so it fires on success and failure alike; a failure on any
        // item leaves "list" unset and sets status "0".
        JsonObject jsonResult = new JsonObject();
        try {
            JsonArray array = new JsonArray();
            // A null or empty list still reports status "1", but with no "list" key.
            if (files != null && files.size() > 0) {
                for (ImageItem item : files) {
                    JsonObject value = new JsonObject();
                    File file = new File(item.imagePath);
                    value.put("fileName", file.getName());
                    value.put("fileSize", file.exists() ? file.length() : 0);
                    value.put("filePath", item.imagePath);
                    value.put("thumbnail", DensityUtil.toBase64(BitmapUtils.loadScaledBitmap(item.imagePath, 3, true)));
                    array.add(value);
                }
                jsonResult.put("list", array);
            }
            jsonResult.put("status", "1");
        } catch (Throwable e) {
            try {
                jsonResult.put("status", "0");
            } catch (JsonException e1) {
                e1.printStackTrace();
            }
        } finally {
            if (callback != null) {
                callback.onResult(jsonResult);
            }
        }
    }


    public void showCameraView(String type, String videoMaxTime) {
        Intent intent = new Intent(context, WeexIFActivity.class);
        intent.putExtra("method", "showCameraView");
        intent.putExtra("type", type);
        intent.putExtra("videoMaxTime", videoMaxTime);
        context.startActivity(intent);
    }

    public void sendMediaInfo(String tag, String dataID) {

        JsonObject jsonResult = new JsonObject();
        try {
            // An empty tag returns early, yet finally still delivers a result holding only status
            // "1".
            if (StringUtils.isEmpty(tag)) {
                jsonResult.put("status", "1");
                return;
            }
            File file = new File(tag);
            // Names starting with "video" in any case take this branch. The thumbnail comes from
            // the tag itself, while the reported file is derived by replacing every "Thumbnail"
            // with "Video" and every ".jpg" with ".mp4", so ".../Thumbnail/video1.jpg" becomes
            // ".../Video/video1.mp4".
            if (file.getName().toLowerCase().startsWith("video")) {
                jsonResult.put("thumbnail", DensityUtil.toBase64(BitmapUtils.loadScaledBitmap(tag, 3, true)));
                String _filePath = tag.replace("Thumbnail", "Video").replace(".jpg", ".mp4");
                File _file = new File(_filePath);
                jsonResult.put("fileSize", _file.exists() ? _file.length() : 0);
                jsonResult.put("filePath", _filePath);
                jsonResult.put("fileName", _file.getName());
            } else {
                jsonResult.put("thumbnail", DensityUtil.toBase64(BitmapUtils.loadScaledBitmap(tag, 3, true)));
                jsonResult.put("fileSize", file.exists() ? file.length() : 0);
                jsonResult.put("filePath", tag);
                jsonResult.put("fileName", file.getName());
            }
            jsonResult.put("status", "1");
        } catch (Throwable e) {
            try {
                jsonResult.put("status", "0");
            } catch (JsonException e1) {
                e1.printStackTrace();
            }
        } finally {
            if (callback != null) {
                callback.onResult(jsonResult);
            }
        }
    }

    public void showSelectFileView() {
        Intent intent = new Intent(context, WeexIFActivity.class);
        intent.putExtra("method", "showSelectFileView");
        context.startActivity(intent);
    }

    public void sendFileInfo(String data) {

        JsonObject jsonResult = new JsonObject();
        try {
            // Only name, size and path are reported here, with no thumbnail; a missing file
            // reports size 0.
            File file = new File(data);
            jsonResult.put("fileName", file.getName());
            jsonResult.put("fileSize", file.exists() ? file.length() : 0);
            jsonResult.put("filePath", data);
            jsonResult.put("status", "1");
        } catch (Throwable e) {
            try {
                jsonResult.put("status", "0");
            } catch (JsonException e1) {
                e1.printStackTrace();
            }
        } finally {
            if (callback != null) {
                callback.onResult(jsonResult);
            }
        }
    }


    /**
     * 接口间 信息回传回调
     */
    public interface JsonResultCallback {
        /**
         * Receives each result built by the send methods.
         */
        void onResult(JsonObject jsonResult);
    }
}
