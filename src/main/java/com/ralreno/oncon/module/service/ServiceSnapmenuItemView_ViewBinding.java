/*
 * Looks up the two child views by id in source and assigns them to the snap cell's img and txt
 * fields. unbind clears them, and a repeated unbind throws IllegalStateException because the first
 * call sets target to null.
 */
package com.ralreno.oncon.module.service;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.ralreno.oncon.R;

import unnamed.ViewFinder;

public class ServiceSnapmenuItemView_ViewBinding<T extends ServiceSnapmenuItemView> implements Unbinder {
    protected T target;

    @UiThread
    public ServiceSnapmenuItemView_ViewBinding(T target, View source) {
        // Kept so unbind knows which cell's fields to clear.
        this.target = target;

        target.img = ViewFinder.findRequiredView(source, R.id.service_header_item_iv, "field 'img'", ImageView.class);
        target.txt = ViewFinder.findRequiredView(source, R.id.service_header_item_tv, "field 'txt'", TextView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.img = null;
        target.txt = null;
    }
}
