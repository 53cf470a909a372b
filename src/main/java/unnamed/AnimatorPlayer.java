/*
 * Declares a contract for starting an Animator, with or without a listener, and for cancelling
 * one; implementations decide how playback happens.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.annotation.NonNull;

interface AnimatorPlayer {

    public void playAnimator(@NonNull Animator animator);

    public void playAnimatorWithListener(@NonNull Animator animator, @NonNull AnimatorListenerAdapter listener);

    public void cancelAnimator(@NonNull Animator animator);


}
