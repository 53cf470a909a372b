package unnamed;

import android.support.v4.view.ViewPager;

/**
 * A row of tabs that follows a ViewPager: it shows the pager's pages and turns it when tapped.
 */
public interface TabIndicator extends ViewPager.OnPageChangeListener {

    void setViewPager(ViewPager view);

    void setCurrentItem(int item);

    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    /** Rebuilds the tabs after the pager's pages changed. */
    void updateTabs();
}
