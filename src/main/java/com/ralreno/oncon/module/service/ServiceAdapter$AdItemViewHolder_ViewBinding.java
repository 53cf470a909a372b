/*
 * Sets an ad view holder's ads banner from the view with id ads in the source view, and clears it
 * on unbind. Because target is nulled, a second unbind throws IllegalStateException.
 */
package com.ralreno.oncon.module.service;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;

import com.ralreno.oncon.R;
import com.youth.banner.Banner;

import unnamed.ViewFinder;

public class ServiceAdapter$AdItemViewHolder_ViewBinding<T extends ServiceAdapter.AdItemViewHolder> implements Unbinder {
    /**
     * Held only until unbind.
     */
    protected T target;

    @UiThread
    public ServiceAdapter$AdItemViewHolder_ViewBinding(T target, View source) {
        this.target = target;

        target.ads = ViewFinder.findRequiredViewAsType(source, R.id.ads, "field 'ads'", Banner.class);

    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.ads = null;

        this.target = null;
    }
}
