/*
 * ListView with a pull-down header holding an ad area, a search bar and entry bars. The header is
 * hidden by a top padding of minus totalHeaderHeight. When a drag starts with the first item at
 * the top, the touch handlers move that padding by half the finger distance. They step through
 * NORMAL, PULL_REFRESH and RELEASE_REFRESH. Lifting in RELEASE_REFRESH shows the header, enters
 * LOADING and calls the refresh listener until hideHeader resets it. Once a pull has passed the
 * search bar's height, only the ad height stays hidden, so the search bar remains visible. A local
 * receiver refreshes the friend-circle entry bar, and scrollToNextUnread cycles through sessions
 * with unread messages.
 */
package com.ralreno.oncon.app.im.ui;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.friendcircle.FriendCircleActivity;
import com.ralreno.oncon.activity.friendcircle.FriendCircleEntryBar;
import com.ralreno.oncon.activity.friendcircle.SchoolCircleBar;
import com.ralreno.oncon.activity.friendcircle.SmallDynamicsBar;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.receiver.OnNotiReceiver;
import com.ralreno.oncon.widget.SearchBar4Show;

import java.util.ArrayList;

import unnamed.AppConfig2;
import unnamed.AppUtil;
import unnamed.ChatSession;
import unnamed.ImageSelection;
import unnamed.Logger;
import unnamed.MessageNotifier;

public class IMListView extends ListView implements AbsListView.OnScrollListener,OnNotiReceiver.NotiListener{

	// 刷新状态的常量
	enum RefreshState {
		/**
		 * Touch moves are ignored while LV_LOADING.
		 */
		LV_NORMAL, // 初始状态
		LV_PULL_REFRESH, // 纯下拉刷新
		LV_RELEASE_REFRESH, // 提示释放刷新的状态
		LV_LOADING // 正在刷新
	}

	private RefreshState state = RefreshState.LV_NORMAL;// 当前刷新状态
	/**
	 * Set when a drag moves back from the release zone into the pull range;
	 * setState(LV_PULL_REFRESH) and onTouchUp clear it.
	 */
	private boolean releaseArmed = false;
	/**
	 * While false, onTouchEvent consumes events without letting the list scroll; it is reset on
	 * every finger lift.
	 */
	private boolean scrollEnabled = true; // 是否允许滚动
	private View headerView;
	
	// listview当前的滚动状态
	private int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
	// 是否拖动过searchbar
	private boolean pulledBeyondSearch = false;
	// 当前的第一个可见item
	private int firstVisibleItem = -1;
	private boolean touchTracking = false;

	private int touchDownY, touchMoveY;
	/**
	 * Starts as adHeight + searchBarHeight and drops to adHeight after a pull past the search bar.
	 */
	private int totalHeaderHeight;
	private int adHeight;
	private int searchBarHeight;
	private ImageView arrowImage;

	private Animation rotateUpAnim;
	private Animation rotateDownAnim;
	private LayoutInflater inflater;
	
	private ArrayList<ChatSession> items;
	
	/**
	 * Position in the unread list rebuilt on each scrollToNextUnread call; -1 means nothing has
	 * been visited yet.
	 */
	private int unreadCursor = -1;

	public SearchBar4Show searchBar;
	public FriendCircleEntryBar entryBar;
	private SmallDynamicsBar smallDynamicsBar;
	private SchoolCircleBar schoolCircleBar;

	public IMListView(Context context) {
		super(context, null);
		init(context);
	}

	public IMListView(Context context, AttributeSet attr) {
		super(context, attr);
		init(context);
	}

	public int getScrollState() {
		return scrollState;
	}

	public interface OnRefreshListener {
		void onRefresh();
	}

