package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.widget.TextView;

/**
 * Gives Html.fromHtml the pictures of a chat text's emoji: an img source is either the id of a
 * face resource or the name of a drawable or raw picture. Each picture is sized to the line
 * height of the text view, or to 20dp without one.
 */
public class MessageImageGetter implements Html.ImageGetter {
    private final Context context;
    private final TextView textView;

    public MessageImageGetter(Context context) {
        this(context, null, false);
    }

    public MessageImageGetter(Context context, TextView textView, boolean linkify) {
        this.context = context;
        this.textView = textView;
    }

    @Override
    public Drawable getDrawable(String source) {
        if (TextUtils.isEmpty(source)) {
            return null;
        }
        Resources res = context.getResources();
        int id = 0;
        if (TextUtils.isDigitsOnly(source)) {
            id = Integer.parseInt(source);
        } else {
            id = res.getIdentifier(source, "drawable", context.getPackageName());
            if (id == 0) {
                id = res.getIdentifier(source, "raw", context.getPackageName());
            }
        }
        if (id <= 0) {
            return null;
        }
        try {
            Drawable drawable = res.getDrawable(id);
            int size = textView != null ? textView.getLineHeight()
                    : (int) (20 * res.getDisplayMetrics().density);
            drawable.setBounds(0, 0, size, size);
            return drawable;
        } catch (Exception e) {
            Logger.error(AppConfig2.logTag, e.getMessage(), e);
            return null;
        }
    }
}
