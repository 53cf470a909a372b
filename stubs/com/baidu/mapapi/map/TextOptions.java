// Stand-in for the Baidu map SDK (com.baidu.mapapi): a text label to add.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class TextOptions extends OverlayOptions {
    String text;
    LatLng position;
    int fontSize = 12;

    public TextOptions text(String text) {
        this.text = text;
        return this;
    }

    public TextOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public TextOptions fontSize(int fontSize) {
        this.fontSize = fontSize;
        return this;
    }

    @Override
    Overlay create(BaiduMap map) {
        if (text == null || position == null) {
            throw new IllegalStateException("text and position must be set");
        }
        Text t = new Text();
        t.text = text;
        t.position = position;
        t.fontSize = fontSize;
        t.zIndex = zIndex;
        return t;
    }
}
