// Stand-in for the Baidu map SDK (com.baidu.mapapi): where a child view of a MapView goes, at a
// map point (mapMode, bottom centre on the point) or at a screen point (absoluteMode).
package com.baidu.mapapi.map;

import android.graphics.Point;
import android.view.ViewGroup;

import com.baidu.mapapi.model.LatLng;

public final class MapViewLayoutParams extends ViewGroup.LayoutParams {

    public enum ELayoutMode { mapMode, absoluteMode }

    public static final int ALIGN_CENTER_HORIZONTAL = 4;
    public static final int ALIGN_BOTTOM = 16;

    ELayoutMode layoutMode = ELayoutMode.absoluteMode;
    LatLng position;
    Point point;
    int xOffset;
    int yOffset;

    MapViewLayoutParams(int width, int height) {
        super(width, height);
    }

    public static final class Builder {
        private ELayoutMode layoutMode = ELayoutMode.absoluteMode;
        private LatLng position;
        private Point point;
        private int xOffset;
        private int yOffset;
        private int width = WRAP_CONTENT;
        private int height = WRAP_CONTENT;

        public Builder layoutMode(ELayoutMode mode) { this.layoutMode = mode; return this; }
        public Builder position(LatLng position) { this.position = position; return this; }
        public Builder point(Point point) { this.point = point; return this; }
        public Builder xOffset(int x) { this.xOffset = x; return this; }
        public Builder yOffset(int y) { this.yOffset = y; return this; }
        public Builder width(int width) { this.width = width; return this; }
        public Builder height(int height) { this.height = height; return this; }

        public MapViewLayoutParams build() {
            if (layoutMode == ELayoutMode.mapMode && position == null) {
                throw new IllegalStateException("mapMode needs a position");
            }
            MapViewLayoutParams p = new MapViewLayoutParams(width, height);
            p.layoutMode = layoutMode;
            p.position = position;
            p.point = point;
            p.xOffset = xOffset;
            p.yOffset = yOffset;
            return p;
        }
    }
}
