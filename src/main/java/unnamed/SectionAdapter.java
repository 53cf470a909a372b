/*
 * Joins several adapters into one list with a header row before each, which subclasses draw
 * through getSectionView. Each section spans one header position plus its adapter's count, and
 * every lookup walks the sections subtracting those spans. With sections of 2 and 3 items the
 * count is 7. Positions 0 and 3 are headers, 1–2 map to the first adapter's 0–1, and 4–6 map to
 * the second's 0–2.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class SectionAdapter extends BaseAdapter {

    private List<Section> sections = new ArrayList<Section>();

    public void addSection(String header, Adapter adapter) {
        sections.add(new Section(header, adapter));
    }

    public void clearSections(){
        sections.clear();
    }

    @Override
    public int getCount() {
        int total = 0;
        for (Section section : sections)
            total += section.getAdapter().getCount() + 1;
        return total;
    }

    @Override
    public Object getItem(int position) {
        for (Section section : sections) {
            if (position == 0)
                return section;

            int size = section.getAdapter().getCount() + 1;

            if (position < size)
                return section.getAdapter().getItem(position - 1);

            // otherwise jump into next section
            position -= size;
        }
        return null;
    }

    @Override
    public int getViewTypeCount() {
        // assume that headers count as one, then total all sections
        int total = 1;
        // Each section's types follow the header type, e.g. sections with 1 and 2 types give 4 in
        // total.
        for (Section section : sections)
            total += section.getAdapter().getViewTypeCount();
        return total;
    }

    @Override
    public int getItemViewType(int position) {
        // Each section's types are shifted past all earlier sections' types, e.g. with the counts
        // above the second section's inner type 1 becomes 1+1+1 = 3.
        int type = 1;
        for (Section section : sections) {
            if (position == 0)
                return 0;
            int size = section.getAdapter().getCount() + 1;
            if (position < size)
                return type + section.getAdapter().getItemViewType(position - 1);// 再另外求item类型的时候，要考虑到前面所有的section和item的数量之和
            // otherwise jump into next section
            position -= size;

            type += section.getAdapter().getViewTypeCount();
        }
        // Positions past the end give -1 here and null from getItem and getView.
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int sectionnum = 0;
        for (Section section : sections) {
            if (position == 0) {
                return getSectionView(section.getName(), sectionnum, convertView, parent);
            }
            int size = section.getAdapter().getCount() + 1;

            if (position < size)
                return section.getAdapter().getView(position - 1, convertView, parent);

            // otherwise jump into next section
            position -= size;
            sectionnum++;
        }
        return null;
    }

    /**
     * sectionnum is the zero-based index of the section whose header is being drawn.
     */
    protected abstract View getSectionView(String name, int sectionnum, View convertView, ViewGroup parent);

    @Override
    public long getItemId(int position) {
        return position;
    }
}
