/*
 * Fills EpNewsActivity's title, search, srl and rv fields from the given root view by resource id
 * through ViewFinder.find, and resets them to null in unbind. A binding object holds its target
 * from construction until unbind.
 */
package com.ralreno.oncon.app.home;

import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;

import com.ralreno.oncon.R;
import com.ralreno.oncon.widget.SearchBar;
import com.ralreno.oncon.widget.TitleView;

import unnamed.ViewFinder;

public class EpNewsActivity_ViewBinding<T extends EpNewsActivity> implements Unbinder {
    protected T target;

    @UiThread
    public EpNewsActivity_ViewBinding(T target, View source) {
        this.target = target;

        // Each view is looked up by its id and typed by the class passed; the label names the
        // field being bound.
        target.title = ViewFinder.find(source, R.id.title, "field 'title'", TitleView.class);
        target.search = ViewFinder.find(source, R.id.search, "field 'search'", SearchBar.class);
        target.srl = ViewFinder.find(source, R.id.srl, "field 'srl'", SwipeRefreshLayout.class);
        target.rv = ViewFinder.find(source, R.id.rv, "field 'rv'", RecyclerView.class);
    }

    /** Clears the bound views; a second call throws. */
    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is read into a local and the field cleared before the view fields are reset,
        // so this binding no longer holds the activity.
        this.target = null;

        target.title = null;
        target.search = null;
        target.srl = null;
        target.rv = null;
    }
}
