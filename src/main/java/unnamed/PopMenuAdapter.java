/*
 * Fills a popup window's list with menu rows, each made of a label and an optional icon. Tapping a
 * row closes the popup and then runs that item's own listener.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralreno.oncon.R;

import java.util.List;

/**
 * 菜单
 */
public class PopMenuAdapter extends ArrayAdapter<PopMenuItem> {

    /**
     * Closed on every row click; when null, a click only runs the item's listener.
     */
    PopupWindow popupWindow;
    int itemLayout;

    public PopMenuAdapter(Context ctx, List<PopMenuItem> list, PopupWindow pw) {
        super(ctx, R.layout.connections_pop_menu_item, list);
        itemLayout = R.layout.connections_pop_menu_item;
        popupWindow = pw;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = null;
        Context context = getContext();
        // Recycled rows are reused; icon, gravity, text and listener are all set again below, so
        // nothing carries over from the previous item.
        if (convertView == null) {
            v = View.inflate(context, itemLayout, null);
        } else {
            v = convertView;
        }
        final PopMenuItem item = getItem(position);
        TextView labelView = (TextView) v.findViewById(R.id.pop_menu_item_txt);
        ImageView iconView = (ImageView) v.findViewById(R.id.pop_menu_item_icon);
        // A non-zero icon shows with the label aligned left; otherwise the icon is hidden and the
        // label centred.
        if (item.iconRes != 0) {
            iconView.setImageResource(item.iconRes);
            iconView.setVisibility(View.VISIBLE);
            labelView.setGravity(Gravity.LEFT | Gravity.CENTER);
        } else {
            iconView.setVisibility(View.GONE);
            labelView.setGravity(Gravity.CENTER);
        }
        labelView.setText(item.label);
        v.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The popup is dismissed before the item listener runs, so the listener finds it
                // already closed.
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                if (item != null && item.listener != null) {
                    item.listener.onClick(v);
                }
            }
        });
        return v;
    }
}
