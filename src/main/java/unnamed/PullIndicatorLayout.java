/*
 * Draws a small arrow badge that slides in and out at the top or bottom edge and flips its arrow
 * to mirror the pull state. show and hide start slide animations whose listener is this view. The
 * listener makes the view visible at each start, then at the end sets the final visibility and
 * clears the animation. isIndicatorShowing reads that shared state, and flipDown and flipUp rotate
 * only the inner arrow.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.connections.widget.pulltorefresh.PullToRefreshBase;

@SuppressLint("ViewConstructor")
public class PullIndicatorLayout extends FrameLayout implements Animation.AnimationListener {

	private ImageView arrow;

	private Animation hideAnimation;

	private final Animation rotateDownAnimation;

	private final Animation rotateUpAnimation;

	private Animation showAnimation;

	public PullIndicatorLayout(Context context, PullToRefreshBase.Mode mode) {
		super(context);
		this.arrow = new ImageView(context);
		Drawable drawable = getResources().getDrawable(R.drawable.default_ptr_flip_top);
		this.arrow.setImageDrawable(drawable);

		// 设置间距
		int internalPadding = getResources().getDimensionPixelSize(R.dimen.indicator_internal_padding);
		this.arrow.setPadding(internalPadding, internalPadding, internalPadding, internalPadding);

		// 加到FrameLayout里面
		this.addView(this.arrow);

		int inAnimResId;
		int outAnimResId;
		// PULL_FROM_END slides at the bottom with the arrow turned upside down; every other mode
		// uses the top edge and the unrotated arrow.
		switch (mode) {
			case PULL_FROM_END:
				inAnimResId = R.anim.slide_in_from_bottom;
				outAnimResId = R.anim.slide_out_to_bottom;
				setBackgroundResource(R.drawable.indicator_bg_bottom);
				// 垂直翻转箭头
				this.arrow.setScaleType(ImageView.ScaleType.MATRIX);
				Matrix matrix = new Matrix();
				// Rotating 180 degrees about the drawable's own centre flips it in place inside
				// the matrix-scaled image.
				matrix.setRotate(180f, drawable.getIntrinsicWidth() / 2f, drawable.getIntrinsicHeight() / 2f);
				this.arrow.setImageMatrix(matrix);
				break;

			default:
				inAnimResId = R.anim.slide_in_from_top;
				outAnimResId = R.anim.slide_out_to_top;
				setBackgroundResource(R.drawable.indicator_bg_top);
				break;
		}

		// 显示动画
		this.showAnimation = AnimationUtils.loadAnimation(context, inAnimResId);
		this.showAnimation.setAnimationListener(this);

		// 隐藏动画
		this.hideAnimation = AnimationUtils.loadAnimation(context, outAnimResId);
		this.hideAnimation.setAnimationListener(this);

		LinearInterpolator tempInterpolator = new LinearInterpolator();
		// The down and up turns mirror each other over 150 ms; fill-after holds the flipped pose
		// until the arrow's animation is cleared.
		this.rotateDownAnimation = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		this.rotateDownAnimation.setInterpolator(tempInterpolator);
		this.rotateDownAnimation.setDuration(150);
		this.rotateDownAnimation.setFillAfter(true);

		this.rotateUpAnimation = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		this.rotateUpAnimation.setInterpolator(tempInterpolator);
		this.rotateUpAnimation.setDuration(150);
		this.rotateUpAnimation.setFillAfter(true);
	}

	public final boolean isIndicatorShowing() {
		boolean showing;
		final Animation currentAnim = getAnimation();
		// While a slide runs, only the show slide counts as showing, so a view that is hiding is
		// already reported as hidden; with no slide running, plain visibility decides.
		if (null != currentAnim) {
			showing = (this.showAnimation == currentAnim);
		} else {
			showing = getVisibility() == VISIBLE;
		}
		return showing;
	}

	public void hide() {
		this.startAnimation(this.hideAnimation);
	}

	public void show() {
		// Clearing first means each appearance starts with the arrow unflipped.
		this.arrow.clearAnimation();
		this.startAnimation(this.showAnimation);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if (animation == this.hideAnimation) {
			// After hiding, the arrow flip is also dropped and the view leaves layout; clearing
			// the view's own animation lets isIndicatorShowing fall back to visibility.
			this.arrow.clearAnimation();
			setVisibility(View.GONE);
		} else if (animation == this.showAnimation) {
			setVisibility(View.VISIBLE);
		}
		clearAnimation();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
		// Runs for both slides, so even a hide slide is drawn from a visible state.
		setVisibility(View.VISIBLE);
	}

	public void flipDown() {
		this.arrow.startAnimation(this.rotateDownAnimation);
	}

	public void flipUp() {
		this.arrow.startAnimation(this.rotateUpAnimation);
	}
}
