/*
 * Carries a POI search outcome and converts it into PoiItem objects for whichever backend
 * MapLocator.mapType selects.
 */
package unnamed;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.PoiResult;

import java.util.ArrayList;
import java.util.List;

public class PoiSearchResult {
    public SearchErrorCodes.SearchErrorCode error;
    public PoiResult poiResult;
    public List<PoiItem> items = new ArrayList<>();

    /**
     * Returns a new list on every call. For Baidu it converts each PoiInfo, copying the
     * coordinates into both the plain and bd fields and leaving uid unset; for Google it copies
     * items. Any other mapType gives an empty list.
     */
    public List<PoiItem> getPoiItems() {
        List<PoiItem> tmp = new ArrayList<>();
        if (MapLocator.mapType.equals("MAP_TYPE_BAIDU")) {
            if (poiResult!=null && poiResult.getAllPoi() != null) {
                for (PoiInfo pi : poiResult.getAllPoi()
                        ) {
                    PoiItem item = new PoiItem();
                    item.name = pi.name;
                    item.address = pi.address;
                    MapLocation touse = new MapLocation();
                    touse.setLongitude(pi.location.longitude);
                    touse.setLatitude(pi.location.latitude);
                    touse.bdLng = pi.location.longitude;
                    touse.bdLat = pi.location.latitude;
                    item.location = touse;
                    item.city = pi.city;
                    tmp.add(item);
                }
            }

        } else if (MapLocator.mapType.equals("MAP_TYPE_GOOGLE")) {
            tmp.addAll(items);
        }

        return tmp;
    }

}
