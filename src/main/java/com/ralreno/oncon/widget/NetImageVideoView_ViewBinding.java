/*
 * Butter Knife binding for NetImageVideoView: ButterKnife.bind finds this class by its name. The
 * constructor looks up the four child views by id in source and writes them into the target's
 * fields, which therefore cannot be private; unbind nulls those fields and drops the target.
 */
package com.ralreno.oncon.widget;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;

import com.renvoria.video.view.VideoPlayerContainer;
import com.ralreno.oncon.R;
import com.ralreno.oncon.widget.photoview.PhotoView;

import unnamed.ViewFinder;

public class NetImageVideoView_ViewBinding<T extends NetImageVideoView> implements Unbinder {
  protected T target;

  @UiThread
  public NetImageVideoView_ViewBinding(T target, View source) {
    this.target = target;

    target.imageV = ViewFinder.findViewAsType(source, R.id.imageV, "field 'imageV'", PhotoView.class);
    target.videoV = ViewFinder.findViewAsType(source, R.id.videoV, "field 'videoV'", VideoPlayerContainer.class);
    target.progressL = ViewFinder.findViewAsType(source, R.id.progress, "field 'progressL'", LinearLayout.class);
    target.videoL = ViewFinder.findViewAsType(source, R.id.videoLayout, "field 'videoL'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds the target already null and returns.
    if (target == null) {
      return;
    }
    target.imageV = null;
    target.videoV = null;
    target.progressL = null;
    target.videoL = null;
    this.target = null;
  }

}
