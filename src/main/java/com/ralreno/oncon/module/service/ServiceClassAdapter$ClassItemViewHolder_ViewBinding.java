/*
 * Sets a class item holder's indicator and text fields from the views with ids indicator and txt
 * in the source view, and nulls them on unbind.
 */
package com.ralreno.oncon.module.service;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.ralreno.oncon.R;

import unnamed.ViewFinder;

public class ServiceClassAdapter$ClassItemViewHolder_ViewBinding<T extends ServiceClassAdapter.ClassItemViewHolder> implements Unbinder {
    protected T target;

    @UiThread
    public ServiceClassAdapter$ClassItemViewHolder_ViewBinding(T target, View source) {
        this.target = target;

        // The indicator is bound as a plain View because only its visibility changes.
        target.indicator = ViewFinder.findRequiredView(source, R.id.indicator, "field 'indicator'");
        target.txt = ViewFinder.findRequiredViewAsType(source, R.id.txt, "field 'txt'", TextView.class);

    }

    @Override
    public void unbind() {
        // Unbinding twice throws IllegalStateException because target has been cleared.
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.indicator = null;
        target.txt = null;

        this.target = null;
    }
}
