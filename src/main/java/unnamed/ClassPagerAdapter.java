package unnamed;

import android.view.View;

import java.util.List;

/**
 * One page (a prebuilt view) per app class, titled with the class name; the class icon urls are
 * kept beside the titles.
 */
public class ClassPagerAdapter extends PageAdapter {

    private final List<String> titles;
    private final List<String> icons;

    public ClassPagerAdapter(List<View> pages, List<String> titles, List<String> icons) {
        super(pages);
        this.titles = titles;
        this.icons = icons;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return position < titles.size() ? titles.get(position) : "";
    }

    /** The icon url of page position's class, or "". */
    public String getIconUrl(int position) {
        return position < icons.size() ? icons.get(position) : "";
    }
}
