/*
 * Turns touch events into vertical scroll deltas and animates flings and programmatic scrolls.
 * onTouchEvent reports finger moves directly and feeds a GestureDetector, whose fling starts the
 * Scroller. A Handler then polls the Scroller and reports each position change through onScrolled
 * until it finishes. When a fling or smoothScrollBy ends, the listener gets onFlingRequested, and
 * a stop message then runs on to onScrollStop.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class FlingScrollController {
    public interface ScrollListener {
        public void onScrolled(int delta);

        public void onFlingRequested();

        public void onScrollStart();

        public void onScrollStop();
    }

    // 控制滑动/松手滑动
    private Scroller scroller;

    private ScrollListener listener;
    // 上次触摸的y坐标
    private float lastTouchY;
    // 滑动手势检测
    private GestureDetector gestureDetector;

    // 上一次滑动y坐标
    private int scrollY;
    private Context context;

    /**
     * Guards the start and stop notifications so each onScrollStart is paired with one
     * onScrollStop.
     */
    private boolean scrolling;

    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onScroll(MotionEvent paramMotionEvent1, MotionEvent paramMotionEvent2,
                                float paramFloat1, float paramFloat2) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            scrollY = 0;
            // Flings from 0 with inverted velocity, and the handler reports scrollY - currY, so
            // deltas have the same sign as a drag: a downward fling drives currY negative, e.g.
            // -30, giving a delta of +30.
            scroller.fling(0, scrollY, 0, (int) -velocityY, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
            postMessage(flingMessage);
            return true;
        }

    };

    // Message ID
    final private int flingMessage = 0;
    final private int stopMessage = 1;

    @SuppressLint("HandlerLeak")
    private Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // 更新Scroller的当前位置
            scroller.computeScrollOffset();

            // 当前的滑动位置
            int currY = scroller.getCurrY();

            // 计算偏移
            int dist = scrollY - currY;

            // Each message reports only the change since the last poll, so the deltas sum to the
            // negated distance the Scroller travels.
            scrollY = currY;

            // 通知滑动
            if (dist != 0) {
                listener.onScrolled(dist);
            }

            // 当前位置与终点足够接近时终止滚动
            if (Math.abs(currY - scroller.getFinalY()) < 1) {
                scroller.getFinalY();
                scroller.forceFinished(true);
            }

            // 滑动没有完全停止时继续发送消息
            if (!scroller.isFinished()) {
                // Reposts the same message id, so a fling keeps running as a fling and a stop as a
                // stop until the Scroller finishes.
                scrollHandler.sendEmptyMessage(msg.what);
            } else if (msg.what == flingMessage) {
                finishFling();
            } else {
                notifyScrollStop();
            }

        }
    };

    public FlingScrollController(Context context, ScrollListener listener) {
        gestureDetector = new GestureDetector(context, gestureListener);
        gestureDetector.setIsLongpressEnabled(false);
        scroller = new Scroller(context);
        this.listener = listener;
        this.context = context;
    }

    public void setInterpolator(Interpolator interpolator) {
        scroller.forceFinished(true);
        scroller = new Scroller(context, interpolator);
    }

    public void stopScroll() {
        scroller.forceFinished(true);
    }

    /*
     * 在给定的持续时间内滑动dy的距离，持续时间为0时使用400毫秒
     * */
    public void smoothScrollBy(int dy, int duration) {
        // 立刻停止
        scroller.forceFinished(true);

        scrollY = 0;
        // The Scroller moves from 0 to dy and the handler reports scrollY - currY, so
        // smoothScrollBy(100) sends deltas summing to -100, e.g. -40 when currY first reaches 40.
        scroller.startScroll(0, 0, 0, dy, (duration != 0) ? duration : 400);
        postMessage(flingMessage);
        notifyScrollStart();
    }

    /*
     * 处理触摸事件：按下时停止滑动，移动时通知偏移，抬起且不是惯性滑动时结束滑动
     * */
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = event.getY();
                // 立刻停止
                scroller.forceFinished(true);
                cancelMessages();
                break;

            case MotionEvent.ACTION_MOVE:
                int dy = (int) (event.getY() - lastTouchY);
                if (dy != 0) {
                    notifyScrollStart();
                    listener.onScrolled(dy);
                    lastTouchY = event.getY();
                }
                break;
        }
        // On a release that the detector doesn't take, such as one with no fling, finishFling runs
        // at once so the listener can settle the position.
        if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
            finishFling();
        }
        return true;
    }

    private void postMessage(int what) {
        cancelMessages();
        scrollHandler.sendEmptyMessage(what);
    }

    private void cancelMessages() {
        scrollHandler.removeMessages(flingMessage);
        scrollHandler.removeMessages(stopMessage);
    }

    private void finishFling() {
        listener.onFlingRequested();
        // postMessage clears pending messages first, so a smoothScrollBy started inside
        // onFlingRequested continues under the stop message and ends with onScrollStop instead of
        // another onFlingRequested.
        postMessage(stopMessage);
    }

    private void notifyScrollStart() {
        if (!scrolling) {
            scrolling = true;
            listener.onScrollStart();
        }
    }

    void notifyScrollStop() {
        if (scrolling) {
            listener.onScrollStop();
            scrolling = false;
        }
    }
}
