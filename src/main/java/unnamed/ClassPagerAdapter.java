package unnamed;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * One page (a prebuilt view) per app class, titled with the class name; the class icon urls are
 * kept beside the titles.
 */
public class ClassPagerAdapter extends PagerAdapter {

    private final List<View> pages;
    private final List<String> titles;
    private final List<String> icons;

    public ClassPagerAdapter(List<View> pages, List<String> titles, List<String> icons) {
        this.pages = pages;
        this.titles = titles;
        this.icons = icons;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = pages.get(position);
        if (page.getParent() == null) {
            container.addView(page);
        }
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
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
