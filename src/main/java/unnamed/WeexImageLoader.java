/*
 * Serves Weex image requests through TaskRunner. An empty URL clears the view, and views without a
 * positive layout width and height are skipped. Base64 JPEG and PNG data URLs are decoded in
 * place, and every other URL goes to Glide with a default placeholder.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.taobao.weex.adapter.IWXImgLoaderAdapter;
import com.taobao.weex.common.WXImageStrategy;
import com.taobao.weex.dom.WXImageQuality;

public class WeexImageLoader implements IWXImgLoaderAdapter
{
    @Override
    public void setImage(final String url, final ImageView view, WXImageQuality quality, WXImageStrategy strategy)
    {
        TaskRunner.getInstance().post(new Runnable()
        {
            @Override
            public void run()
            {
                // A null or empty URL clears the image even when the view has zero size.
                if (TextUtils.isEmpty(url))
                {
                    view.setImageBitmap(null);
                    return;
                }
                // view长宽为0时不加载
                if (view.getLayoutParams().width > 0 && view.getLayoutParams().height > 0)
                {
                    // Only these two data-URL prefixes are decoded locally; other data: URLs are
                    // passed to Glide like ordinary addresses.
                    if (url.startsWith("data:image/jpg;base64,"))
                    {
                        String base64 = url.replace("data:image/jpg;base64,", "");
                        Bitmap bitmap = decodeBase64Image(base64);
                        view.setImageBitmap(bitmap);
                    }
                    else if (url.startsWith("data:image/png;base64,"))
                    {
                        String base64 = url.replace("data:image/png;base64,", "");
                        Bitmap bitmap = decodeBase64Image(base64);
                        view.setImageBitmap(bitmap);
                    }
                    else
                    {
                        String imageUrl = url;
                        if (url.startsWith("//"))
                        {
                            imageUrl = "http:" + url;
                        }
                        RequestOptions options = new RequestOptions().placeholder(R.drawable.defaultpic);
                        // The load is bound to the application context, so it is not tied to any
                        // activity's lifecycle.
                        Glide.with(MyApplication.getInstance()).load(imageUrl).apply(options).into(view);
                    }
                }
            }
        }, 0L);
    }


    private Bitmap decodeBase64Image(String base64)
    {
        // Base64.decode throws on malformed input, and decodeByteArray returns null for bytes that
        // are not an image, which leaves the view empty.
        byte[] decode = Base64.decode(base64, Base64.NO_WRAP);
        return BitmapFactory.decodeByteArray(decode, 0, decode.length);
    }



}
