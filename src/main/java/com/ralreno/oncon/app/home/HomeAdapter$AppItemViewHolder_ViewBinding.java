/*
 * Connects the app-grid row's holder to its layout. The constructor finds the required
 * R.id.grid_menu view as a GridLayout and stores it in grid_menu, and unbind clears that field.
 */
package com.ralreno.oncon.app.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.GridLayout;
import android.view.View;

import butterknife.Unbinder;

import com.ralreno.oncon.R;

import unnamed.ViewFinder;

public class HomeAdapter$AppItemViewHolder_ViewBinding<T extends HomeAdapter.AppItemViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public HomeAdapter$AppItemViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.grid_menu = ViewFinder.findRequiredViewAsType(source, R.id.grid_menu, "field 'grid_menu'", GridLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Clearing target first makes the binding single-use, so a repeated call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.grid_menu = null;
  }
}
