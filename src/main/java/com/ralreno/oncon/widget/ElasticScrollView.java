/*
 * A pull-to-refresh list: a ScrollView holding one vertical LinearLayout with a header, a ListView
 * and a footer. The header starts hidden behind a negative top padding equal to its measured
 * height. onTouchEvent tracks downward drags made while the view is scrolled to the top, reveals
 * the header by shrinking that padding, and moves headState through the pull, release and refresh
 * states, calling onRefresh on a release past the threshold. The footer is a tap target that calls
 * onLoadMore and shows its loading, retry and finished states through setFootState. The caller
 * ends a refresh with resetHead and ends a load with setFootFinished or setFootState.
 */
package com.ralreno.oncon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralreno.oncon.R;

public class ElasticScrollView extends ScrollView implements View.OnClickListener {
    private RotateAnimation flipUpAnimation, flipDownAnimation;
    private LinearLayout headLayout, footLayout;
    private LinearLayout contentLayout;
    private ImageView headArrow;
    public ImageView headProgress, footProgress;
    public TextView headText, footText;
    public ListView listView;
    private int headHeight;
    /**
     * touchStarted marks a drag that began at scroll position 0. consumeTouch tells one move event
     * to swallow the touch. pulledOver records that the pull passed the threshold, so a return to
     * state 1 plays the flip-back animation. refreshable gates all pull handling.
     */
    private boolean touchStarted, consumeTouch, pulledOver, refreshable;
    private int touchStartY;
    /**
     * Header state: 3 is idle with the header hidden, 1 is pulled less than headHeight, 0 is
     * pulled far enough to refresh on release, and 2 is refreshing. Touch handling leaves the
     * state alone while it is 2 or 4, and only resetHead moves it out of 2.
     */
    private int headState = 3;
    /**
     * Footer state: 3 is tap to load more, 4 is loading, 5 is finished with no text, and 6 is tap
     * to retry; only 3 and 6 accept a tap.
     */
    private int footState = 3;
    private RefreshListener refreshListener;

    /**
     * Both callbacks receive the inner ListView, not this scroll view.
     */
    public interface RefreshListener {
        void onRefresh(View child);

        void onLoadMore(View child);
    }

    public ElasticScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public ElasticScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ElasticScrollView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        setVerticalScrollBarEnabled(false);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        contentLayout = new LinearLayout(context);
        contentLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        headLayout = (LinearLayout) layoutInflater.inflate(R.layout.moreapp_loading_head, null);
        headArrow = (ImageView) headLayout.findViewById(R.id.headIV);
        headProgress = (ImageView) headLayout.findViewById(R.id.headprogress);
        headText = (TextView) headLayout.findViewById(R.id.headTV);
        // Measuring before the header is attached gives its natural height. That height is both
        // the hidden offset and the pull distance needed to reach state 0.
        measureView(headLayout);
        headHeight = headLayout.getMeasuredHeight();
        headLayout.setPadding(0, -1 * headHeight, 0, 0);
        headLayout.invalidate();
        contentLayout.addView(headLayout);

        listView = new ListView(context);
        listView.setCacheColorHint(0);
        listView.setDivider(getResources().getDrawable(R.drawable.line));
        listView.setVerticalScrollBarEnabled(false);

        contentLayout.addView(listView);

        footLayout = (LinearLayout) layoutInflater.inflate(R.layout.moreapp_loading, null);
        footProgress = (ImageView) footLayout.findViewById(R.id.footprogress);
        footText = (TextView) footLayout.findViewById(R.id.footTV);

        // The whole footer acts as the load-more button, through onClick below.
        footLayout.setOnClickListener(this);
        contentLayout.addView(footLayout);
        addView(contentLayout);


