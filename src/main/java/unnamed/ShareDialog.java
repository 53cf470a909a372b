package unnamed;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralreno.oncon.R;

/**
 * The web page menu at the bottom of the screen: refresh, share, copy link, open in the browser,
 * cancel. A choice is reported by the view id of its entry (R.id.shareScreen_TV, share_TV,
 * copy_url_TV, open_in_browser_TV); cancel only closes the menu.
 */
public class ShareDialog extends PopupWindow implements View.OnClickListener {

    /** The entry chosen, by view id; onItemClick hands on to onItemSelected. */
    public interface ShareDialogListener {
        default void onItemClick(int id) {
            onItemSelected(id);
        }

        default void onItemSelected(int id) {
        }
    }

    private final Activity activity;
    private ShareDialogListener listener;

    public ShareDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        addItem(content, R.id.shareScreen_TV, "刷新");
        addItem(content, R.id.share_TV, activity.getString(R.string.extra_share_deafult_text));
        addItem(content, R.id.copy_url_TV, activity.getString(R.string.copy_url));
        addItem(content, R.id.open_in_browser_TV, "在浏览器中打开");
        addItem(content, View.NO_ID, activity.getString(R.string.cancel));
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private void addItem(LinearLayout content, int id, String text) {
        TextView item = new TextView(activity);
        item.setId(id);
        item.setText(text);
        item.setTextColor(Color.BLACK);
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        item.setGravity(Gravity.CENTER);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14,
                activity.getResources().getDisplayMetrics());
        item.setPadding(pad, pad, pad, pad);
        item.setOnClickListener(this);
        content.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setListener(ShareDialogListener listener) {
        this.listener = listener;
    }

    public void setOnItemClickListener(ShareDialogListener listener) {
        this.listener = listener;
    }

    /** Shows the menu at the bottom of the window that anchor is in. */
    public void show(View anchor) {
        showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == View.NO_ID || listener == null) {
            dismiss();
            return;
        }
        listener.onItemClick(v.getId());
    }
}
