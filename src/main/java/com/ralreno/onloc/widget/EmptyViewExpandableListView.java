package com.ralreno.onloc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;
import android.widget.TextView;

/**
 * An ExpandableListView that shows a "no data" line in its place while its adapter is empty.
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

	/** Puts the "no data" line beside the list (see EmptyViewListView.addEmptyView); once only. */
	public void setEmptyView() {
		if (emptyTv == null) {
			emptyTv = EmptyViewListView.addEmptyView(this);
		}
	}
}
