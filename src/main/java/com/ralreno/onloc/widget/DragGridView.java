/*
 * Grid view that lets a long-pressed item be dragged as a floating bitmap and reports each drag
 * stage to one listener as EventChange objects. A long press snapshots the item's drawing cache
 * and asks the listener, via START_DRAG_EVENT, whether to go on. If the listener agrees, the item
 * is animated out and an ImageView of the snapshot is added to the window manager. While that
 * image exists, onTouchEvent consumes touches: moves reposition it through onDrag, which emits
 * page-up, page-down or item-change events, and up or cancel removes it and emits END_DRAG_EVENT.
 * Drag state is shared through Configure.isMove, and positioning uses Configure's screen height,
 * density and menuWidth.
 */
package com.ralreno.onloc.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralreno.oncon.R;

/**
 * 自定义拖动的 GridView 类
 */
public class DragGridView extends GridView {
	private WindowManager windowManager;
	private WindowManager.LayoutParams windowParams;
	private ImageView iv_drag;
	private int dragPosition; // 拖动的 Item 的 Position
	private boolean ismoved = false;
	private boolean isdraged = false;
	private View fromView;

	/**
	 * Counts onDrag calls since the last page event; page events fire only once it reaches 3, so
	 * at least three moves separate successive page turns.
	 */
	private int moveFlag = 0;

