// Stand-in for the Baidu map SDK (com.baidu.mapapi): a marker on the map; its icon is drawn at
// its position, anchored at (anchorX, anchorY) of the icon.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {
    LatLng position;
    BitmapDescriptor icon;
    float anchorX;
    float anchorY;

    Marker() {
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        invalidate();
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        invalidate();
    }

    /** Draws this marker above all others. */
    public void setToTop() {
        if (map != null) {
            map.bringToTop(this);
        }
    }

    /** Where the icon lies on the screen. */
    RectF bounds(Projection projection) {
        Point p = projection.toScreenLocation(position);
        Bitmap b = icon != null && map != null ? icon.getBitmap(map.context()) : null;
        float w = b != null ? b.getWidth() : 24;
        float h = b != null ? b.getHeight() : 24;
        float left = p.x - anchorX * w;
        float top = p.y - anchorY * h;
        return new RectF(left, top, left + w, top + h);
    }

    @Override
    void draw(Canvas canvas, Projection projection) {
        RectF r = bounds(projection);
        Bitmap b = icon != null && map != null ? icon.getBitmap(map.context()) : null;
        if (b != null) {
            canvas.drawBitmap(b, r.left, r.top, null);
        } else {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.RED);
            canvas.drawOval(r, paint);
        }
    }
}
