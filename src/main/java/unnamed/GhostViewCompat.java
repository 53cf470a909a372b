/*
 * Chooses a ghost-view factory once, when the class loads, by SDK level (21 and up, or older), and
 * routes both static calls through it.
 */
package unnamed;

import android.graphics.Matrix;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

public class GhostViewCompat {

    private static VisibilityTransition.TransitionFactory implementation;

    static {
        if (Build.VERSION.SDK_INT >= 21) {
            implementation = new GhostViewApi21.Factory();
        } else {
            implementation = new GhostViewPreApi21.Factory();
        }
    }

    public static VisibilityTransition addGhost(View view, ViewGroup viewGroup, Matrix matrix) {
        return implementation.createTransition(view, viewGroup, matrix);
    }

    /**
     * 移除魂魄视图
     */
    public static void removeGhost(View view) {
        // Delegates to the factory's prepareView; no other cleanup happens here.
        implementation.prepareView(view);
    }
}
