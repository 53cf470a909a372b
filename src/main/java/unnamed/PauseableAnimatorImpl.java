/*
 * Maps the AnimatorPlayer calls onto Animator's pause API: the listener is registered as a pause
 * listener, playAnimator pauses the animator and cancelAnimator resumes it. No state is kept.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;

@RequiresApi
class PauseableAnimatorImpl implements AnimatorPlayer {

    @Override
    public void playAnimatorWithListener(@NonNull Animator animator, @NonNull AnimatorListenerAdapter lisenter) {
        animator.addPauseListener(lisenter);
    }

    @Override
    public void playAnimator(@NonNull Animator animator) {
        animator.pause();
    }

    @Override
    public void cancelAnimator(@NonNull Animator animator) {
        animator.resume();
    }

}
