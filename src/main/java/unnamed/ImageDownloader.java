package unnamed;

import android.content.Context;
import android.widget.ImageView;

import com.ralreno.oncon.R;

/**
 * Fetches an album picture into a local file and shows it in the given view, as long as that view
 * still carries the id the caller expected.
 */
public class ImageDownloader {

    public static void download(Context context, String url, String savePath, int viewId, ImageView view) {
        if (view == null || view.getId() != viewId) {
            return;
        }
        ImageViewLoader.display(url, savePath, R.drawable.music_default_s, view);
    }
}
