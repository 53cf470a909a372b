/*
 * Shows a themed dialog with an image, a title, content and two buttons, all supplied to the
 * constructor. The cancel button only closes the dialog. The confirm button closes it and opens
 * WebViewActivity with the given url and title as extras.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.WebViewActivity;
import com.ralreno.oncon.data.db.FaceHelper;

/**
 * 图片文字弹出框
 */

public class ImageTextDialog extends Dialog{

    private Context context;
    private TextView titleView;
    private TextView contentView;
    private TextView confirmView;
    private TextView cancelView;
    private ImageView imageView;
    private String imageUrl;
    private String title;
    private String content;
    private String confirmText;
    private String url;
    private String cancelText;

    /**
     * All setup happens here, so the dialog can be shown as soon as it is constructed.
     * setContentView must run before the findViewById calls, which would otherwise return null.
     */
    public ImageTextDialog(Context context, int theme, String imgUrl, String title, String content, String confirmText, String url, String cancelText) {
        super(context, theme);
        this.context = context;
        this.imageUrl = imgUrl;
        this.title = title;
        this.content = content;
        this.confirmText = confirmText;
        this.url = url;
        this.cancelText = cancelText;
        setContentView(R.layout.widget_image_and_text);

        titleView = (TextView) findViewById(R.id.title_tv);
        contentView = (TextView) findViewById(R.id.content_tv);
        confirmView = (TextView) findViewById(R.id.confirm_tv);
        cancelView = (TextView) findViewById(R.id.cancel_tv);
        imageView = (ImageView)findViewById(R.id.img_iv);
        // Every displayed text passes through StringUtils.safeText first.
        titleView.setText(StringUtils.safeText(title));
        contentView.setText(StringUtils.safeText(content));
        confirmView.setText(StringUtils.safeText(confirmText));
        cancelView.setText(StringUtils.safeText(cancelText));
        // Image loading is handed to FaceHelper with imgUrl and the target ImageView.
        FaceHelper.loadPicByGlide(context, imgUrl, "", 0, imageView);
        titleView.setText(StringUtils.safeText(title));
        cancelView.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        confirmView.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog is dismissed first, then the activity is launched from the context
                // the dialog was built with. The title extra goes through safeText, as the
                // displayed title does.
                dismiss();
                Intent it = new Intent(context, WebViewActivity.class);
                it.putExtra("url", url);
                it.putExtra("title", StringUtils.safeText(title));
                ImageTextDialog.this.context.startActivity(it);
            }
        });
    }
}
