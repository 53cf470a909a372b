/*
 * Connects ServiceFragment's ten view fields to views inside the inflated layout and clears them
 * again. The constructor looks up each id in source through ViewFinder.findRequiredView, passing a
 * description of the field and the expected class, and assigns the result to the matching field;
 * unbind nulls the same ten fields. An instance unbinds only once, because the second call finds
 * target null and throws IllegalStateException.
 */
package com.ralreno.oncon.module.service;

import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import butterknife.Unbinder;

import com.ralreno.oncon.R;
import com.ralreno.oncon.module.service.widget.APHeaderView;
import com.ralreno.oncon.module.service.widget.APSnapView;

import unnamed.ViewFinder;

public class ServiceFragment_ViewBinding<T extends ServiceFragment> implements Unbinder {
    protected T target;

    @UiThread
    public ServiceFragment_ViewBinding(T target, View source) {
        this.target = target;

        target.mRecyclerView = ViewFinder.findRequiredView(source, R.id.alipay_rv, "field 'mRecyclerView'", RecyclerView.class);
        target.mRefreshLayout = ViewFinder.findRequiredView(source, R.id.alipay_srl, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
        target.mHeaderView = ViewFinder.findRequiredView(source, R.id.alipay_header, "field 'mHeaderView'", APHeaderView.class);
        target.mSnapView = ViewFinder.findRequiredView(source, R.id.alipay_snap, "field 'mSnapView'", APSnapView.class);
        target.snapView = ViewFinder.findRequiredView(source, R.id.snap, "field 'snapView'", LinearLayout.class);
        target.gridMenuView = ViewFinder.findRequiredView(source, R.id.grid_menu, "field 'gridMenuView'", GridLayout.class);
        target.district = ViewFinder.findRequiredView(source, R.id.district, "field 'district'", Spinner.class);
        target.snapScan = ViewFinder.findRequiredView(source, R.id.snap_scan, "field 'snapScan'", ImageView.class);
        target.snapOrder = ViewFinder.findRequiredView(source, R.id.snap_order, "field 'snapOrder'", ImageView.class);
        target.snapWallet = ViewFinder.findRequiredView(source, R.id.snap_wallet, "field 'snapWallet'", ImageView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // target is cleared before the fields, so a repeated unbind fails at the check above
        // instead of clearing again.
        this.target = null;

        // From here on, the fragment's view fields are null, so any later use of them in the
        // fragment would see null.
        target.mRecyclerView = null;
        target.mRefreshLayout = null;
        target.mHeaderView = null;
        target.mSnapView = null;
        target.snapView = null;
        target.gridMenuView = null;
        target.district = null;
        target.snapScan = null;
        target.snapOrder = null;
        target.snapWallet = null;
    }
}
