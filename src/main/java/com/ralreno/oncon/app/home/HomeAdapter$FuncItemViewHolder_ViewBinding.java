/*
 * Connects the function row's holder to its two image buttons. The constructor looks up R.id.findE
 * and R.id.findP as ImageViews and stores them on the holder. unbind drops both references, so the
 * holder no longer keeps the item's views.
 */
package com.ralreno.oncon.app.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;

import com.ralreno.oncon.R;

import unnamed.ViewFinder;

public class HomeAdapter$FuncItemViewHolder_ViewBinding<T extends HomeAdapter.FuncItemViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public HomeAdapter$FuncItemViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.findE = ViewFinder.findRequiredViewAsType(source, R.id.findE, "field 'findE'", ImageView.class);
    target.findP = ViewFinder.findRequiredViewAsType(source, R.id.findP, "field 'findP'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Only the first unbind succeeds; a later call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.findE = null;
    target.findP = null;
  }
}
