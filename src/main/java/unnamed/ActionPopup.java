package unnamed;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralreno.oncon.R;

/**
 * The action menu of a contact's detail screen: set as frequent contact (favoriteLayout), send
 * the card to a friend (sendBusinessCard) and save to the phone's contacts (saveToLoacalContact).
 * A tap goes to the given listener, which tells the rows apart by their ids.
 */
public class ActionPopup extends PopupWindow {

    public ActionPopup(Context context, View.OnClickListener listener) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(0xFFFFFFFF);
        addRow(context, layout, R.id.favoriteLayout, R.string.top_contact, listener);
        addRow(context, layout, R.id.sendBusinessCard, R.string.send_to_friend, listener);
        addRow(context, layout, R.id.saveToLoacalContact, R.string.btn_save_to_contact, listener);
        setContentView(layout);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));
    }

    private static void addRow(Context context, LinearLayout layout, int id, int textRes,
                               View.OnClickListener listener) {
        TextView row = new TextView(context);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        row.setId(id);
        row.setPadding(pad, pad, pad, pad);
        row.setText(textRes);
        row.setOnClickListener(listener);
        layout.addView(row);
    }
}
