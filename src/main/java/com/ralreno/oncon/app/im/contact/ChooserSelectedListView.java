package com.ralreno.oncon.app.im.contact;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.FriendData;
import com.ralreno.oncon.data.MemberData;

import java.util.ArrayList;
import java.util.Map;

import unnamed.SelectionManager;

/**
 * The bar under a contact chooser: one name chip per picked contact (tapping a chip drops that
 * contact) and the OK button showing how many are picked. The picks live in the shared
 * SelectionManager, so the lists and this bar always agree; each change also refreshes the list
 * adapter that was passed in.
 */
public class ChooserSelectedListView extends LinearLayout {

    private LinearLayout chipContainer;
    private Button okButton;
    private BaseAdapter lastAdapter;

    public ChooserSelectedListView(Context context) {
        super(context);
        init(context);
    }

    public ChooserSelectedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        HorizontalScrollView scroll = new HorizontalScrollView(context);
        chipContainer = new LinearLayout(context);
        chipContainer.setOrientation(HORIZONTAL);
        scroll.addView(chipContainer);
        addView(scroll, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        okButton = new Button(context);
        okButton.setId(R.id.selectedlist_Button_ok);
        addView(okButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        refresh();
    }

    public Button getmOKButton() {
        return okButton;
    }

    /** The picks shown: id to the picked object. */
    protected Map<String, Object> picks() {
        return SelectionManager.getInstance().getSelectedMap();
    }

    protected void store(String id, Object value) {
        SelectionManager.getInstance().add(id, value);
    }

    protected void unstore(String id) {
        SelectionManager.getInstance().remove(id);
    }

    public void addContact(String id, Object value, BaseAdapter adapter) {
        store(id, value);
        changed(adapter);
    }

    public void removeContact(String id, BaseAdapter adapter) {
        unstore(id);
        changed(adapter);
    }

    public void addItem(String id, Object value, BaseAdapter adapter) {
        addContact(id, value, adapter);
    }

    public void removeItem(String id, BaseAdapter adapter) {
        removeContact(id, adapter);
    }

    private void changed(BaseAdapter adapter) {
        if (adapter != null) {
            lastAdapter = adapter;
            adapter.notifyDataSetChanged();
        }
        refresh();
    }

    /** Rebuilds the chips and the count from the current picks. */
    public void refresh() {
        chipContainer.removeAllViews();
        int pad = (int) (6 * getResources().getDisplayMetrics().density);
        for (Map.Entry<String, Object> entry : new ArrayList<Map.Entry<String, Object>>(picks().entrySet())) {
            final String id = entry.getKey();
            TextView chip = new TextView(getContext());
            chip.setText(nameOf(id, entry.getValue()));
            chip.setPadding(pad, pad, pad, pad);
            chip.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeContact(id, lastAdapter);
                }
            });
            chipContainer.addView(chip);
        }
        okButton.setText(getContext().getString(R.string.chooser_ok_count, picks().size()));
    }

    private static String nameOf(String id, Object value) {
        String name = null;
        if (value instanceof FriendData) {
            name = ((FriendData) value).contactName;
        } else if (value instanceof MemberData) {
            name = ((MemberData) value).name;
        }
        return name == null || name.length() == 0 ? id : name;
    }
}
