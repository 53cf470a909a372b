/*
 * Binds the activity's four view fields from the inflated layout by id, and clears them again in
 * unbind. Each view is required; a missing view is reported with the name of its field. unbind may
 * run only once.
 */
package com.ralreno.oncon.module.service;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;

import com.ralreno.oncon.R;
import com.ralreno.oncon.module.service.widget.DragGridView.DragRecyclerView;
import com.ralreno.oncon.module.service.widget.SmoothListView.SmoothListView;

import unnamed.ViewFinder;

public class EditMyAppActivity_ViewBinding<T extends EditMyAppActivity> implements Unbinder {
    protected T target;

    @UiThread
    public EditMyAppActivity_ViewBinding(T target, View source) {
        this.target = target;

        // The message string names the field to blame if the lookup fails.
        target.fake_status_bar = ViewFinder.findRequiredView(source, R.id.fake_status_bar, "field 'fake_status_bar'");
        target.smoothListView = ViewFinder.findRequiredViewAsType(source, R.id.listView, "field 'smoothListView'", SmoothListView.class);
        target.realClassView = ViewFinder.findRequiredViewAsType(source, R.id.real_classView, "field 'realClassView'", RecyclerView.class);
        target.dragView = ViewFinder.findRequiredViewAsType(source, R.id.drag, "field 'dragView'", DragRecyclerView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second call finds target null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.fake_status_bar = null;
        target.smoothListView = null;
        target.realClassView = null;
        target.dragView = null;

        // Dropping target lets the activity be collected and marks the bindings as cleared.
        this.target = null;
    }
}
