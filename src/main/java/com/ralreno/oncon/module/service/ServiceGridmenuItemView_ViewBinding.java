/*
 * Assigns ServiceGridmenuItemView's img, txt and layout from their ids in source, and unbind sets
 * them back to null. A second unbind throws IllegalStateException because the first call already
 * cleared target.
 */
package com.ralreno.oncon.module.service;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.ralreno.oncon.R;

import unnamed.ViewFinder;

public class ServiceGridmenuItemView_ViewBinding<T extends ServiceGridmenuItemView> implements Unbinder {
    protected T target;

    @UiThread
    public ServiceGridmenuItemView_ViewBinding(T target, View source) {
        this.target = target;

        target.img = ViewFinder.findRequiredView(source, R.id.img, "field 'img'", ImageView.class);
        target.txt = ViewFinder.findRequiredView(source, R.id.txt, "field 'txt'", TextView.class);
        target.layout = ViewFinder.findRequiredView(source, R.id.layout, "field 'layout'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target first is what makes the repeated-unbind check above fire.
        this.target = null;

        target.img = null;
        target.txt = null;
        target.layout = null;
    }
}
