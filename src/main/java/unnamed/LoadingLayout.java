package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralreno.oncon.activity.connections.widget.pulltorefresh.PullToRefreshBase;

/**
 * The header or footer of a pull-to-refresh view: an arrow that turns as the user pulls, a
 * spinner while refreshing, and the matching hint text. Subclasses decide how the arrow moves.
 */
@SuppressLint("ViewConstructor")
public abstract class LoadingLayout extends FrameLayout implements PullLabels {

    protected static final Interpolator ANIMATION_INTERPOLATOR = new LinearInterpolator();

    protected final ImageView headerImage;
    protected final ProgressBar headerProgress;
    protected final PullToRefreshBase.Mode mode;
    protected final PullToRefreshBase.Orientation scrollDirection;

    private final TextView headerText;
    private final TextView subHeaderText;
    private final LinearLayout innerLayout;

    private CharSequence pullLabel;
    private CharSequence releaseLabel;
    private CharSequence refreshingLabel;

    /**
     * attrs may be null; it is not read.
     */
    public LoadingLayout(Context context, PullToRefreshBase.Mode mode,
                         PullToRefreshBase.Orientation scrollDirection, TypedArray attrs) {
        super(context);
        this.mode = mode;
        this.scrollDirection = scrollDirection;
        float density = getResources().getDisplayMetrics().density;

        innerLayout = new LinearLayout(context);
        innerLayout.setGravity(Gravity.CENTER);
        innerLayout.setOrientation(scrollDirection == PullToRefreshBase.Orientation.HORIZONTAL
                ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        addView(innerLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        FrameLayout iconFrame = new FrameLayout(context);
        int icon = (int) (28 * density);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(icon, icon);
        iconParams.rightMargin = (int) (8 * density);
        innerLayout.addView(iconFrame, iconParams);

        headerImage = new ImageView(context);
        iconFrame.addView(headerImage, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        headerProgress = new ProgressBar(context);
        headerProgress.setIndeterminate(true);
        headerProgress.setVisibility(View.GONE);
        iconFrame.addView(headerProgress, new LayoutParams(icon, icon, Gravity.CENTER));

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setGravity(Gravity.CENTER_HORIZONTAL);
        innerLayout.addView(texts, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        headerText = new TextView(context);
        headerText.setTextColor(Color.parseColor("#FF666666"));
        headerText.setTextSize(14);
        texts.addView(headerText);
        subHeaderText = new TextView(context);
        subHeaderText.setTextColor(Color.parseColor("#FF999999"));
        subHeaderText.setTextSize(11);
        subHeaderText.setVisibility(View.GONE);
        texts.addView(subHeaderText);

        if (mode == PullToRefreshBase.Mode.PULL_FROM_END) {
            pullLabel = "上拉加载更多";
            releaseLabel = "松开加载更多";
        } else {
            pullLabel = "下拉刷新";
            releaseLabel = "松开刷新";
        }
        refreshingLabel = "正在加载...";

        setLoadingDrawable(getResources().getDrawable(getDefaultDrawableResId()));
        reset();
    }

    /** The size of the layout along the pull direction, in pixels. */
    public final int getContentSize() {
        return scrollDirection == PullToRefreshBase.Orientation.HORIZONTAL ? getWidth() : getHeight();
    }

    /** The user pulls, but not far enough to refresh on release. */
    public final void pullToRefresh() {
        headerText.setText(pullLabel);
        reverseFlip();
    }

    /** The user pulled far enough: releasing refreshes. */
    public final void releaseToRefresh() {
        headerText.setText(releaseLabel);
        flipUp();
    }

    /** Refreshing: the spinner replaces the arrow. */
    public final void refreshing() {
        headerText.setText(refreshingLabel);
        showLoading();
    }

    /** Back to rest: the arrow, upright, and the pull hint. */
    public final void reset() {
        headerText.setText(pullLabel);
        showArrow();
    }

    /** How far the user has pulled, 1 being the full layout size. */
    public final void setPullScale(float scaleOfLayout) {
        onPull(scaleOfLayout);
    }

    @Override
    public void setPullLabel(CharSequence pullLabel) {
        this.pullLabel = pullLabel;
    }

    @Override
    public void setReleaseLabel(CharSequence releaseLabel) {
        this.releaseLabel = releaseLabel;
    }

    @Override
    public void setRefreshingLabel(CharSequence refreshingLabel) {
        this.refreshingLabel = refreshingLabel;
    }

    @Override
    public void setLastUpdatedLabel(CharSequence label) {
        if (TextUtils.isEmpty(label)) {
            subHeaderText.setVisibility(View.GONE);
        } else {
            subHeaderText.setText(label);
            subHeaderText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void setLoadingDrawable(Drawable drawable) {
        headerImage.setImageDrawable(drawable);
        updateDrawable(drawable);
    }

    protected abstract int getDefaultDrawableResId();

    protected abstract void updateDrawable(Drawable imageDrawable);

    protected abstract void onPull(float scaleOfLayout);

    protected abstract void reverseFlip();

    protected abstract void flipUp();

    protected abstract void showLoading();

    protected abstract void showArrow();
}
