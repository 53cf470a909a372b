package unnamed;

import android.graphics.drawable.Drawable;

/**
 * PullToRefresh下拉提示
 */
public interface PullLabels {

    /**
     * 设置下拉提示
     *
     * @param pullLabel
     */
    public void setPullLabel(CharSequence pullLabel);

    /**
     * 设置释放提示
     *
     * @param releaseLabel
     */
    public void setReleaseLabel(CharSequence releaseLabel);

    /**
     * 设置刷新提示
     *
     * @param refreshingLabel
     */
    public void setRefreshingLabel(CharSequence refreshingLabel);

    /**
     * 设置上次刷新时间
     *
     * @param label
     */
    public void setLastUpdatedLabel(CharSequence label);


    /**
     * Set Drawable to display in ImageView. This is usually an Arrow graphic,
     * but can be anything.
     *
     * @param drawable - Drawable to display
     */
    public void setLoadingDrawable(Drawable drawable);

}
