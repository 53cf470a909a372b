package unnamed;

import android.content.Context;
import android.view.View;

/**
 * The option list of ListPickerDialog, under the names the connections filter uses: initItems
 * fills it, getSelectedValue tells which option is checked.
 */
public abstract class OptionPopup extends ListPickerDialog {

    protected OptionPopup(Context context, View anchorView, String[] items, int topPadding) {
        super(context, anchorView, items, topPadding);
    }

    public void initItems(Context context, String[] items) {
        setItems(context, items);
    }

    public abstract String getSelectedValue();

    @Override
    public String getValue() {
        return getSelectedValue();
    }
}
