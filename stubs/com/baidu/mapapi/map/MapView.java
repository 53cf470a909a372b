// Stand-in for the Baidu map SDK (com.baidu.mapapi): a map view that draws no tiles. It draws
// its BaiduMap's lines, labels and markers, the my-location dot and the info window on a plain
// background, places child views given MapViewLayoutParams, pans when dragged and hands taps to
// the marker, info-window and my-location listeners.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class MapView extends ViewGroup {

    private static final int BACKGROUND = 0xFFF2EFE9;
    private static final int TOUCH_SLOP = 12;

    private final BaiduMap map;
    private float downX;
    private float downY;
    private boolean dragging;
    private LatLng downTarget;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
        setBackgroundColor(BACKGROUND);
        map = new BaiduMap(this);
    }

    public final BaiduMap getMap() {
        return map;
    }

    /** The stand-in draws no zoom buttons, shown or not. */
    public void showZoomControls(boolean show) {
    }

    public void onResume() {
        setVisibility(View.VISIBLE);
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.clear();
        removeAllViews();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int h = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(w, h);
        int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = child.getLayoutParams();
            int cw = lp != null && lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY) : spec;
            int ch = lp != null && lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY) : spec;
            child.measure(cw, ch);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        Projection projection = map.getProjection();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            LayoutParams lp = child.getLayoutParams();
            int x = 0;
            int y = 0;
            if (lp instanceof MapViewLayoutParams) {
                MapViewLayoutParams mp = (MapViewLayoutParams) lp;
                Point p = mp.layoutMode == MapViewLayoutParams.ELayoutMode.mapMode
                        ? projection.toScreenLocation(mp.position)
                        : (mp.point != null ? mp.point : new Point(0, 0));
                x = p.x - w / 2 + mp.xOffset;
                y = p.y - h + mp.yOffset;
            }
            child.layout(x, y, x + w, y + h);
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MapViewLayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new MapViewLayoutParams.Builder().point(new Point(0, 0)).build();
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new MapViewLayoutParams.Builder().width(p.width).height(p.height).point(new Point(0, 0)).build();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Projection projection = map.getProjection();
        for (Overlay o : map.drawOrder()) {
            if (o.visible) {
                o.draw(canvas, projection);
            }
        }
        MyLocationData data = map.getLocationData();
        if (map.isMyLocationEnabled() && data != null) {
            Point p = projection.toScreenLocation(new LatLng(data.latitude, data.longitude));
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            float accuracy = projection.metersToEquatorPixels(data.accuracy);
            if (accuracy > 0) {
                paint.setColor(0x330066FF);
                canvas.drawCircle(p.x, p.y, accuracy, paint);
            }
            BitmapDescriptor custom = map.getLocationConfiguration().customMarker;
            Bitmap b = custom != null ? custom.getBitmap(map.context()) : null;
            if (b != null) {
                canvas.drawBitmap(b, p.x - b.getWidth() / 2f, p.y - b.getHeight() / 2f, null);
            } else {
                paint.setColor(Color.WHITE);
                canvas.drawCircle(p.x, p.y, 14, paint);
                paint.setColor(0xFF0066FF);
                canvas.drawCircle(p.x, p.y, 10, paint);
            }
        }
        InfoWindow info = map.getInfoWindow();
        if (info != null && info.bitmapDescriptor != null) {
            RectF r = infoWindowBounds(info, projection);
            Bitmap b = info.bitmapDescriptor.getBitmap(map.context());
            if (b != null) {
                canvas.drawBitmap(b, r.left, r.top, null);
            }
        }
    }

    private RectF infoWindowBounds(InfoWindow info, Projection projection) {
        Point p = projection.toScreenLocation(info.position);
        Bitmap b = info.bitmapDescriptor != null ? info.bitmapDescriptor.getBitmap(map.context()) : null;
        float w = b != null ? b.getWidth() : 0;
        float h = b != null ? b.getHeight() : 0;
        float top = p.y + info.yOffset - h;
        return new RectF(p.x - w / 2, top, p.x + w / 2, top + h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragging = false;
                downTarget = map.getMapStatus().target;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY) > TOUCH_SLOP) {
                    dragging = true;
                    map.startPan();
                }
                if (dragging) {
                    map.panTo(targetAfterDrag(event), false);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    map.panTo(targetAfterDrag(event), true);
                } else {
                    onTap(event.getX(), event.getY());
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private LatLng targetAfterDrag(MotionEvent event) {
        Projection from = new Projection(new MapStatus(downTarget, map.getMapStatus().zoom, null), getWidth(), getHeight());
        int cx = getWidth() / 2 - (int) (event.getX() - downX);
        int cy = getHeight() / 2 - (int) (event.getY() - downY);
        return from.fromScreenLocation(new Point(cx, cy));
    }

    /** A tap goes to the info window, else to the top-most marker under it, else to my location. */
    private void onTap(float x, float y) {
        Projection projection = map.getProjection();
        InfoWindow info = map.getInfoWindow();
        if (info != null && infoWindowBounds(info, projection).contains(x, y)) {
            if (info.listener != null) {
                info.listener.onInfoWindowClick();
            }
            return;
        }
        List<Overlay> order = map.drawOrder();
        for (int i = order.size() - 1; i >= 0; i--) {
            Overlay o = order.get(i);
            if (o instanceof Marker && o.visible && ((Marker) o).bounds(projection).contains(x, y)) {
                if (map.markerClickListener() != null) {
                    map.markerClickListener().onMarkerClick((Marker) o);
                }
                return;
            }
        }
        MyLocationData data = map.getLocationData();
        if (data != null && map.isMyLocationEnabled() && map.myLocationClickListener() != null) {
            Point p = projection.toScreenLocation(new LatLng(data.latitude, data.longitude));
            if (Math.hypot(p.x - x, p.y - y) <= 24) {
                map.myLocationClickListener().onMyLocationClick();
            }
        }
    }
}
