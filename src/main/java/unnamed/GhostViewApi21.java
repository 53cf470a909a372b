package unnamed;

import android.graphics.Matrix;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Method;

/**
 * Ghost views from API 21: the platform's hidden android.view.GhostView, reached by reflection.
 * When the platform refuses, the app's own GhostView is used instead.
 */
class GhostViewApi21 implements VisibilityTransition {

    private static final String TAG = "GhostViewApi21";

    private static Method addGhostMethod;
    private static Method removeGhostMethod;
    private static boolean methodsFetched;

    private final View ghostView;

    private GhostViewApi21(View ghostView) {
        this.ghostView = ghostView;
    }

    private static void fetchMethods() {
        if (methodsFetched) {
            return;
        }
        try {
            Class<?> cls = Class.forName("android.view.GhostView");
            addGhostMethod = cls.getDeclaredMethod("addGhost", View.class, ViewGroup.class, Matrix.class);
            addGhostMethod.setAccessible(true);
            removeGhostMethod = cls.getDeclaredMethod("removeGhost", View.class);
            removeGhostMethod.setAccessible(true);
        } catch (Exception e) {
            Log.i(TAG, "platform GhostView not available", e);
            addGhostMethod = null;
            removeGhostMethod = null;
        }
        methodsFetched = true;
    }

    @Override
    public void applyTo(ViewGroup host, View view) {
        // The platform ghost draws itself from the original view.
    }

    @Override
    public void setVisibility(int visibility) {
        ghostView.setVisibility(visibility);
    }

    static class Factory implements VisibilityTransition.TransitionFactory {

        private final GhostView.GhostViewFactory fallback = new GhostView.GhostViewFactory();

        @Override
        public VisibilityTransition createTransition(View view, ViewGroup parent, Matrix matrix) {
            fetchMethods();
            if (addGhostMethod != null) {
                try {
                    return new GhostViewApi21((View) addGhostMethod.invoke(null, view, parent, matrix));
                } catch (Exception e) {
                    Log.i(TAG, "addGhost failed", e);
                }
            }
            return fallback.createTransition(view, parent, matrix);
        }

        @Override
        public void prepareView(View view) {
            fetchMethods();
            if (removeGhostMethod != null) {
                try {
                    removeGhostMethod.invoke(null, view);
                    return;
                } catch (Exception e) {
                    Log.i(TAG, "removeGhost failed", e);
                }
            }
            fallback.prepareView(view);
        }
    }
}
