/*
 * Fills a TopicItemViewHolder's title, desc, cover and more fields from the row view by resource
 * id through ViewFinder.find, and sets them back to null in unbind. The binding keeps a reference
 * to its holder until unbind clears it.
 */
package com.ralreno.oncon.app.home;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.ralreno.oncon.R;

import unnamed.ViewFinder;

public class EpNewsAdapter$TopicItemViewHolder_ViewBinding<T extends EpNewsAdapter.TopicItemViewHolder> implements Unbinder {
    protected T target;

    @UiThread
    public EpNewsAdapter$TopicItemViewHolder_ViewBinding(T target, View source) {
        this.target = target;

        // Each field gets the child with the matching id as the given class, with a label naming
        // the field.
        target.title = ViewFinder.find(source, R.id.title, "field 'title'", TextView.class);
        target.desc = ViewFinder.find(source, R.id.desc, "field 'desc'", TextView.class);
        target.cover = ViewFinder.find(source, R.id.cover, "field 'cover'", ImageView.class);
        target.more = ViewFinder.find(source, R.id.more, "field 'more'", LinearLayout.class);
    }

    /** Clears the bound views; a second call throws. */
    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing the stored target first means this binding drops the holder while the local
        // still lets the view fields be reset.
        this.target = null;

        target.title = null;
        target.desc = null;
        target.cover = null;
        target.more = null;
    }
}
