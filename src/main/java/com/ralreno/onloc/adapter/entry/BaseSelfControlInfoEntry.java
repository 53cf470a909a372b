package com.ralreno.onloc.adapter.entry;

import android.content.Context;
import android.view.View;

/**
 * One row of a self-built info form: each kind of row (text, edit box, date, spinner, images ...)
 * builds its own view; SelfControlInfoAdapter lays the rows out in order.
 */
public abstract class BaseSelfControlInfoEntry {

	protected Context mContext;

	/** Builds the row's view. */
	public abstract View getView();
}
