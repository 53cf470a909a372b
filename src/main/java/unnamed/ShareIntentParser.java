/*
 * Turns an incoming share Intent into ExtraShareData. For ACTION_SEND, parseShareIntent handles
 * both a stream and text; text runs second and can overwrite result, title and mimeType. For any
 * other action it handles only a stream. A stream is sorted by MIME type into images, a video with
 * a saved first-frame thumbnail, or a plain file. Uris are resolved to filesystem paths, and paths
 * inside the app's own data directory are refused. result is -1 when there is nothing to read, 13
 * for a shared link and 23 for the other handled cases.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.ExtraShareData;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ShareIntentParser {
    /**
     * Shared by all callers. A call less than 1000 ms after the last accepted one counts as a
     * repeat and does not move the timestamp, so taps every 600 ms alternate between accepted and
     * rejected.
     */
    private static long lastClickTime;
    public static boolean isRapidRepeat(){
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (timeD < 1000) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * Never returns null; a null intent or missing extras give result -1.
     */
    public static ExtraShareData parseShareIntent(Context context, Intent intent, boolean forward){
        ExtraShareData data = new ExtraShareData();
        if(intent == null){
            data.result = -1;
            return data;
        }
        Bundle bundle = intent.getExtras();
        if(bundle == null){
            data.result = -1;
            return data;
        }
        String type = intent.getType();
        String action = intent.getAction();
        if(Intent.ACTION_SEND.equals(action)){
            if(bundle.containsKey(Intent.EXTRA_STREAM)){
                parseStreamShare(context, bundle, type, data);
            }
            if(bundle.containsKey(Intent.EXTRA_TEXT)){
                parseTextShare(context, forward, data, bundle, type);
            }

        } else {
            if(bundle.containsKey(Intent.EXTRA_STREAM)){
                parseStreamShare(context, bundle, type, data);
            }
        }
        return data;
    }

    /**
     * 分享文本
     */
    private static void parseTextShare(Context context, boolean forward, ExtraShareData data, Bundle bundle, String type) {
        String text = bundle.getString(Intent.EXTRA_TEXT);
        if(!TextUtils.isEmpty(type) && type.startsWith("text/")){
            int start = text.indexOf("http");
            if(start > -1){//-1代表不含有http
                String desc = text.substring(0, start);
                String url = text.substring(start);
                if(desc.isEmpty()){
                    desc = context.getString(R.string.extra_share_deafult_text);
                }
                data.result = 13;
                // The sheet targets SEND_FRIEND_CIRCLE when forwarding and SEND_FRIEND otherwise;
                // the caller gets it through data.sharePopupWindow.
                ShareSheet popupWindow = new ShareSheet(context);
                popupWindow.initShareData("", desc, desc, "", "", url, "",
                        false, 13, true);
                if(forward){
                    popupWindow.setShareTarget(ShareSheet.ShareTarget.SEND_FRIEND_CIRCLE);
                }else{
                    popupWindow.setShareTarget(ShareSheet.ShareTarget.SEND_FRIEND);
                }
                data.title = desc;
                data.brief = desc;
                data.content_url = url;
                data.sharePopupWindow = popupWindow;
            }else{
                //按文本分享
                data.title = text;
                data.result = 23;
            }
            data.mimeType = type;
        }
    }

    /**
     * 分享图片、视频、文件
     */
    @RequiresApi
    private static void parseStreamShare(Context context, Bundle bundle, String type, ExtraShareData data) {
        ArrayList<String> paths = new ArrayList<>();
        Object stream = bundle.get(Intent.EXTRA_STREAM);
        if(!TextUtils.isEmpty(type) && type.startsWith("image/")){
            if(stream instanceof Uri){
                paths.add(getPathFromUri((Uri) stream, context));
            }else{
                List<Uri> list = (List<Uri>) stream;
                for(Uri uri : list){
                    paths.add(getPathFromUri(uri, context));
                }
            }
            if(paths.size() > 0){
                data.picUrls = paths;
                data.result = 23;
                data.mimeType = type;
                data.original_isSelected = bundle.getBoolean("original_isSelected", false);
            }
        } else if(!TextUtils.isEmpty(type) && type.startsWith("video/")){
            if(stream instanceof Uri){
                data.videoPath = getPathFromUri((Uri) stream, context);
            }
            if(stream instanceof Uri && data.videoPath != null){
                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                mmr.setDataSource(data.videoPath);
                Bitmap bitmap  = mmr.getFrameAtTime();

                String parentPath = new File(data.videoPath).getParent();
                String fileNameNoExt = getFileNameWithoutExtension(data.videoPath);
                // For /a/b/clip.mp4 the thumbnail path is /a/b/clip.png, and that path is stored
                // in videoAlbum.
                String thumName = parentPath + File.separator + fileNameNoExt + ".png";
                saveThumbnail(thumName, fileNameNoExt, bitmap, context);
                data.videoAlbum = thumName ;
            }
            data.result = 23;
            data.mimeType = type;

        }else{//按文件分享
            if(stream instanceof Uri){

                Uri uri = (Uri) stream;
                data.filePath = getPathFromUri(uri, context);
            }
            data.result = 23;
            data.mimeType = type;
        }
    }

    /**
     * Scheme-less and file Uris use their path. Content Uris are queried for the MediaStore DATA
     * column, and any other scheme gives null. A path that resolves inside the app's data
     * directory is also returned as null.
     */
    public static String getPathFromUri(Uri uri, Context context){
        if(uri == null){
            return null;
        }
        String scheme = uri.getScheme();
        String path = null;
        if (scheme == null) {
            path = uri.getPath();
        } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            path = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{ MediaStore.Images.ImageColumns.DATA }, null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        path = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }
        if (path != null && isInAppDataDir(path, context)) {
            return null;
        }
        return path;

    }

    /**
     * Compares canonical forms, so "..", symbolic links and repeated separators are resolved
     * before the prefix test. Appending the separator stops a sibling whose name only starts with
     * the data directory's name from matching. If canonicalisation fails, the path counts as
     * inside.
     */
    private static boolean isInAppDataDir(String path, Context context) {
        try {
            String dataDir = new File(context.getApplicationInfo().dataDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    /**
     * 保存视频缩略图
     */
    public static Bitmap saveThumbnail(String pathName, String videoName, Bitmap bitmap, Context context){
        try{
            BitmapLoader.getInstance().saveBitmap(context, pathName, videoName, bitmap);
            return bitmap;
        } catch(Throwable e){
        }
        return null;
    }

    /**
     * Both directories are built once, when the class loads, from the external storage root and
     * AppConfig2.rootDirName.
     */
    public static final String thumb0Dir = Environment.getExternalStorageDirectory()
            + "/" + AppConfig2.rootDirName + "/pic/thumb0/";
    public static final String thumb1Dir = Environment.getExternalStorageDirectory()
            + "/" + AppConfig2.rootDirName + "/pic/thumb1/";

    /**
     * Drops everything up to the last '/' and from the last '.', then trims. Examples: "clip.mp4"
     * gives "clip"; "/a/b.c/clip" gives "clip" because the dot lies before the slash; "/a/.hidden"
     * gives an empty string.
     */
    private static String getFileNameWithoutExtension(String filePath) {
        int start=filePath.lastIndexOf("/");
        int end=filePath.lastIndexOf(".");

        String filename= "";
        if(start >=0){
            if(start>end){
                filename=filePath.substring(start+1).trim();
            }else{
                filename=filePath.substring(start +1,end).trim();
            }
        }else{
            if(end<0){
                filename=filePath.trim();
            }else{
                filename=filePath.substring(0,end).trim();
            }
        }

        return  filename;

    }
}
