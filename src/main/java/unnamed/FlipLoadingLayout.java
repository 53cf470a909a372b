/*
 * Supplies the arrow behaviour for a pull-to-refresh header built on LoadingLayout. The
 * constructor builds a pair of mirrored 150 ms rotations. flipUp and reverseFlip play them as the
 * pull crosses the release point and back. showLoading and showArrow swap the arrow for the
 * progress view. updateDrawable places the arrow drawable in a square box and turns it to face the
 * pull direction.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.connections.widget.pulltorefresh.PullToRefreshBase;

/**
 * 自定义UI View样式，Pull头部视图的箭头晃动
 */
@SuppressLint("ViewConstructor")
public class FlipLoadingLayout extends LoadingLayout {

	// 箭头Flip动画
	private final Animation flipAnimation;

	// 箭头回正动画
	private final Animation resetAnimation;

	public FlipLoadingLayout(Context context, final PullToRefreshBase.Mode mode,
			final PullToRefreshBase.Orientation scrollDirection, TypedArray attrs) {
		super(context, mode, scrollDirection, attrs);
		// 修改箭头样式
		int rotateAngle = mode == PullToRefreshBase.Mode.PULL_FROM_START ? -180 : 180;
		flipAnimation = new RotateAnimation(0, rotateAngle, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
		flipAnimation.setInterpolator(ANIMATION_INTERPOLATOR);
		flipAnimation.setDuration(150);
		flipAnimation.setFillAfter(true);

		resetAnimation = new RotateAnimation(rotateAngle, 0, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
		resetAnimation.setInterpolator(ANIMATION_INTERPOLATOR);
		resetAnimation.setDuration(150);
		resetAnimation.setFillAfter(true);
	}

	/**
	 * 根据ViewGroup方向调整下箭头方向
	 */
	@Override
	protected void updateDrawable(Drawable imageDrawable) {
		if (null != imageDrawable) {
			final int dHeight = imageDrawable.getIntrinsicHeight();
			final int dWidth = imageDrawable.getIntrinsicWidth();

			final ViewGroup.LayoutParams params = headerImage.getLayoutParams();
			// A square box sized to the larger side lets the drawable turn by 90 or 270 degrees
			// without clipping; for example, a 40x60 drawable gets a 60x60 box.
			params.height = params.width = Math.max(dHeight, dWidth);
			headerImage.requestLayout();

			headerImage.setScaleType(ImageView.ScaleType.MATRIX);
			Matrix matrix = new Matrix();
			// Centres the drawable in the box before rotating about the box centre; for 40x60 in
			// 60x60 that is a shift of (10, 0) and a turn about (30, 30).
			matrix.postTranslate((params.width - dWidth) / 2f, (params.height - dHeight) / 2f);
			matrix.postRotate(getDrawableRotationAngle(), params.width / 2f, params.height / 2f);
			headerImage.setImageMatrix(matrix);
		}
	}

	@Override
	protected void onPull(float scaleOfLayout) {
	}

	@Override
	protected void reverseFlip() {
		// Resets only when the flip is the current animation, so an arrow that never flipped is
		// not spun the other way.
		if (flipAnimation == headerImage.getAnimation()) {
			headerImage.startAnimation(resetAnimation);
		}
	}

	@Override
	protected void showLoading() {
		// Clearing drops the fill-after rotation, so the arrow is upright again when it is next
		// shown.
		headerImage.clearAnimation();
		headerImage.setVisibility(View.INVISIBLE);
		headerProgress.setVisibility(View.VISIBLE);
	}

	@Override
	protected void flipUp() {
		headerImage.startAnimation(flipAnimation);
	}

	@Override
	protected void showArrow() {
		headerImage.clearAnimation();
		headerProgress.setVisibility(View.GONE);
		headerImage.setVisibility(View.VISIBLE);
	}

	@Override
	protected int getDefaultDrawableResId() {
		return R.drawable.default_ptr_flip_top;
	}

	private float getDrawableRotationAngle() {
		float angle = 0f;
		// Vertical gives 0 for start and 180 for end; horizontal gives 270 for start and 90 for
		// end; any other mode keeps 0.
		switch (mode) {
			case PULL_FROM_END:
				angle = scrollDirection == PullToRefreshBase.Orientation.HORIZONTAL ? 90f : 180f;
				break;
			case PULL_FROM_START:
				angle = scrollDirection == PullToRefreshBase.Orientation.HORIZONTAL ? 270f : 0f;
				break;
			default:
				break;
		}
		return angle;
	}
}
