/*
 * Full-screen popup whose bottom panel holds a title, a grid the caller fills through getGridView,
 * and a cancel button. It closes on cancel, on a release above the panel, and on the back key;
 * callers show it themselves.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralreno.oncon.R;

public class GridPopupWindow extends PopupWindow {
	private View rootView;
	private Context context;
	private GridView gridView;
	private TextView cancelView, titleView;

	public GridPopupWindow(Activity activity) {
		super(activity);
		context = activity;
		rootView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.bottom_grid_popwindow, null);
		gridView = (GridView) rootView.findViewById(R.id.pop_btn_layout);
		
		cancelView = (TextView) rootView.findViewById(R.id.btn_cancel);
		
		titleView = (TextView) rootView.findViewById(R.id.pop_title);
		cancelView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(rootView);
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		rootView.setFocusable(true);
		rootView.setFocusableInTouchMode(true);
		setAnimationStyle(R.style.AnimBottom);
		setBackgroundDrawable(null);
		rootView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The panel top and the event's y are both in rootView coordinates; a release
				// above the panel top dismisses, and one inside or below it does not.
				int height = rootView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});
		
		rootView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dismiss();
				} 
				// Returning false leaves the back event unconsumed after dismissing.
				return false;
			}
		});
		
	}
	
	/**
	 * Returns the live grid, so the caller sets its adapter and item listeners directly on it.
	 */
	public GridView getGridView() {
		return gridView;
	}
}
