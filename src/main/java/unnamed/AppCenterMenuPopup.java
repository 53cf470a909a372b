/*
 * Drop-down menu with two text items, shown full width near the top of the window and reporting
 * taps by view id. The constructor inflates the layout and wires touch and back-key dismissal.
 * togglePopup shows or hides it, and onClick forwards the scan_TV or chip_TV id to the single
 * registered listener.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralreno.oncon.R;

public class AppCenterMenuPopup extends PopupWindow implements
		View.OnClickListener {

	private Context activity;
	private OnMenuItemClickListener listener;
	private View contentView;
	public TextView scanView,chipView;

	public AppCenterMenuPopup(Activity activity) {
		super(activity);
		this.activity = activity;
		contentView = ((LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.appcenter_menu_pop, null);
		
		scanView = (TextView) contentView.findViewById(R.id.scan_TV);
		chipView = (TextView) contentView.findViewById(R.id.chip_TV);
		
		scanView.setOnClickListener(this);
		chipView.setOnClickListener(this);
		setContentView(contentView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		contentView.setFocusable(true);
		contentView.setFocusableInTouchMode(true);
		this.setAnimationStyle(R.style.AnimTop);
		this.setBackgroundDrawable(null);
		// Consumes every touch; on release the popup closes when y is above or below the top edge
		// of webview_menu_pop_RL, so only a release exactly at that edge leaves it open.
		contentView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int height = contentView.findViewById(R.id.webview_menu_pop_RL)
						.getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y > height) {
						dismiss();
					}
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});
		
		contentView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dismiss();
				} 
				// Returning false leaves the back event unconsumed after the popup is dismissed.
				return false;
			}
		});
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener l) {
		// Only the first non-null listener sticks; later calls are ignored once one is held.
		if (listener == null) {
			this.listener = l;
		}
	}

	public void togglePopup(View v) {
		if (isShowing()) {
			dismiss();
		} else {
			// v only supplies the window; the popup sits at that window's top-right, 75 dp down,
			// converted to pixels for this device.
			showAtLocation(v, Gravity.RIGHT | Gravity.TOP, 0,
					DensityUtil.dipToPx(activity, 75));
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id==R.id.scan_TV){
			if (listener != null) {
				listener.onMenuItemClick(R.id.scan_TV);
			}
		}else if(id==R.id.chip_TV){
			if (listener != null) {
				listener.onMenuItemClick(R.id.chip_TV);
			}
		}
	}

	public interface OnMenuItemClickListener {
		public void onMenuItemClick(int id);
	}
}
