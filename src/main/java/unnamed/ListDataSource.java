package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * An adapter whose items fall into categories (groups): the category of an item and the header
 * view of a category. An adapter names them either way; each pair hands on to the other.
 */
public interface ListDataSource extends ListAdapter {

    default long getCategoryIndex(int position) {
        return getGroupId(position);
    }

    default View getCategoryView(int position, View convertView, ViewGroup parent) {
        return getGroupView((int) getCategoryIndex(position), convertView, parent);
    }

    default long getGroupId(int position) {
        return getCategoryIndex(position);
    }

    default View getGroupView(int groupPosition, View convertView, ViewGroup parent) {
        for (int position = 0; position < getCount(); position++) {
            if (getCategoryIndex(position) == groupPosition) {
                return getCategoryView(position, convertView, parent);
            }
        }
        return getCategoryView(groupPosition, convertView, parent);
    }
}
