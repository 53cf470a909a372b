package unnamed;

import android.content.Context;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Remembers which views show which skinnable resources, applies them now, and applies them again
 * when SkinManager changes the skin.
 */
public class DataBinder implements SkinManager.SkinListener {

    private static class Binding {
        final WeakReference<View> view;
        final List<SkinAttr> attrs;

        Binding(View view, List<SkinAttr> attrs) {
            this.view = new WeakReference<View>(view);
            this.attrs = attrs;
        }
    }

    private final ArrayList<Binding> bindings = new ArrayList<Binding>();

    public DataBinder() {
        SkinManager.getInstance().addListener(this);
    }

    public void bind(Context context, View view, List<SkinAttr> attrs) {
        if (view == null || attrs == null) {
            return;
        }
        synchronized (bindings) {
            bindings.add(new Binding(view, new ArrayList<SkinAttr>(attrs)));
        }
        SkinManager.getInstance().apply(view, attrs);
    }

    public void applyAttrs(Context context, View view, List<SkinAttr> attrs) {
        bind(context, view, attrs);
    }

    public void addSkinAttrs(Context context, View view, List<SkinAttr> attrs) {
        bind(context, view, attrs);
    }

    @Override
    public void onSkinChanged() {
        ArrayList<Binding> copy;
        synchronized (bindings) {
            copy = new ArrayList<Binding>(bindings);
        }
        for (Binding binding : copy) {
            View view = binding.view.get();
            if (view == null) {
                synchronized (bindings) {
                    bindings.remove(binding);
                }
            } else {
                SkinManager.getInstance().apply(view, binding.attrs);
            }
        }
    }
}
