/*
 * Connects a topic row's holder to the five views it fills in: the title and description text, the
 * cover image, and the two LinearLayouts used for the "more" link and the tappable content area.
 * The constructor looks up each required id in the item view. unbind nulls all five fields after
 * marking the binding cleared.
 */
package com.ralreno.oncon.app.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.ralreno.oncon.R;

import unnamed.ViewFinder;

public class HomeAdapter$TopicItemViewHolder_ViewBinding<T extends HomeAdapter.TopicItemViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public HomeAdapter$TopicItemViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.title = ViewFinder.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.desc = ViewFinder.findRequiredViewAsType(source, R.id.desc, "field 'desc'", TextView.class);
    target.cover = ViewFinder.findRequiredViewAsType(source, R.id.cover, "field 'cover'", ImageView.class);
    target.more = ViewFinder.findRequiredViewAsType(source, R.id.more, "field 'more'", LinearLayout.class);
    target.content = ViewFinder.findRequiredViewAsType(source, R.id.content, "field 'content'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Target is cleared before the fields, so a repeated call is caught by the check above.
    this.target = null;

    target.title = null;
    target.desc = null;
    target.cover = null;
    target.more = null;
    target.content = null;
  }
}
