// Stand-in for the Baidu map SDK (com.baidu.mapapi): what to add to a BaiduMap.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
    int zIndex;
    boolean visible = true;

    abstract Overlay create(BaiduMap map);
}
