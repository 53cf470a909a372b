/*
 * Sets the five fields of an app-class card holder (icon, name, app grid, description, bottom
 * divider) from views found by id in the source view, and nulls them on unbind. Target is kept
 * only until unbind, so a second unbind finds it null and throws IllegalStateException.
 */
package com.ralreno.oncon.module.service;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.ralreno.oncon.R;
import com.ralreno.oncon.widget.GridViewInScrollView;

import unnamed.ViewFinder;

public class ServiceAdapter$AppItemViewHolder_ViewBinding<T extends ServiceAdapter.AppItemViewHolder> implements Unbinder {
    protected T target;

    @UiThread
    public ServiceAdapter$AppItemViewHolder_ViewBinding(T target, View source) {
        this.target = target;

        target.classIcon = ViewFinder.findRequiredViewAsType(source, R.id.classIcon, "field 'classIcon'", ImageView.class);
        target.className = ViewFinder.findRequiredViewAsType(source, R.id.className, "field 'className'", TextView.class);
        target.apps = ViewFinder.findRequiredViewAsType(source, R.id.apps, "field 'apps'", GridViewInScrollView.class);
        target.desc = ViewFinder.findRequiredViewAsType(source, R.id.desc, "field 'desc'", TextView.class);
        // Bound as a plain View because ServiceAdapter only changes its visibility.
        target.bottomDivider = ViewFinder.findRequiredView(source, R.id.bottomDivider, "field 'bottomDivider'");

    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.classIcon = null;
        target.className = null;
        target.apps = null;
        target.desc = null;
        target.bottomDivider = null;

        this.target = null;
    }
}
