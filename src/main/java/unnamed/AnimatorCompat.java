/*
 * Picks one animator player when the class loads, based on the platform version, and forwards all
 * three static calls to it, so callers never check the API level themselves.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Build;
import android.support.annotation.NonNull;

public class AnimatorCompat {

    private static AnimatorPlayer impl;

    static {
        // Pausing was added to Animator in API level 19, so the pausable player is used from that
        // level on and the base player below it.
        if (Build.VERSION.SDK_INT >= 19) {
            impl = new PauseableAnimatorImpl();
        } else {
            impl = new AnimatorCompatBase();
        }
    }

    public static void setListener(@NonNull Animator animator, @NonNull AnimatorListenerAdapter adapter) {
        impl.playAnimatorWithListener(animator, adapter);
    }

    public static void startAnimator(@NonNull Animator animator) {
        impl.playAnimator(animator);
    }

    public static void endAnimator(@NonNull Animator animator) {
        impl.cancelAnimator(animator);
    }

}