	private OnRefreshListener refreshListener = null;

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.refreshListener = listener;
	}

	public void init(Context context) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initHeader(context);

		setOnScrollListener(this);
	}

	public void initHeader(Context context){
		headerView = inflater.inflate(R.layout.image_imlistviewcenter_ad, null);
		arrowImage = (ImageView) headerView.findViewById(R.id.im_ad_iv);
		searchBar = (SearchBar4Show) headerView.findViewById(R.id.im_search);
		entryBar = (FriendCircleEntryBar) headerView
				.findViewById(R.id.im_fc_bar);
		smallDynamicsBar = (SmallDynamicsBar) headerView
				.findViewById(R.id.smalldynamics_bar);
		schoolCircleBar = (SchoolCircleBar) headerView
				.findViewById(R.id.schoolcircle_bar);
		if (AppConfig2.showSmallDynamicsBar) {
			smallDynamicsBar.setVisibility(View.VISIBLE);
		}
		if (AppConfig2.showSchoolCircleBar) {
			schoolCircleBar.setVisibility(View.VISIBLE);
		}
		adHeight = context.getResources().getDimensionPixelSize(
				R.dimen.im_ad_height);
		searchBarHeight = context.getResources().getDimensionPixelSize(
		R.dimen.im_searchbar_height);
		totalHeaderHeight = adHeight + searchBarHeight;

		// The header is added as non-selectable and then pushed fully above the list by negative
		// padding.
		addHeaderView(headerView, null, false);

		headerView.setPadding(0, -1 * totalHeaderHeight, 0, 0);
		createAnimations();
		refreshEntryBar();
		
		// This receiver stays registered until the owner calls unregisterNotiReceiver.
		notiReceiver = new OnNotiReceiver();
		notiReceiver.addNotiListener("ONCON_MYENTER_CHANGEED", this);
		IntentFilter notiFilter = new IntentFilter("ONCON_MYENTER_CHANGEED");
		AppUtil.registerLocalReceiver(context, notiReceiver, notiFilter);
	}
	
	private void refreshEntryBar() {
		if (AppConfig2.showFriendCircleEntry) {
			// The entry bar is hidden when the stored enter code equals "9999", even if the
			// feature is on.
			if ("9999"
					.equals(MyApplication.getInstance().appPreferences
							.getEnterCode())) {
				entryBar.setVisibility(View.GONE);
			} else {
				entryBar.setVisibility(View.VISIBLE);
				entryBar.rootLayout
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View view) {
								// Image selection state is cleared before the friend circle opens.
								// NEW_TASK is required because the activity is started from the
								// application context.
								ImageSelection.clearSelected();
								ImageSelection.allImages.clear();
								final Intent fcIntent = new Intent(MyApplication.getInstance(), FriendCircleActivity.class);
								fcIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								MyApplication.getInstance().startActivity(fcIntent);
							}
						});
			}
		} else {
			entryBar.setVisibility(View.GONE);
		}
	}

	public void updateEntryBar(Context context, boolean hasNew, String name) {
		entryBar.setNotification(context, hasNew, name);
	}

	private void createAnimations() {
		// Half-turn arrow rotations of 250ms; fillAfter keeps the arrow at its final angle.
		rotateUpAnim = new RotateAnimation(0.0f, -180.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotateUpAnim.setInterpolator(new LinearInterpolator());
		rotateUpAnim.setDuration(250);
		rotateUpAnim.setFillAfter(true);

		rotateDownAnim = new RotateAnimation(-180.0f, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotateDownAnim.setInterpolator(new LinearInterpolator());
		rotateDownAnim.setDuration(250);
		rotateDownAnim.setFillAfter(true);
	}

	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			onTouchDown(event);
			break;
		case MotionEvent.ACTION_UP:
			onTouchUp(event);
			break;
		case MotionEvent.ACTION_MOVE:
			onTouchMove(event);
			break;
		default:
			break;
		}

		if (scrollEnabled) {
			return super.onTouchEvent(event);
		} else {
			return true;
		}

	}

	void onTouchDown(MotionEvent event) {
		// Tracking starts only when the first item is at the top. A down event while scrolled is
		// skipped, so onTouchMove can start tracking once the list reaches the top.
		if (!touchTracking && this.firstVisibleItem == 0) {
			touchDownY = (int) event.getY();
			touchTracking = true;
		}
	}

	void onTouchMove(MotionEvent event) {
		touchMoveY = (int) event.getY();
		if (!touchTracking && this.firstVisibleItem == 0) {
			touchDownY = (int) event.getY();
			touchTracking = true;
		}

		if (touchTracking) {
			if(this.state == RefreshState.LV_LOADING) {
				return;
			}
			// Halved to damp the pull. For example, with an ad of 200px and a search bar of 100px,
			// a 300px finger move gives 150, so the padding is 150 − 300 = −150 and half the
			// header shows.
			int movedDistance = (touchMoveY - touchDownY) / 2;

			switch(this.state) {
			case LV_NORMAL: {
				if (movedDistance > 0) {
					headerView.setPadding(0, movedDistance - totalHeaderHeight,
							0, 0);
					// pull refresh状态
					setState(RefreshState.LV_PULL_REFRESH);
				}
				break;
			}
			case LV_PULL_REFRESH: {
				// Keeps the header at the top of the list while it is being pulled.
				this.setSelection(0);// 始终显示头部
				headerView.setPadding(0, movedDistance - totalHeaderHeight, 0,
						0);
				// 向上推到头了
				if (movedDistance < 0) {
					// Pushing back above the start point freezes list scrolling until the finger
					// lifts, so the gesture does not turn into a scroll.
					scrollEnabled = false;
					setState(RefreshState.LV_NORMAL);
					Logger.debug("jj", "isScroller=" + scrollEnabled);
				}
				// 下拉超过了searchbar的高度
				else if (totalHeaderHeight != adHeight && (movedDistance >= searchBarHeight)) {
					pulledBeyondSearch = true;
				}
				// 下拉到可以进入RELEASE_TO_REFRESH的状态
				if (movedDistance > totalHeaderHeight) {
					setState(RefreshState.LV_RELEASE_REFRESH);
				}
				break;
			}
			case LV_RELEASE_REFRESH: {
				this.setSelection(0);// 始终显示头部
				headerView.setPadding(0, movedDistance - totalHeaderHeight, 0,
						0);

				// Dragging back into the 0 to totalHeaderHeight range cancels the pending refresh;
				// going above the start point resets to NORMAL.
				if (movedDistance >= 0 && movedDistance <= totalHeaderHeight) {
					releaseArmed = true;
					setState(RefreshState.LV_PULL_REFRESH);
				}
				// 一下子推到顶了
				else if (movedDistance < 0) {
					setState(RefreshState.LV_NORMAL);
				}
				break;
			}
			}

		}
	}

	/**
	 * 触摸事件，防止破坏onScroll，使用自定义header
	 */
	public void onTouchUp(MotionEvent event) {

		touchTracking = false;
		scrollEnabled = true;
		releaseArmed = false;
		switch (this.state) {
		case LV_PULL_REFRESH:
			// After a pull past the search bar, the header is hidden only by the ad height,
			// leaving the search bar visible on later returns.
			if (pulledBeyondSearch) {
				totalHeaderHeight = adHeight;  //利用totalHeaderHeight记录下searchbar的高度，防止一次超过searchbarheight后再向下拉，searchbar自动隐掉
				pulledBeyondSearch = false;
			}
			headerView.setPadding(0, -1 * totalHeaderHeight, 0, 0);
			setState(RefreshState.LV_NORMAL);
			break;
		case LV_RELEASE_REFRESH:
			// The header stays fully shown in LV_LOADING until the owner calls hideHeader.
			headerView.setPadding(0, 0, 0, 0);
			setState(RefreshState.LV_LOADING);
			notifyRefresh();
			break;
		default:
			break;
		}
	}

	/**
	 * Stores any of the four states; only LV_PULL_REFRESH has a side effect, clearing
	 * releaseArmed.
	 */
	private void setState(RefreshState state) {
		switch (state) {
			case LV_NORMAL : {
				break;
			}
			case LV_PULL_REFRESH: {
				if(releaseArmed) {
					releaseArmed = false;
				}
				break;
			}
			case LV_RELEASE_REFRESH: {
				break;
			}
			case LV_LOADING:
				break;
			default:
				return;
			}
		this.state = state;
	}

	private void notifyRefresh() {
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	/**
	 * Ends loading by hiding the header with the current totalHeaderHeight, so a shrunk header
	 * keeps the search bar visible.
	 */
	public void hideHeader() {
		headerView.setPadding(0, -1 * totalHeaderHeight, 0, 0);
		setState(RefreshState.LV_NORMAL);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
	}

	@Override
	public void finishNoti(java.lang.String notiname) {
		if("ONCON_MYENTER_CHANGEED".equals(notiname)) {
			refreshEntryBar();
		}
	}
	
	public void setData(ArrayList<ChatSession> threads) {
		this.items = threads;
	}
	
	/**
	 * Runs only when the notifier reports unread messages. It collects sessions with unread counts
	 * in list order and advances the cursor, wrapping to 0. The +1 skips the header row. For
	 * example, unread sessions at indices 2 and 5 select rows 3, 6, then 3 again. An empty unread
	 * list makes get throw, which the catch logs.
	 */
	public void scrollToNextUnread() {
		try {
			if (MessageNotifier.getInstance()
					.getTotalUnreadCount() > 0) {
				ArrayList<ChatSession> unreadMsgThreadList = new ArrayList<ChatSession>();
				if (items != null) {
					for (int i = 0; i < items.size(); i++) {
						ChatSession session = items
								.get(i);
						if (session.unreadCount.get() > 0) {
							unreadMsgThreadList.add(session);
						}
					}
				}

				if (this.unreadCursor < unreadMsgThreadList
						.size() - 1) {
					this.unreadCursor++;
				} else {
					this.unreadCursor = 0;
				}
				setSelection(items
						.indexOf(unreadMsgThreadList
								.get(this.unreadCursor)) + 1);

			}
		} catch (Throwable e) {
			Logger.error(e);
		}
	}

	private OnNotiReceiver notiReceiver;
	
	/**
	 * Must be called by the owner to detach the receiver registered in initHeader; failures are
	 * only logged.
	 */
	public void unregisterNotiReceiver() {
		try {
			AppUtil.unregisterLocalReceiver(getContext(), this.notiReceiver);
		} catch (Throwable e) {
			Logger.error(e);
		}
	}
	
}
