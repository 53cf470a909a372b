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
 * The "add to my collection" menu: text, picture, voice and location; a tap goes to the given
 * listener with the item's id (R.id.mycoll_textmenu and so on).
 */
public class MyCollMenuPopupWindow extends PopupWindow {

    public MyCollMenuPopupWindow(Activity activity, View.OnClickListener listener) {
        super(activity);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        addItem(layout, R.id.mycoll_textmenu, R.string.mycoll_menu_text, listener);
        addItem(layout, R.id.mycoll_picmenu, R.string.mycoll_menu_pic, listener);
        addItem(layout, R.id.mycoll_voicemenu, R.string.mycoll_menu_voice, listener);
        addItem(layout, R.id.mycoll_locmenu, R.string.mycoll_menu_loc, listener);
        setContentView(layout);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));
    }

    private static void addItem(LinearLayout layout, int id, int label, View.OnClickListener listener) {
        TextView item = new TextView(layout.getContext());
        item.setId(id);
        item.setText(label);
        item.setGravity(Gravity.CENTER);
        item.setTextColor(Color.BLACK);
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        int height = (int) (48 * layout.getResources().getDisplayMetrics().density);
        item.setOnClickListener(listener);
        layout.addView(item, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
    }
}
