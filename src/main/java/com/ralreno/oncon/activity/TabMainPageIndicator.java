/*
 * Horizontal scrolling tab bar bound to a ViewPager. setViewPager registers the indicator as the
 * pager's page-change listener and builds one TabItemView per adapter page inside the TabStrip.
 * Selection flows both ways: a tab click sets the pager's current item, and onPageSelected calls
 * setCurrentItem, which marks the matching tab selected and posts a scroll that centres it. The
 * pager's own listener slot is taken by this class, so other code receives page events through
 * setOnPageChangeListener, which this class forwards to. handleTabAction sets up a TabItem from a
 * skin button description.
 */
package com.ralreno.oncon.activity;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.DataBinder;
import unnamed.PageActionTypes;
import unnamed.SkinAttr;
import unnamed.SkinButtonBean;
import unnamed.StringUtils;
import unnamed.TabIndicator;
import unnamed.TabItem;
import unnamed.TabProvider;
import unnamed.TabStrip;

public class TabMainPageIndicator extends HorizontalScrollView implements TabIndicator {
	
	private int tabWidth;
	private int selectedIndex;
	/**
	 * Strip that holds the tab views; it is the only child of this scroll view, added in the
	 * constructor with wrap_content width.
	 */
	public final TabStrip tabContainer;
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener pageChangeListener;
	private OnTabReselectedListener tabReselectedListener;
	/**
	 * The single queued centring scroll, kept so that a newer request or a detach can cancel it;
	 * it is cleared once it runs.
	 */
	private Runnable pendingScroll;
	private static final CharSequence emptyTitle = "";

	public TabMainPageIndicator(Context context) {
		this(context, null);
	}

