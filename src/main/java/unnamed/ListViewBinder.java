/*
 * Base class for binders that put data into a ListView. update rejects null data and empty lists
 * by returning false and keeping the previously stored data. Otherwise it stores the data, calls
 * the subclass's bindView and returns true.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.ListView;

import java.util.List;

public abstract class ListViewBinder<T> {
    protected LayoutInflater inflater;
    protected Activity activity;
    protected T data;

    public ListViewBinder(Activity activity) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
    }

    public boolean update(T data, ListView lv) {
        if (data == null) {
            return false;
        }
        if (data instanceof List<?>) {
            List<?> list = (List<?>) data;
            if (list.size() == 0) {
                return false;
            }
        }
        this.data = data;
        bindView(data, lv);
        return true;
    }

    /**
     * Called only from update, and only with non-null data and, for lists, with at least one
     * element.
     */
    public abstract void bindView(T data, ListView lv);

}
