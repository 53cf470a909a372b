/*
 * Shows a full-width list dialog below a given top offset with one item checked, opened and closed
 * by clicks on an anchor view. Subclasses supply the items through setItems, the current value
 * through getValue, and react in onItemSelected; prepare runs before each show from the anchor. On
 * show the list scrolls to the current value. A tapped item closes the dialog and is reported by
 * its label text, and any dismissal clears the anchor's selected state.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.oncon.R;

import java.util.HashMap;

/**
 * 自定义列表选择器
 */
public abstract class ListPickerDialog extends Dialog {

    // 列表显示区域
    private ListView listView;

    // 取值映射，供子类使用
    protected final HashMap<String, String> valueMap = new HashMap<String, String>();

    // 列表显示选项
    private String[] items = new String[0];

    // 选择器的锚点控件（单击该控件后显示选择器）
    private View anchorView;

    /**
     * Value whose row gets the check mark; it is refreshed from getValue when items are set and
     * each time the dialog shows.
     */
    private String selectedValue;

    protected ListPickerDialog(Context context, final View anchorView, final String[] titleAndValue,
                               int topPadding) {
        super(context, R.style.FilterDialog);

        // 加载子UI布局
        View contentLayout = View.inflate(context, R.layout.widget_list_picker, null);
        setContentView(contentLayout);

        this.anchorView = anchorView;

        listView = (ListView) contentLayout.findViewById(R.id.list_picker);
        // The edge area outside the list cancels the dialog, which also runs the dismiss listener.
        contentLayout.findViewById(R.id.list_picker_edge).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ListPickerDialog.this.cancel();
            }
        });

        // 自定义Dialog窗口并设置
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // 设置窗体宽度
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Height left below the offset and the status bar; for example, 1920 - 200 - 72 = 1648
        // pixels.
        lp.height = context.getResources().getDisplayMetrics().heightPixels - topPadding - getStatusBarHeight(context);
        // 窗体停靠在主窗口顶部位置
        lp.gravity = Gravity.TOP;
        // 窗体位置与顶部的距离
        lp.y = topPadding;


        if (this.anchorView != null) {
            // 设置锚点控件的选择事件
            anchorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isShowing()) {
                        dismiss();
                    } else {
                        // prepare runs before show so a subclass can reload its items or state
                        // first.
                        prepare();
                        show();
                    }
                }
            });
        }
        // 点击窗口外部时关闭
        setCanceledOnTouchOutside(true);
        // 关闭时取消锚点控件的选中状态
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                setSelectedRecursive(anchorView, false);
            }
        });
        setOnShowListener(new DialogInterface.OnShowListener() {
            public void onShow(DialogInterface dialog) {
                selectedValue = getValue();
                // findIndex returns -1 for no match, a null value or an empty list; the clamp then
                // scrolls to the first row.
                int idx = Math.max(0, findIndex(items, selectedValue));
                listView.setSelection(idx);
            }
        });
    }

    public void prepare() {
    }


    protected void setItems(Context context, String[] temp) {
        items = temp;
        // With no items, getValue is not asked here; the onShow listener still asks it later.
        if (items.length > 0) {
            selectedValue = getValue();
        }
        ArrayAdapter<String> ad = new ArrayAdapter<String>(context, R.layout.check_list_item_view,
                R.id.check_list_item_label, items) {
            @Override
            public View getView(int p, View convertView, ViewGroup parent) {
                View view = super.getView(p, convertView, parent);
                View statusView = view.findViewById(R.id.check_list_item_status);
                // getPosition matches by equals, so the check mark needs an exact match, while the
                // scroll position on show compares ignoring case.
                if (p == getPosition(selectedValue)) {
                    statusView.setSelected(true);
                } else {
                    statusView.setSelected(false);
                }
                return view;
            }
        };
        listView.setAdapter(ad);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImageView status = (ImageView) view.findViewById(R.id.check_list_item_status);
                status.setSelected(true);
                // Dismiss runs before the callback, so the anchor is already deselected when
                // onItemSelected receives the label text.
                ListPickerDialog.this.dismiss();
                // 通知子类所选的项
                String value = ((TextView) view.findViewById(R.id.check_list_item_label)).getText().toString();
                onItemSelected(value);
            }
        });
    }

    /**
     * 子类选择后的相应逻辑
     */
    public abstract void onItemSelected(String item);

    public abstract String getValue();


    /**
     * 通过系统资源获取状态栏高度
     */
    public int getStatusBarHeight(Context context) {
        try {
            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            // Identifier 0 means the platform dimen was not found; that case and any lookup
            // exception both give 0.
            int statusBarHeight = resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
            return statusBarHeight;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 设置视图及其直接子视图的选中状态
     */
    public void setSelectedRecursive(View v, boolean select) {
        if (v == null) {
            return;
        }
        v.setSelected(select);
        if (v instanceof ViewGroup) {
            // Only direct children are updated; deeper descendants keep their state.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ((ViewGroup) v).getChildAt(i).setSelected(select);
            }
        }
    }

    /**
     * 查找字符串等于第几
     */
    public int findIndex(String[] list, String string) {
        int cursor = -1;
        if (list == null || string == null) {
            return cursor;
        }
        for (int i = 0; i < list.length; i++) {
            // A null entry ends the search, so items after it are never matched.
            if (list[i] == null) {
                break;
            }
            if (string.equalsIgnoreCase(list[i])) {
                cursor = i;
                break;
            }
        }
        return cursor;
    }

}
