/*
 * Sets MoreActivity's status-bar, list, class-strip and back-button fields from views found by id
 * in a source view, and clears them again on unbind.
 */
package com.ralreno.oncon.module.service;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;

import com.ralreno.oncon.R;
import com.ralreno.oncon.module.service.widget.SmoothListView.SmoothListView;

import unnamed.ViewFinder;

public class MoreActivity_ViewBinding<T extends MoreActivity> implements Unbinder {
    /**
     * Held until unbind and set to null then; a later unbind checks for that null.
     */
    protected T target;

    @UiThread
    public MoreActivity_ViewBinding(T target, View source) {
        this.target = target;

        target.fake_status_bar = ViewFinder.findRequiredView(source, R.id.fake_status_bar, "field 'fake_status_bar'");
        target.smoothListView = ViewFinder.findRequiredViewAsType(source, R.id.listView, "field 'smoothListView'", SmoothListView.class);
        target.realClassView = ViewFinder.findRequiredViewAsType(source, R.id.real_classView, "field 'realClassView'", RecyclerView.class);
        target.backView = ViewFinder.findRequiredViewAsType(source, R.id.back, "field 'backView'", LinearLayout.class);

    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind throws IllegalStateException because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.fake_status_bar = null;
        target.smoothListView = null;
        target.realClassView = null;
        target.backView = null;

        this.target = null;
    }
}
