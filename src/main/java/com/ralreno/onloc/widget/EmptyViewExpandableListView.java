package com.ralreno.onloc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.ralreno.oncon.R;

/**
 * A ExpandableListView that shows a "no data" line in its place while its adapter is empty.
 */
public class EmptyViewExpandableListView extends ExpandableListView {

	private TextView emptyTv;

	public EmptyViewExpandableListView(Context context) {
		super(context);
	}

	public EmptyViewExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EmptyViewExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Puts the "no data" line beside the list, in the same parent and with the same layout
	 * parameters, and lets the list switch between the two. Call it once the list is in its layout.
	 */
	public void setEmptyView() {
		if (emptyTv != null) {
			return;
		}
		emptyTv = new TextView(getContext());
		emptyTv.setText(R.string.w_list_empty);
		emptyTv.setGravity(Gravity.CENTER);
		emptyTv.setVisibility(View.GONE);
		if (getParent() instanceof ViewGroup) {
			ViewGroup parent = (ViewGroup) getParent();
			parent.addView(emptyTv, parent.indexOfChild(this) + 1, copyOf(getLayoutParams()));
		}
		setEmptyView(emptyTv);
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
