package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.WebViewActivity;

/**
 * A notice the server pushes to the user: an optional picture, a title and text, a button that
 * opens the notice's detail page and a button that closes it.
 */
public class NoticeDialog extends Dialog {

    public NoticeDialog(final Activity activity, int theme, String imgUrl, String title, String content,
            String detailButtonText, final String detailUrl, String closeButtonText) {
        super(activity, theme);
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        layout.setPadding(pad, pad, pad, pad);

        if (!TextUtils.isEmpty(imgUrl)) {
            ImageView image = new ImageView(activity);
            image.setAdjustViewBounds(true);
            ImageViewLoader.loadImage(imgUrl, "", R.drawable.default_image, image);
            layout.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        TextView titleView = new TextView(activity);
        titleView.setText(title);
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        layout.addView(titleView);
        TextView contentView = new TextView(activity);
        contentView.setText(content);
        contentView.setPadding(0, pad / 2, 0, pad / 2);
        layout.addView(contentView);

        LinearLayout buttons = new LinearLayout(activity);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        if (!TextUtils.isEmpty(detailUrl)) {
            Button detail = new Button(activity);
            detail.setText(TextUtils.isEmpty(detailButtonText) ? activity.getString(R.string.notice_detail) : detailButtonText);
            detail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, WebViewActivity.class);
                    intent.putExtra("url", detailUrl);
                    activity.startActivity(intent);
                    dismiss();
                }
            });
            buttons.addView(detail, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        Button close = new Button(activity);
        close.setText(TextUtils.isEmpty(closeButtonText) ? activity.getString(R.string.notice_close) : closeButtonText);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        buttons.addView(close, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        layout.addView(buttons);
        setContentView(layout);
    }
}
