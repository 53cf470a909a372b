package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.annotation.NonNull;

import java.util.ArrayList;

/**
 * Before API 19 an animator cannot pause: its listeners are only told that it paused or resumed,
 * so they can keep their own state in step.
 */
class AnimatorCompatBase implements AnimatorPlayer {

    @Override
    public void playAnimatorWithListener(@NonNull Animator animator, @NonNull AnimatorListenerAdapter listener) {
        // The listener is already among the animator's listeners; nothing more to register.
    }

    @Override
    public void playAnimator(@NonNull Animator animator) {
        ArrayList<Animator.AnimatorListener> listeners = animator.getListeners();
        if (listeners != null) {
            for (Animator.AnimatorListener l : new ArrayList<Animator.AnimatorListener>(listeners)) {
                if (l instanceof AnimatorListenerAdapter) {
                    ((AnimatorListenerAdapter) l).onAnimationPause(animator);
                }
            }
        }
    }

    @Override
    public void cancelAnimator(@NonNull Animator animator) {
        ArrayList<Animator.AnimatorListener> listeners = animator.getListeners();
        if (listeners != null) {
            for (Animator.AnimatorListener l : new ArrayList<Animator.AnimatorListener>(listeners)) {
                if (l instanceof AnimatorListenerAdapter) {
                    ((AnimatorListenerAdapter) l).onAnimationResume(animator);
                }
            }
        }
    }
}