        // Turns the arrow -180 degrees about its centre when the pull passes the threshold;
        // flipDownAnimation turns it back. setFillAfter keeps the final angle after each animation
        // ends.
        flipUpAnimation = new RotateAnimation(0f, -180f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        flipUpAnimation.setInterpolator(new LinearInterpolator());
        flipUpAnimation.setDuration(250);
        flipUpAnimation.setFillAfter(true);

        flipDownAnimation = new RotateAnimation(-180f, 0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        flipDownAnimation.setInterpolator(new LinearInterpolator());
        flipDownAnimation.setDuration(200);
        flipDownAnimation.setFillAfter(true);
        headState = 3;
        // Pulling stays off until a listener is set with setonRefreshListener or pulling is
        // switched on with setRefreshable(true).
        refreshable = false;
        consumeTouch = false;
    }


    public boolean onTouchEvent(final MotionEvent event) {
        if (refreshable) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A pull starts only from a touch made while already at the top; touchStartY
                    // is the origin of the pull distance.
                    if ((getScrollY() == 0) && !touchStarted) {
                        touchStarted = true;
                        touchStartY = (int) event.getY();
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    // On release, a short pull (1) snaps back to idle, and a pull past the
                    // threshold (0) starts the refresh and notifies the listener; a refresh
                    // already running is left alone.
                    if (headState != 2 && headState != 4) {
                        if (headState == 1) {
                            headState = 3;
                            updateHeadView();
                        }
                        if (headState == 0) {
                            headState = 2;
                            updateHeadView();
                            notifyRefresh();
                        }
                    }
                    touchStarted = false;
                    pulledOver = false;
                    break;

                case MotionEvent.ACTION_MOVE:
                    final int touchY = (int) event.getY();
                    int verticalMovement = touchY - touchStartY;
                    // The pull distance is half the finger's travel, so the header moves slower
                    // than the finger: 160 px of travel with an 80 px header gives 80, just enough
                    // for state 0.
                    verticalMovement = verticalMovement / 2;

                    // A drag that began lower down can start a pull once the scroll reaches the
                    // top, from no distance at this event.
                    if (!touchStarted && getScrollY() == 0) {
                        touchStarted = true;
                        touchStartY = touchY;
                        verticalMovement = 0;
                    }

                    // Within one event the checks run in a fixed order: 0 may drop to 1 or 3, then
                    // 1 may rise to 0 or drop to 3, then 3 may rise to 1. A move from 3 to 1 does
                    // not set consumeTouch, so that event still reaches the ScrollView.
                    if (headState != 2 && touchStarted && headState != 4) {
                        if (headState == 0) {
                            consumeTouch = true;

                            if (verticalMovement < headHeight
                                    && verticalMovement > 0) {
                                headState = 1;
                                updateHeadView();
                            } else if (verticalMovement <= 0) {
                                headState = 3;
                                updateHeadView();
                            }
                        }
                        if (headState == 1) {
                            consumeTouch = true;
                            if (verticalMovement >= headHeight) {
                                headState = 0;
                                // pulledOver lets a later drop back to state 1 know that it must
                                // flip the arrow back.
                                pulledOver = true;
                                updateHeadView();
                            } else if (verticalMovement <= 0) {
                                headState = 3;
                                updateHeadView();
                            }
                        }
                        if (headState == 3 && verticalMovement > 0) {
                            headState = 1;
                            updateHeadView();
                        }

                        if (headState == 1) {
                            // Top padding is the pull distance minus headHeight: with an 80 px
                            // header and a 50 px pull it is -30, which shows the bottom 50 px of
                            // the header.
                            headLayout.setPadding(0, verticalMovement
                                    - headHeight, 0, 0);
                        }

                        if (headState == 0) {
                            headLayout.setPadding(0, verticalMovement
                                    - headHeight, 0, 0);
                        }
                        // Returning true keeps the ScrollView from scrolling the content while the
                        // header is pulled. The flag is cleared so that the next event decides
                        // afresh.
                        if (consumeTouch) {
                            consumeTouch = false;
                            return true;
                        }
                    }
                    break;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Applies headState to the header's padding, arrow, progress image and text. State 2 pins the
     * header fully open with padding 0 until resetHead hides it.
     */
    private void updateHeadView() {
        switch (headState) {
            case 3:
                headLayout.setPadding(0, -1 * headHeight, 0, 0);
                stopHeadProgress();
                headArrow.clearAnimation();
                headArrow.setImageResource(R.drawable.arrow);
                headText.setText(R.string.pull_refresh);
                break;
            case 2:
                headLayout.setPadding(0, 0, 0, 0);
                startHeadProgress();
                headArrow.clearAnimation();
                headArrow.setVisibility(View.GONE);
                headText.setText(R.string.refreshing);
                break;
            case 1:
                stopHeadProgress();
                headText.setVisibility(View.VISIBLE);
                headArrow.clearAnimation();
                headArrow.setVisibility(View.VISIBLE);
                // Coming back from state 0, fillAfter has left the arrow at -180, so
                // flipDownAnimation turns it upright; a plain pull from idle needs no turn.
                if (pulledOver) {
                    pulledOver = false;
                    headArrow.clearAnimation();
                    headArrow.startAnimation(flipDownAnimation);
                    headText.setText("下拉刷新");
                } else {
                    headText.setText("下拉刷新");
                }
                break;
            case 0:
                stopHeadProgress();
                headArrow.setVisibility(View.VISIBLE);
                headText.setVisibility(View.VISIBLE);
                headArrow.clearAnimation();
                headArrow.startAnimation(flipUpAnimation);
                headText.setText("松开刷新");
                break;
        }
    }

    /**
     * Values other than 3 to 6 are stored but change nothing on screen, and since onClick accepts
     * only 3 and 6 they leave the footer inert.
     */
    public void setFootState(int state) {
        footState = state;
        switch (footState) {
            case 3:
                stopFootProgress();
                footText.setVisibility(View.VISIBLE);
                footText.setText(R.string.look_for_more);
                break;
            case 4:
                startFootProgress();
                footText.setVisibility(View.VISIBLE);
                footText.setText(R.string.moreapp_downloading);
                break;
            case 5:
                stopFootProgress();
                footText.setVisibility(View.GONE);
                footText.setText("");
                break;
            case 6:
                stopFootProgress();
                footText.setVisibility(View.VISIBLE);
                footText.setText(R.string.retry);
                break;
        }
    }

    /**
     * Measures a view that has no parent yet. Missing layout params default to match-parent wide
     * and wrap-content high. The width spec comes from a zero, unspecified parent spec. The height
     * is exact only for a positive fixed height; otherwise it is unspecified, so the child reports
     * its full height.
     */
    private void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0 + 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
                    MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * Registering a listener also enables pulling.
     */
    public void setonRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
        this.refreshable = true;
    }

    public void setRefreshable(boolean lv) {
        this.refreshable = lv;
    }

    /**
     * Ends a refresh, the only way out of state 2: hides the header and scrolls back to the top.
     */
    public void resetHead() {
        headState = 3;
        updateHeadView();
        invalidate();
        scrollTo(0, 0);
    }

    private void notifyRefresh() {
        if (refreshListener != null) {
            refreshListener.onRefresh(listView);
        }
    }

    @Override
    public void onClick(View view) {
        // Taps are ignored with no listener, while loading (4) or when finished (5), so one load
        // does not call onLoadMore twice. The footer switches to loading before the callback runs.
        if (refreshListener != null && (footState == 3 || footState == 6)) {
            setFootState(4);
            refreshListener.onLoadMore(listView);
        }
    }

    public void setAdapter(ListAdapter listAdapter) {
        listView.setAdapter(listAdapter);
    }

    /**
     * true shows the finished state (5) with no text; false restores the load-more prompt (3).
     */
    public void setFootFinished(boolean showfoot) {
        if (showfoot) {
            setFootState(5);
        } else {
            setFootState(3);
        }
    }

    @Override
    public void setTag(int key, Object tag) {
        super.setTag(key, tag);
        listView.setTag(key, tag);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    /**
     * Loads a new rotation from resources on each start; stopHeadProgress hides the view and
     * clears its animation.
     */
    private void startHeadProgress() {
        Animation animation = AnimationUtils.loadAnimation(getContext(),
                R.anim.loading_sync_msg);
        animation.setInterpolator(new LinearInterpolator());
        headProgress.setVisibility(View.VISIBLE);
        headProgress.startAnimation(animation);
    }

    private void stopHeadProgress() {
        headProgress.setVisibility(View.GONE);
        headProgress.clearAnimation();
    }

    private void startFootProgress() {
        Animation animation = AnimationUtils.loadAnimation(getContext(),
                R.anim.loading_sync_msg);
        animation.setInterpolator(new LinearInterpolator());
        footProgress.setVisibility(View.VISIBLE);
        footProgress.startAnimation(animation);
    }

    private void stopFootProgress() {
        footProgress.setVisibility(View.GONE);
        footProgress.clearAnimation();
    }
}
