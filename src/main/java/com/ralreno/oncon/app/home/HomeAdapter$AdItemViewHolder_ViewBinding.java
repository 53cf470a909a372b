/*
 * Connects the ad row's holder to its banner. The constructor finds the required R.id.ads view in
 * the inflated item and assigns it to the holder's ads field, and unbind sets that field back to
 * null.
 */
package com.ralreno.oncon.app.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;

import com.ralreno.oncon.R;
import com.youth.banner.Banner;

import unnamed.ViewFinder;

public class HomeAdapter$AdItemViewHolder_ViewBinding<T extends HomeAdapter.AdItemViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public HomeAdapter$AdItemViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.ads = ViewFinder.findRequiredViewAsType(source, R.id.ads, "field 'ads'", Banner.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Only the first unbind succeeds; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ads = null;
  }
}
