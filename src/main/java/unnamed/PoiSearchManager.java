/*
 * Holds one lazily created POI search front end. It forwards nearby searches and the result
 * listener to a Baidu helper or a Google place search, chosen by MapLocator.mapType when the
 * instance is built. Results arrive through PoiSearchListener, not as return values, so
 * setListener should be called before searchNearby.
 */
package unnamed;

import com.baidu.mapapi.search.poi.PoiSearch;

public class PoiSearchManager {


    private static final Object LOCK = new Object();
    public static PoiSearchManager instance;

    PoiSearchHelper baiduPoi ;
    PlaceSearch googlePoi;

    PoiSearch baiduPoiSearch = null;


    /**
     * If mapType matches neither value, no helper is created and every method does nothing. Every
     * later method re-reads mapType, so it must keep the same value for the life of this instance.
     */
    private PoiSearchManager() {

        if (MapLocator.mapType.equals("MAP_TYPE_BAIDU")) {
            baiduPoiSearch = PoiSearch.newInstance();
            baiduPoi = new PoiSearchHelper(baiduPoiSearch);
        } else if (MapLocator.mapType.equals("MAP_TYPE_GOOGLE")) {
            googlePoi = new PlaceSearch();
        }
    }

    /**
     * Builds the instance under LOCK on first use; later calls return the stored one.
     */
    public static PoiSearchManager getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new PoiSearchManager();
                }
            }
        }
        return instance;
    }



    public void searchNearby(MapLocation center, String keywords, int radius, int pageNum) {
        if (MapLocator.mapType.equals("MAP_TYPE_BAIDU")) {
            baiduPoi.searchNearby(center, keywords, radius, pageNum);
        } else if (MapLocator.mapType.equals("MAP_TYPE_GOOGLE")) {
            googlePoi.search(center, keywords, radius, pageNum);
        }
    }

    /**
     * After release, getInstance builds a fresh instance with a new Baidu search object.
     */
    public void release() {
        if (MapLocator.mapType.equals("MAP_TYPE_BAIDU")) {
            baiduPoiSearch.destroy();
            baiduPoi = null;
        } else if (MapLocator.mapType.equals("MAP_TYPE_GOOGLE")) {
            googlePoi = null;
        }
        instance = null;
    }

    public interface PoiSearchListener {

        void onGetPoiResult(PoiSearchResult result);

        void onGetPoiDetailResult(PoiDetailResult result);
    }

    public void setListener(PoiSearchListener listener) {
        if (MapLocator.mapType.equals("MAP_TYPE_BAIDU")) {
            baiduPoi.setPoiSearchListener(listener);
        } else if (MapLocator.mapType.equals("MAP_TYPE_GOOGLE")) {
            googlePoi.setListener(listener);
        }

    }

}
