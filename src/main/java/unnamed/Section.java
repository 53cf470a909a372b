/*
 * Pairs a header name with the adapter that supplies the rows under it, for SectionAdapter.
 */
package unnamed;

import android.widget.Adapter;

public class Section {
    private String name;

    private Adapter adapter;

    public Section(String header, Adapter adapter) {
        this.name = header;
        this.adapter = adapter;
    }

    public String getName() {
        return name;
    }

    public Adapter getAdapter() {
        return adapter;
    }

}
