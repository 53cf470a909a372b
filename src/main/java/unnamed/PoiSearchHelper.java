/*
 * Turns a location and an optional keyword into a Baidu nearby POI query. It converts the SDK's
 * asynchronous results into this package's result types for a PoiSearchManager listener. Results
 * arrive only through the listener set by setPoiSearchListener, so set it before searching.
 */
package unnamed;

import android.text.TextUtils;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;

public class PoiSearchHelper {

    PoiSearch search;

    public PoiSearchHelper(PoiSearch search) {
        this.search = search;
    }

    public void searchNearby(MapLocation locInfo, String query, int genGeoCode, int curPage) {
        PoiNearbySearchOption option = new PoiNearbySearchOption();
        // An empty or null query sends no keyword.
        if (!TextUtils.isEmpty(query)) {
            option.keyword(query);
        }
        option.location(new LatLng(locInfo.getLatitude(), locInfo.getLongitude()));
        option.pageNum(curPage);

        // genGeoCode is used as the search radius.
        option.radius(genGeoCode);

        search.searchNearby(option);
    }

    public void setPoiSearchListener(final PoiSearchManager.PoiSearchListener listener) {

        search.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {
            @Override
            public void onGetPoiResult(PoiResult poiResult) {
                unnamed.PoiSearchResult result = new unnamed.PoiSearchResult();
                // valueOf by name works only while SearchErrorCode has a constant with each SDK
                // error's name; otherwise it throws IllegalArgumentException.
                result.error = unnamed.SearchErrorCodes.SearchErrorCode.valueOf(poiResult.error.name());
                result.poiResult = poiResult;
                listener.onGetPoiResult(result);
            }

            @Override
            public void onGetPoiDetailResult(com.baidu.mapapi.search.poi.PoiDetailResult poiDetailResult) {
                unnamed.PoiDetailResult result = new PoiDetailResult();
                result.error = unnamed.SearchErrorCodes.SearchErrorCode.valueOf(poiDetailResult.error.name());
                // Only the name and address are copied from the detail result.
                result.setName(poiDetailResult.getName());
                result.setAddress(poiDetailResult.getAddress());
                listener.onGetPoiDetailResult(result);
            }

            @Override
            public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {
            }
        });

    }
}