	public TabMainPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);

		tabContainer = new TabStrip(context, R.attr.vpiTabPageIndicatorStyle);
		addView(tabContainer, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setOnTabReselectedListener(OnTabReselectedListener listener) {
		tabReselectedListener = listener;
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		// An exact width makes the strip fill the viewport. After measuring, a changed width
		// re-applies the current selection, so the selected tab is centred again for the new
		// width.
		final boolean lockedExpanded = widthMode == MeasureSpec.EXACTLY;
		setFillViewport(lockedExpanded);

		final int childCount = tabContainer.getChildCount();
		if (childCount > 1
				&& (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST)) {
			if (childCount > 2) {
				tabWidth = (int) (MeasureSpec.getSize(widthMeasureSpec) * 0.4f);
			} else {
				tabWidth = MeasureSpec.getSize(widthMeasureSpec) / 2;
			}
		} else {
			tabWidth = -1;
		}

		final int oldWidth = getMeasuredWidth();
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int newWidth = getMeasuredWidth();

		if (lockedExpanded && oldWidth != newWidth) {
			setCurrentItem(selectedIndex);
		}
	}

	/**
	 * The offset is computed inside a posted Runnable so that tab.getLeft() and getWidth() reflect
	 * the finished layout. Example: a view width of 1000, with a tab at left 800 and width 300,
	 * gives 800 - (1000 - 300) / 2 = 450, which puts the tab in the middle.
	 */
	private void scrollToTab(final int tabIndex) {
		final View tab = tabContainer.getChildAt(tabIndex);
		// Cancelling the earlier Runnable means only the most recent request actually scrolls.
		if (pendingScroll != null) {
			removeCallbacks(pendingScroll);
		}
		pendingScroll = new Runnable() {
			@Override
			public void run() {
				final int scrollPos = tab.getLeft()
						- (getWidth() - tab.getWidth()) / 2;
				smoothScrollTo(scrollPos, 0);
				pendingScroll = null;
			}
		};
		post(pendingScroll);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Callbacks are removed on detach, so the scroll is posted again here; a scroll requested
		// while detached still runs after reattach.
		if (pendingScroll != null) {
			post(pendingScroll);
		}
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (pendingScroll != null) {
			removeCallbacks(pendingScroll);
		}
	}

	/**
	 * Reads the current page before changing it so that a reselect can be detected. Example: when
	 * on page 2, clicking tab 2 keeps page 2 and calls onTabReselected(2).
	 */
	private final OnClickListener tabClickListener = new OnClickListener() {
		public void onClick(View view) {
			TabItemView tabItemView = (TabItemView) view;
			final int oldSelected = viewPager.getCurrentItem();
			final int newSelected = tabItemView.getIndex();
			// A tab with its own click listener does not switch pages: the pager stays on the old
			// page and that listener handles the click.
			if (tabItemView.tabItem.clickListener != null) {
				viewPager.setCurrentItem(oldSelected);
				tabItemView.tabItem.clickListener.onClick(view);
			} else {
				viewPager.setCurrentItem(newSelected);
			}
			if (oldSelected == newSelected && tabReselectedListener != null) {
				tabReselectedListener.onTabReselected(newSelected);
			}
		}
	};

	private void addTab(final int index, final TabItem tabItem) {
		// This local shadows the tabContainer field: it is the single tab view, and
		// this.tabContainer below is the strip it is added to.
		TabItemView tabContainer = new TabItemView(getContext());
		tabContainer.index = index;
		tabContainer.inflateLayout(tabItem.layoutRes);
		tabContainer.setTag(tabItem.label);
		tabContainer.tabItem = tabItem;
		tabContainer
				.setFocusable(true);
		TextView tv = (TextView)tabContainer.findViewById(R.id.tab_tv);
		ImageView iv = (ImageView)tabContainer.findViewById(R.id.tab_iv);

		if(!StringUtils.isEmpty(tabItem.title)) {
			if(tv!=null) {
				tv.setText(tabItem.title);
			}
		}
		
		tabContainer.setOnClickListener(tabClickListener);
        
        // Skin attributes are applied only when the host is FragmentMainActivity, through that
        // activity's DataBinder. The icon source goes to the image view, and the text and text
        // color go to the text view.
        if (getContext() instanceof FragmentMainActivity) {
            DataBinder databinder = ((FragmentMainActivity) getContext())
                    .dataBinder;
            
            List<SkinAttr> skinAttrs = new ArrayList<SkinAttr>();
            skinAttrs.add(new SkinAttr("src", tabItem.iconRes));
            databinder.applyAttrs(getContext(), iv,
                    skinAttrs);
            
            List<SkinAttr> skinAttrs1 = new ArrayList<SkinAttr>();
            skinAttrs1.add(new SkinAttr("text", tabItem.titleRes));
            skinAttrs1.add(new SkinAttr("textColor", tabItem.textColorRes));
            databinder.applyAttrs(getContext(), tv,
                    skinAttrs1);
        }
		// A weight of 1 on every tab shares the strip's width evenly among them.
		this.tabContainer.addView(tabContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
	}

	public void onPageScrollStateChanged(final int arg0) {
		if (pageChangeListener != null) {
			pageChangeListener.onPageScrollStateChanged(arg0);
		}
	}

	public void onPageScrolled(final int arg0, final float arg1,
			final int arg2) {
		if (pageChangeListener != null) {
			pageChangeListener.onPageScrolled(arg0, arg1, arg2);
		}
	}

	/**
	 * Updates the tab selection to match a swipe before the external listener hears about the
	 * page.
	 */
	public void onPageSelected(final int arg0) {
		setCurrentItem(arg0);
		if (pageChangeListener != null) {
			pageChangeListener.onPageSelected(arg0);
		}
	}

	public void setViewPager(ViewPager view) {
		// Binding the same pager again returns at once, so the tabs are not rebuilt.
		if (viewPager == view) {
			return;
		}
		if (viewPager != null) {
			// Detaches from the previous pager so that it stops sending page events here.
			viewPager.setOnPageChangeListener(null);
		}
		final PagerAdapter adapter = view.getAdapter();
		if (adapter == null) {
			// A pager without an adapter is refused because updateTabs reads the adapter's page
			// count.
			throw new IllegalStateException(
					"ViewPager does not have adapter instance.");
		}

		viewPager = view;
		view.setOnPageChangeListener(this);
		updateTabs();
	}

	public void updateTabs() {
		// Tabs are rebuilt from scratch, so each tab's index equals its adapter position.
		tabContainer.removeAllViews();
		PagerAdapter adapter = viewPager.getAdapter();
		// A tab is built for every adapter page through tabProvider. If the adapter does not
		// implement TabProvider, tabProvider is null here and no tabs are built.
		TabProvider tabProvider = (adapter instanceof TabProvider) ? (TabProvider) adapter
				: null;
		final int adapterCount = adapter.getCount();
		for (int i = 0; tabProvider != null && i < adapterCount; i++) {
			TabItem tab = tabProvider.getTab(i);
			addTab(i, tab);
		}
		if (selectedIndex > adapterCount) {
			selectedIndex = adapterCount - 1;
		}
		// Applies the remembered selection to the new tabs and the pager; requestLayout lets
		// onMeasure see the new child count.
		setCurrentItem(selectedIndex);
		requestLayout();
	}

	public void setCurrentItem(int item) {
		// setViewPager must be called before any selection can be made.
		if (viewPager == null) {
			throw new IllegalStateException(
					"ViewPager has not been bound.");
		}
		selectedIndex = item;
		viewPager.setCurrentItem(item);

		final int tabCount = tabContainer.getChildCount();
		// Only the child at item is marked selected and scrolled to. An item outside the tab range
		// leaves every tab unselected and posts no scroll.
		for (int i = 0; i < tabCount; i++) {
			final View child = tabContainer.getChildAt(i);
			final boolean isSelected = (i == item);
			child.setSelected(isSelected);
			if (isSelected) {
				scrollToTab(item);
			}
		}
	}

	public void setOnPageChangeListener(final ViewPager.OnPageChangeListener listener) {
		pageChangeListener = listener;
	}

	class TabItemView extends LinearLayout {
		private int index;
		int layoutRes;
		TabItem tabItem;

		public TabItemView(final Context context) {
			super(context);
		}

		public int getIndex() {
			return index;
		}

		public void inflateLayout(int layoutRes) {
			this.layoutRes = layoutRes;
			LayoutInflater inflater = LayoutInflater.from(getContext());
			inflater.inflate(layoutRes, this);
		}
	}

	public static interface OnTabReselectedListener {
		public void onTabReselected(int position);
	}
	
	/**
	 * Web action types are chosen by button name, and everything else by pageType. PAGE_TYPE_8
	 * takes the same tab as PAGE_TYPE_4. Unmatched types do nothing.
	 */
	public void handleTabAction(SkinButtonBean skinButtonBean, TabItem tabItem) {
		  String pagetype = skinButtonBean.pageType;
		  
		  // Web action types take precedence: a web button gets a web tab even if its pageType
		  // also matches a page type. Names other than web2 to web5, null included, fall back to
		  // setWebTab.
		  if (PageActionTypes.WEB_ACTION.equals(skinButtonBean.actionType)
                  || PageActionTypes.WEB_ACTION_2.equals(skinButtonBean.actionType)
                  || PageActionTypes.WEB_ACTION_3.equals(skinButtonBean.actionType)
                  || PageActionTypes.WEB_ACTION_4.equals(skinButtonBean.actionType)) {
              if ("web2".equals(skinButtonBean.name)) {
                  tabItem.setWeb2Tab();
              } else if ("web3".equals(skinButtonBean.name)) {
                  tabItem.setWeb3Tab();
              } else if ("web4".equals(skinButtonBean.name)) {
                  tabItem.setWeb4Tab();
              } else if ("web5".equals(skinButtonBean.name)) {
                  tabItem.setWeb5Tab();
              } else {
                  tabItem.setWebTab();
              }
          } else if (PageActionTypes.PAGE_TYPE_1.equals(pagetype)) {

              tabItem.setOrganizationTab();
          } else if (PageActionTypes.PAGE_TYPE_2.equals(pagetype)) {

              tabItem.setMessageTab();
          } else if (PageActionTypes.PAGE_TYPE_3.equals(pagetype)) {

              tabItem.setAppStoreTab();
          } else if (PageActionTypes.PAGE_TYPE_4.equals(pagetype)) {

              tabItem.setMeTab();
          } else if (PageActionTypes.PAGE_TYPE_5.equals(pagetype)) {

              tabItem.setServiceTab();
          } else if (PageActionTypes.PAGE_TYPE_6.equals(pagetype)) {

              tabItem.setTripTab();
          } else if (PageActionTypes.PAGE_TYPE_7.equals(pagetype)) {

              tabItem.setFindTab();
          } else if (PageActionTypes.PAGE_TYPE_8.equals(pagetype)) {

              tabItem.setMeTab();
          } else if (PageActionTypes.PAGE_TYPE_9.equals(pagetype)) {

              tabItem.setPublishTab();
          } else if (PageActionTypes.PAGE_TYPE_10.equals(pagetype)) {

              tabItem.setActivityTab();
          } else if (PageActionTypes.PAGE_TYPE_11.equals(pagetype)) {

              tabItem.setIssueTab();
          } else if (PageActionTypes.PAGE_TYPE_12.equals(pagetype)) {

              tabItem.setConfmngTab();
          } else if (PageActionTypes.PAGE_TYPE_13.equals(pagetype)) {

              tabItem.setUserCenterTab();
          } else if (PageActionTypes.PAGE_TYPE_14.equals(pagetype)) {

              tabItem.setHomeTab();
          }
	}
}
