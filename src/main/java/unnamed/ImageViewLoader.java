package unnamed;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.HeadBitmapData;

import java.io.File;

/**
 * Shows a picture that has a web address and a local copy: the local file when it is there,
 * else the address, whose picture is then kept at the local path. The default image shows while
 * loading and when there is nothing to load.
 */
public class ImageViewLoader {

    public static void loadImage(String url, String localPath, int defaultRes, ImageView view) {
        load(url, localPath, defaultRes, view);
    }

    public static void displayImage(String url, String localPath, int defaultRes, ImageView view) {
        load(url, localPath, defaultRes, view);
    }

    public static void display(String url, String localPath, int defaultRes, ImageView view) {
        load(url, localPath, defaultRes, view);
    }

    /**
     * A person's large head picture when it has been fetched, else the small one.
     */
    public static void loadHead(ImageView view, String mobile) {
        RequestOptions options = new RequestOptions().fitCenter().placeholder(R.drawable.qmen).error(R.drawable.qmen);
        File big = new File(HeadBitmapData.getBigBitmapLocalPath(mobile));
        if (big.exists() && big.length() > 0) {
            Glide.with(MyApplication.getInstance()).load(big).apply(options).into(view);
        } else {
            Glide.with(MyApplication.getInstance()).load(new AvatarModel(mobile)).apply(options).into(view);
        }
    }

    private static void load(String url, final String localPath, int defaultRes, ImageView view) {
        if (view == null) {
            return;
        }
        RequestOptions options = new RequestOptions().placeholder(defaultRes).error(defaultRes);
        if (!TextUtils.isEmpty(localPath) && new File(localPath).exists()) {
            Glide.with(MyApplication.getInstance()).load(new File(localPath)).apply(options).into(view);
            return;
        }
        String address = url;
        if (TextUtils.isEmpty(address) && localPath != null && localPath.startsWith("http")) {
            // Some callers pass the address in the path slot.
            address = localPath;
        }
        if (TextUtils.isEmpty(address)) {
            Glide.with(MyApplication.getInstance()).clear(view);
            view.setImageResource(defaultRes);
            return;
        }
        final boolean keepCopy = !TextUtils.isEmpty(localPath) && !localPath.startsWith("http");
        Glide.with(MyApplication.getInstance()).load(address).apply(options)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(final Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        if (keepCopy) {
                            AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                                @Override
                                public void run() {
                                    DensityUtil.saveDrawable(localPath, resource);
                                }
                            });
                        }
                        return false;
                    }
                }).into(view);
    }
}
