// Stand-in for the overlay helpers of the Baidu map SDK demos (com.baidu.mapapi.overlayutil):
// shows the places of a PoiResult as markers; a tap on one calls onPoiClick with its index.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.PoiResult;

import java.util.ArrayList;
import java.util.List;

public class PoiOverlay extends OverlayManager {

    private static final int MAX_POI_SIZE = 10;
    private PoiResult mPoiResult;

    public PoiOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }

    public void setData(PoiResult poiResult) {
        this.mPoiResult = poiResult;
    }

    public PoiResult getPoiResult() {
        return mPoiResult;
    }

    @Override
    public List<OverlayOptions> getOverlayOptions() {
        List<OverlayOptions> options = new ArrayList<OverlayOptions>();
        if (mPoiResult == null || mPoiResult.getAllPoi() == null) {
            return options;
        }
        for (PoiInfo info : mPoiResult.getAllPoi()) {
            if (options.size() >= MAX_POI_SIZE) {
                break;
            }
            if (info.location != null) {
                options.add(marker(info.location, 0xFF3385FF));
            }
        }
        return options;
    }

    /** Called with the index of the tapped place; true when handled. */
    public boolean onPoiClick(int index) {
        return false;
    }

    @Override
    public final boolean onMarkerClick(Marker marker) {
        int index = indexOfMarker(marker);
        return index >= 0 && onPoiClick(index);
    }
}
