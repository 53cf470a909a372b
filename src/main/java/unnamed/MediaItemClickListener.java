/*
 * Handles a click on a post's media grid. If the post carries videos, the first one is played;
 * otherwise the photo list opens in a batch image viewer at the clicked position. Playback sends
 * web URLs to an external viewer, opens cached local files in VideoViewActivity, and downloads
 * missing ones into the video cache first. The download callback reports back through
 * DownloadHandler messages: 1 plays, 2 shows a failure toast, 3 hides the progress dialog. The
 * context must be a BaseActivity for the download path and an Activity for the photo path.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.VideoViewActivity;
import com.ralreno.oncon.activity.friendcircle.image.Fc_ImageBatchShowActivity;
import com.ralreno.oncon.api.core.util.fastdfs.FastdfsFactory;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;

/**
 * 视频/图片点击事件监听类
 *
 * 涉及方法：playVideo downloadVideo
 */
public class MediaItemClickListener implements AdapterView.OnItemClickListener {
    private BlogItem detail;
    private Context context;
    /**
     * Created when the listener is built, so it binds to that thread's Looper; messages posted
     * from the download callback are handled there.
     */
    public DownloadHandler handler = new DownloadHandler();
    public MediaItemClickListener(Context context, BlogItem detail) {
        this.context = context;
        this.detail = detail;
    }
    /**
     * A non-empty videos list is read as a JSON array whose first entry is the video to play; the
     * clicked position is ignored then and any other entries are unused.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String str = detail.videos;
        if(!StringUtils.isEmpty(str)) {//视频
            try {
                JSONArray array = new JSONArray(str);
                if(array != null && array.length() > 0) {
                    str = array.getString(0);
                    playVideo(str);
                }
            } catch (Exception e) {
                // Malformed JSON is logged, and the click then does nothing.
                Logger.error(AppConfig2.logTag, e.getMessage(), e);
            }
        } else {//图片列表
            // With neither videos nor photos, the click is ignored.
            if (detail.photos != null && detail.photos.size() > 0) {
                Intent intent = new Intent(context,
                        Fc_ImageBatchShowActivity.class);
                Bundle b =new Bundle();
                b.putInt("position", position);
                b.putSerializable("photo_list", detail.photos);
                intent.putExtras(b);
                ((Activity)context).startActivityForResult(intent, 20);
            }
        }
    }
    private void playVideo(String url){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Stays empty for any other extension, so the MIME type sent becomes just "video/".
        String type = "";
        if (url.toLowerCase().endsWith(".mp4")) {
            type = "mp4";
        } else if (url.toLowerCase().endsWith(".3gp")) {
            type = "3gp";
        } else if (url.toLowerCase().endsWith(".mov")) {
            type = "mov";
        } else if (url.toLowerCase().endsWith(".wmv")) {
            type = "wmv";
        }
        // A string containing either scheme anywhere counts as remote; everything else is treated
        // as a path relative to the video cache directory.
        if(url.indexOf("http://") != -1 || url.indexOf("https://") != -1) {//full
            intent.setDataAndType(Uri.parse(url), "video/" + type);
            context.startActivity(intent);
        } else {//local
            String filePath = LogTags.videoCacheDir+url;
            // Paths that resolve outside the cache directory, such as a name containing "../"
            // segments, are refused, and the click silently does nothing.
            if (!isInVideoCacheDir(filePath)) {
                return;
            }
            File file = new File(filePath);
            if(file.exists()){
                Intent it = new Intent(context,
                        VideoViewActivity.class);
                it.putExtra("local_path", filePath);
                context.startActivity(it);
            } else {
                // A missing file is fetched, and playVideo runs again with the same relative name
                // once the download reports success.
                downloadVideo(url);
            }
        }
    }
    /**
     * Compares canonical paths, which resolve "." and ".." segments and symbolic links. Any
     * IOException while resolving counts as outside the directory.
     */
    private static boolean isInVideoCacheDir(String filePath) {
        try {
            String dir = String.valueOf(LogTags.videoCacheDir);
            String base = new File(dir).getCanonicalPath();
            String target = new File(filePath).getCanonicalPath();
            // Example: for dir "/cache/video/", base resolves without the trailing slash, so the
            // prefix becomes "/cache/video/". Then "/cache/video/a.mp4" passes and
            // "/cache/videos/a.mp4" does not. Without a trailing separator, only a string prefix
            // match on base is required.
            if (dir.isEmpty() || dir.endsWith(File.separator)) {
                String prefix = base.endsWith(File.separator) ? base : base + File.separator;
                return target.startsWith(prefix);
            }
            return target.startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }
    private void downloadVideo(String path){
        // Checked again here because this method builds its own target path from the same name.
        if (!isInVideoCacheDir(LogTags.videoCacheDir+path)) {
            return;
        }
        ((BaseActivity)context).showProgressDialog(R.string.wait, false);
        // init fastdfs
        FastdfsFactory.create(context,
                FastdfsFactory.NetworkType.HTTP);
        // The same relative name addresses both the remote media server and the local cache, so
        // the downloaded file lands exactly where playVideo looks next.
        String url = AppConfig2.circleMediaUrl+path;
        String filePath = LogTags.videoCacheDir+path;
        File file = new File(filePath);
        File parentFolder = file.getParentFile();
        if(!parentFolder.exists()){
            parentFolder.mkdirs();
        }
        // The listener only posts messages. Message 3 is always sent after 1 or 2 to the same
        // handler, so the progress dialog is hidden after either outcome, and only after the play
        // or failure message is handled.
        new FileTransfer().startDownload(url, filePath, new FileTransfer.DownloadListener() {
            @Override
            public void onDownloadFinish(boolean success, String filePath) {
                if(success){
                    handler.obtainMessage(1, path).sendToTarget();
                } else {
                    handler.sendEmptyMessage(2);
                }
                handler.sendEmptyMessage(3);
            }
        });
    }
    public class DownloadHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Replays with the relative name, which now finds the cached file and opens
                    // VideoViewActivity.
                    playVideo((String)msg.obj);
                    break;
                case 2:
                    ((BaseActivity)context).toastToMessage(R.string.download_failed);
                    break;
                case 3:
                    ((BaseActivity)context).hideProgressDialog();
                    break;
                default:
                    break;
            }
        }

    }
}
