/*
 * A full-width bottom popup that lists image buckets through BucketListAdapter. It closes itself
 * when the user taps above its panel or presses back. The constructor inflates the layout and
 * wires the touch and key listeners. setBuckets must then be called to install or refresh the
 * adapter and the row click handler before any rows appear. showAboveAnchor places the window
 * using an anchor view's position on screen.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralreno.oncon.R;

import java.util.List;

public class BucketPopupWindow extends PopupWindow {

	private Context context;
	private View contentView;
	private ListView listView;
	private TextView titleView;
	private BucketListAdapter bucketAdapter;

	@SuppressWarnings("deprecation")
	public BucketPopupWindow(Activity context) {
		super(context);

		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.fc_bottom_popwindow, null);
		listView = (ListView) contentView
				.findViewById(R.id.pop_listview_layout);
		titleView = (TextView) contentView.findViewById(R.id.pop_title);
		setContentView(contentView);
		setWidth(LayoutParams.FILL_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);

		// 设置显示隐藏动画
		setFocusable(true);
		contentView.setFocusable(true);
		contentView.setFocusableInTouchMode(true);
		setAnimationStyle(R.style.AnimBottom);
		// 设置背景透明
		ColorDrawable dw = new ColorDrawable(0);
		setBackgroundDrawable(dw);
		contentView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// The tap's y is compared with the top of the inner pop_layout panel. An ACTION_UP
				// above that edge, in the area outside the visible panel, dismisses the popup.
				// Returning true consumes every touch on the content view.
				int height = contentView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});
		contentView.setOnKeyListener(new View.OnKeyListener() { // 设置键监听
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dismiss();
				}
				// Returning false leaves the back key event unconsumed after dismissing, so it can
				// still travel on to other handlers.
				return false;
			}
		});

	}

	public void setBuckets(Context context, List<ImageBucket> bucktes,
			AdapterView.OnItemClickListener onItemClickListener) {
		// The click listener is replaced on every call, even when the list itself is kept.
		listView.setOnItemClickListener(onItemClickListener);
		// The first call builds the adapter with whatever list is given, even a null or empty one.
		// Later calls replace the list only when it is non-empty, so a null or empty argument
		// keeps the old buckets, but the adapter is still told to redraw.
		if (bucketAdapter == null) {
			bucketAdapter = new BucketListAdapter(context, bucktes);
			listView.setAdapter(bucketAdapter);
		} else {
			if (bucktes != null && bucktes.size() > 0) {
				bucketAdapter.updateBuckets(bucktes);
			}
			bucketAdapter.notifyDataSetChanged();
		}
	}

	public void showAboveAnchor(View anchor, int horizPos, int vertPos) {
		int[] location = new int[2];
		int[] curposion = new int[2];
		anchor.getLocationOnScreen(location);

		// x is the anchor's left edge minus half its width, and y is the anchor's top minus the
		// personal_menu_itemwidth dimension; both offsets are then added. For example, an anchor
		// at (200, 800) with width 100, a dimension of 120 and zero offsets gives (150, 680).
		// Because the gravity is TOP | CENTER_HORIZONTAL, these values act as offsets relative to
		// that gravity.
		curposion[0] = location[0] - anchor.getWidth() / 2;
		curposion[1] = location[1];

		super.showAtLocation(anchor, Gravity.TOP | Gravity.CENTER_HORIZONTAL,
				curposion[0] + horizPos, curposion[1]
						- anchor.getContext().getResources()
								.getDimensionPixelSize(
										R.dimen.personal_menu_itemwidth)
						+ vertPos);
	}

}
