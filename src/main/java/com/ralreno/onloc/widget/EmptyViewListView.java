package com.ralreno.onloc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.oncon.R;

/**
 * A ListView that shows a "no data" line in its place while its adapter is empty.
 */
public class EmptyViewListView extends ListView {

	private TextView emptyTv;

	public EmptyViewListView(Context context) {
		super(context);
	}

	public EmptyViewListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EmptyViewListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** Puts the "no data" line beside the list (see addEmptyView); once only. */
	public void setEmptyView() {
		if (emptyTv == null) {
			emptyTv = addEmptyView(this);
		}
	}

	/**
	 * Puts a "no data" line beside the list, in the same parent and with the same layout
	 * parameters, and lets the list switch between the two. Call it once the list is in its layout.
	 */
	static TextView addEmptyView(AdapterView<?> list) {
		TextView tv = new TextView(list.getContext());
		tv.setText(R.string.w_list_empty);
		tv.setGravity(Gravity.CENTER);
		tv.setVisibility(View.GONE);
		if (list.getParent() instanceof ViewGroup) {
			ViewGroup parent = (ViewGroup) list.getParent();
			parent.addView(tv, parent.indexOfChild(list) + 1, copyOf(list.getLayoutParams()));
		}
		list.setEmptyView(tv);
		return tv;
	}

	/** A copy of the list's layout parameters of the parent's kind, so the two views share no object. */
	private static ViewGroup.LayoutParams copyOf(ViewGroup.LayoutParams lp) {
		if (lp instanceof android.widget.RelativeLayout.LayoutParams) {
			return new android.widget.RelativeLayout.LayoutParams((android.widget.RelativeLayout.LayoutParams) lp);
		} else if (lp instanceof android.widget.LinearLayout.LayoutParams) {
			return new android.widget.LinearLayout.LayoutParams((android.widget.LinearLayout.LayoutParams) lp);
		} else if (lp instanceof android.widget.FrameLayout.LayoutParams) {
			return new android.widget.FrameLayout.LayoutParams((android.widget.FrameLayout.LayoutParams) lp);
		} else if (lp instanceof ViewGroup.MarginLayoutParams) {
			return new ViewGroup.MarginLayoutParams((ViewGroup.MarginLayoutParams) lp);
		}
		return lp == null ? new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
				: new ViewGroup.LayoutParams(lp);
	}
}
