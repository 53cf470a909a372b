/*
 * Binds the home fragment's views from its root layout: the status-bar placeholder as a plain
 * View, the RecyclerView under R.id.alipay_rv and the SwipeRefreshLayout under R.id.alipay_srl,
 * each looked up as required. unbind nulls the three fields and may only be called once.
 */
package com.ralreno.oncon.app.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;

import com.ralreno.oncon.R;

import unnamed.ViewFinder;

public class HomeFragment_ViewBinding<T extends HomeFragment> implements Unbinder {
  protected T target;

  @UiThread
  public HomeFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Looked up without a type cast, since the field is a plain View.
    target.fake_status_bar = ViewFinder.findRequiredView(source, R.id.fake_status_bar, "field 'fake_status_bar'");
    target.mRecyclerView = ViewFinder.findRequiredViewAsType(source, R.id.alipay_rv, "field 'mRecyclerView'", RecyclerView.class);
    target.mRefreshLayout = ViewFinder.findRequiredViewAsType(source, R.id.alipay_srl, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.fake_status_bar = null;
    target.mRecyclerView = null;
    target.mRefreshLayout = null;
  }
}
