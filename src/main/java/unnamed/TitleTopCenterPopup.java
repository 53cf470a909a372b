package unnamed;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ralreno.oncon.data.TitleTopCenterData;

import java.util.ArrayList;

/**
 * The drop-down menu under the title's centre: one row per TitleTopCenterData. A picked row
 * closes the menu and goes on to the listener set with setOnItemClickListener.
 */
public class TitleTopCenterPopup extends PopupWindow {

    private final Context context;
    private final ListView listView;
    private AdapterView.OnItemClickListener itemClickListener;

    public TitleTopCenterPopup(Context context) {
        super(context);
        this.context = context;
        listView = new ListView(context);
        listView.setBackgroundColor(0xFFFFFFFF);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(parent, view, position, id);
                }
            }
        });
        setContentView(listView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));
    }

    public void setData(ArrayList<TitleTopCenterData> data) {
        listView.setAdapter(new TitleTopCenterAdapter(context, data));
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /** Shows the menu below the anchor, or closes it when it is already showing. */
    public void show(View anchor) {
        if (isShowing()) {
            dismiss();
        } else {
            showAsDropDown(anchor);
        }
    }
}