	public DragGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public DragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DragGridView(Context context) {
		super(context);
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		// 为GridView的Item设置长按事件
		setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View view, int position, long id) {
				// Configure.isMove marks a drag in progress; it is reset on each early return and
				// on drop.
				Configure.isMove = true;
				dragPosition = position;
				if (dragPosition == AdapterView.INVALID_POSITION) {
					// 返回-1 表示不在GridView 的Item 内
					Configure.isMove = false;
					return false;
				}

				// param is the child index among visible items, e.g. position 14 with first
				// visible 8 gives "6"; a false reply from the listener cancels the drag.
				EventChange eventChange = new EventChange(EventChange.START_DRAG_EVENT, (dragPosition - getFirstVisiblePosition())
						+ "");
				if (!mOnEventChangeListener.onEventChange(eventChange)) {
					Configure.isMove = false;
					return false;
				}

				fromView = getChildAt(dragPosition - getFirstVisiblePosition());
				// 这一句是获取Item 的缓冲图片，然后将Item 以图片的形式拖动
				fromView.destroyDrawingCache();
				fromView.setDrawingCacheEnabled(true);
				Bitmap bm = Bitmap.createBitmap(fromView.getDrawingCache());
				bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight());
				// 拖动 Item 图片
				startDrag(bm);
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});
	}

	/**
	 * 拖动显示
	 * 
	 * @param bm
	 */
	private void startDrag(final Bitmap bm) {

		windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		Animation aniOut = AnimationUtils.loadAnimation(getContext(), R.anim.w_out);
		aniOut.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				// The floating image is created when the out animation starts, so the item hides
				// and its snapshot appears at once; stopDrag first removes any image left from an
				// earlier drag.
				fromView.setVisibility(View.GONE);
				stopDrag();
				windowParams = new WindowManager.LayoutParams();
				windowParams.gravity = Gravity.LEFT | Gravity.TOP;
				// Offsets move the image 27 dp right and down by half of screenHeight minus four
				// times menuWidth minus 81 dp; e.g. screenHeight 800, menuWidth 150, density 1.5
				// gives (800 - 600 - 121.5) / 2, truncated to 39.
				windowParams.x = fromView.getLeft() + (int) (27 * Configure.screenDensity);
				windowParams.y = fromView.getTop() + (int) ((Configure.screenHeight - Configure.menuWidth * 4 - 81 * Configure.screenDensity) / 2);
				windowParams.alpha = 0.8f;
				windowParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
				windowParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
				windowParams.format = PixelFormat.TRANSPARENT;
				iv_drag = new ImageView(getContext());
				iv_drag.setImageBitmap(bm);
				windowManager.addView(iv_drag, windowParams);
				iv_drag.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.w_del_done));
			}

			@Override
			public void onAnimationRepeat(Animation paramAnimation) {
			}

			@Override
			public void onAnimationEnd(Animation paramAnimation) {

			}
		});
		fromView.startAnimation(aniOut);
	}

	/**
	 * 停止拖动
	 */
	private void stopDrag() {
		// Does nothing when no image is shown, so it can run both before a new drag and on drop.
		if (iv_drag != null) {
			windowManager.removeView(iv_drag);
			iv_drag = null;
		}
	}

	/**
	 * ture 为移动 Item ,false 为单击事件
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Touches are taken over only while a floating image exists; otherwise normal grid
		// handling such as scrolling and clicks applies.
		if ((iv_drag != null) && (dragPosition != AdapterView.INVALID_POSITION)) {
			int x = (int) ev.getX();
			int y = (int) ev.getY();

			switch (ev.getAction()) {

			case MotionEvent.ACTION_MOVE: // 移动
				ismoved = true;
				// 拖动处理中时不重复进入
				if (isdraged == false) {
					isdraged = true;
					onDrag(x, y);
					isdraged = false;
				}
				break;

			case MotionEvent.ACTION_UP: // 放下 Item
			case MotionEvent.ACTION_CANCEL:
				// 停止拖动
				stopDrag();
				// END_DRAG_EVENT carries a null param.
				mOnEventChangeListener.onEventChange(new EventChange(EventChange.END_DRAG_EVENT, null));
				Configure.isMove = false;
				ismoved = false;
				break;
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * 拖动
	 * 
	 * @param x
	 * @param y
	 */
	private void onDrag(int x, int y) {
		if (iv_drag != null) {
			moveFlag += 1;
			windowParams.alpha = 0.8f;
			// Folds y back into one screen height before subtracting the vertical offset: y = -100
			// with screenHeight 800 gives tmp 1 and 800 - 100 = 700.
			if (y < 0) {
				// 不同屏往前翻页时，拖动 Item 微调
				int tmp = Math.abs(y / Configure.screenHeight) + 1;
				windowParams.y = tmp * Configure.screenHeight - Math.abs(y) - (int) ((Configure.screenHeight - Configure.menuWidth * 4 - Configure.screenDensity * 81) / 2);
			} else {
				// 不同屏往后翻页时，拖动 Item 微调
				int tmp = y / Configure.screenHeight;
				// For y = 1000 and screenHeight 800, tmp is 1 and the result is 200 minus the
				// offset.
				windowParams.y = y - tmp * Configure.screenHeight - (int) ((Configure.screenHeight - Configure.menuWidth * 4 - Configure.screenDensity * 81) / 2);
			}

			// 拖动图片相对触点向左偏移
			windowParams.x = x - (int) (Configure.screenDensity * 27);
			windowManager.updateViewLayout(iv_drag, windowParams); // 时时移动

			// An image above the top edge triggers page up, and one whose bottom passes
			// screenHeight minus the same offset triggers page down; both need moveFlag at least 3
			// and reset it. Otherwise the grid position under the image's top-left corner is
			// reported, and nothing is sent when that point falls between items.
			if (windowParams.y < 0 && moveFlag >= 3) {
				moveFlag = 0;
				mOnEventChangeListener.onEventChange(new EventChange(EventChange.PAGE_UP_EVENT, null));
			} else if ((Configure.screenHeight - windowParams.y - iv_drag.getHeight() - (int) ((Configure.screenHeight - Configure.menuWidth * 4 - Configure.screenDensity * 81) / 2)) < 0
					&& moveFlag >= 3) {
				moveFlag = 0;
				mOnEventChangeListener.onEventChange(new EventChange(EventChange.PAGE_DOWN_EVENT, null));
			} else {
				int tempPosition = pointToPosition(windowParams.x, windowParams.y);
				if (tempPosition != AdapterView.INVALID_POSITION) {
					mOnEventChangeListener.onEventChange(new EventChange(EventChange.ITEM_CHANGE_EVENT, "" + tempPosition));
				}
			}
		}
	}

	/**
	 * Must be set through setOnEventChangeListener before the first long press, since each drag
	 * stage calls it.
	 */
	private OnEventChangeListener mOnEventChangeListener;

	public void setOnEventChangeListener(OnEventChangeListener listener) {
		mOnEventChangeListener = listener;
	}

	/**
	 * 拖动事件封装类
	 */
	public class EventChange {

		/** 开始拖动事件 */
		public static final int START_DRAG_EVENT = 0;
		/** 上翻页事件 */
		public static final int PAGE_UP_EVENT = 1;
		/** 下翻页事件 */
		public static final int PAGE_DOWN_EVENT = 2;
		/** Item 数据调整事件 */
		public static final int ITEM_CHANGE_EVENT = 3;
		/** 停止拖动事件 */
		public static final int END_DRAG_EVENT = 4;

		/**
		 * cases holds one of the *_EVENT constants; param is the visible child index for
		 * START_DRAG_EVENT, the grid position for ITEM_CHANGE_EVENT, and null otherwise.
		 */
		public int cases;
		public String param;

		public EventChange(int cases, String param) {
			this.cases = cases;
			this.param = param;
		}

	}

	/**
	 * 拖动事件回调接口
	 */
	public interface OnEventChangeListener {
		/**
		 * Only the reply to START_DRAG_EVENT is used, where false cancels the drag; replies to
		 * other events are ignored.
		 */
		public boolean onEventChange(EventChange mEventChange);
	}
}
