/*
 * Applies elevation behavior to views: a bounds-shaped outline, a state list animator loaded from
 * the view's XML attributes, or one built in code. The built animator moves the elevation property
 * between 0 and a given value depending on the view's enabled, collapsible and collapsed states.
 */
package unnamed;

import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.RequiresApi;
import android.support.design.R;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

@RequiresApi
public class ElevationHelper {
   /**
    * Single-attribute array, so index 0 in the TypedArray below refers to
    * android:stateListAnimator.
    */
   private static final int[] stateListAnimatorAttrs = new int[]{android.R.attr.stateListAnimator};

   public static void applyBoundsOutline(View view) {
      view.setOutlineProvider(ViewOutlineProvider.BOUNDS);
   }


   public static void loadStateListAnimator(View view, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
      Context context = view.getContext();
      TypedArray array = context.obtainStyledAttributes(attrs, stateListAnimatorAttrs, defStyleAttr, defStyleRes);

      // recycle runs in finally so the TypedArray is released even if inflating the animator
      // throws. When the attribute is absent, the view's current animator is left as is.
      try {
         if (array.hasValue(0)) {
            StateListAnimator animator = AnimatorInflater.loadStateListAnimator(context, array.getResourceId(0, 0));
            view.setStateListAnimator(animator);
         }
      } finally {
         array.recycle();
      }

   }

   public static void setAnimatedElevation(View view, float elevation) {
      int duration = view.getResources().getInteger(R.integer.app_bar_elevation_anim_duration);
      StateListAnimator animator = new StateListAnimator();
      long durationMillis = (long)duration;
      ObjectAnimator collapsedAnimator = ObjectAnimator.ofFloat(view, "elevation", new float[]{0.0F});
      // States are matched in insertion order and the first match wins. An enabled, collapsible
      // view that is not collapsed goes to elevation 0, and any other enabled view animates to the
      // given elevation. The final empty state set matches everything, so it snaps all remaining
      // views to 0 with no duration.
      animator.addState(new int[]{android.R.attr.enabled, R.attr.state_collapsible, -R.attr.state_collapsed}, collapsedAnimator.setDuration(durationMillis));
      StateListAnimator enabledTarget = animator;
      int[] enabledState = new int[]{android.R.attr.enabled};
      ObjectAnimator enabledAnimator = ObjectAnimator.ofFloat(view, "elevation", new float[]{elevation});
      enabledTarget.addState(enabledState, enabledAnimator.setDuration(durationMillis));
      StateListAnimator defaultTarget = animator;
      int[] defaultState = new int[0];
      ObjectAnimator defaultAnimator = ObjectAnimator.ofFloat(view, "elevation", new float[]{0.0F});
      defaultTarget.addState(defaultState, defaultAnimator.setDuration(0L));
      view.setStateListAnimator(animator);
   }
}
