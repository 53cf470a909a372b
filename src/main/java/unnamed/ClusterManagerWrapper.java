/*
 * Hides the Baidu and Google clustering managers behind one API. The constructor builds only the
 * manager for the current MapLocator.mapType, and every later method branches on that same string
 * to reach it. Click callbacks from either SDK are turned into ClusterHolder objects or LocInfo
 * items and passed to the caller's listeners. The selection index, click icons and the clustering
 * and anchor flags are written straight into fields of the active manager. mapType must not change
 * after construction: the other manager stays null, and a method that took its branch would throw
 * NullPointerException.
 */
package unnamed;

import android.content.Context;

import com.baidu.mapapi.clusterutil.MarkerManager;
import com.baidu.mapapi.clusterutil.clustering.Cluster;
import com.baidu.mapapi.clusterutil.clustering.ClusterItem;
import com.baidu.mapapi.clusterutil.clustering.ClusterManager;
import com.baidu.mapapi.map.BaiduMap;
import com.ralreno.oncon.map.CustomMapView;
import com.ralreno.onloc.locqry.LocInfo;

public class ClusterManagerWrapper<T extends LocInfo> {

    Context context;

    CustomMapView mapView;

    BaiduMap baiduMap;

    /**
     * Set only in Baidu mode; null otherwise.
     */
    ClusterManager baiduClusterManager;

    /**
     * Set only in Google mode, on the Google map held by the view's googleDelegate.
     */
    com.google.maps.android.clustering.ClusterManager googleClusterManager;

    public ClusterManagerWrapper(Context context, CustomMapView mapView) {
        this.context = context;
        this.mapView = mapView;

        // When mapType matches neither value, both managers stay null and every method below does
        // nothing or returns its default.
        if (MapLocator.mapType.equals("MAP_TYPE_BAIDU")) {
            baiduMap = mapView.baiduMapView.getMap();
            // 百度地图聚合类
            baiduClusterManager = new ClusterManager<T>(context, baiduMap);

            // 聚合类实现了OnMapStatusChangeListener，需要手动设置给地图
            baiduMap.setOnMapStatusChangeListener(baiduClusterManager);

            // The manager also becomes the map's marker click listener, so clicks on its markers
            // reach it. Setting another marker click listener on this map later replaces this one.
            baiduMap.setOnMarkerClickListener(baiduClusterManager);
        } else if (MapLocator.mapType.equals("MAP_TYPE_GOOGLE")) {
            // No camera-change or marker-click listener is attached to the Google map here.
            googleClusterManager = new com.google.maps.android.clustering.ClusterManager<T>(context,
                    mapView.googleDelegate.map);
        }
    }

    /**
     * 设置聚合图形被click的监听事件
     * 
     * @param listener
     */
    public void setClusterClickListener(final ClusterClickListener<T> listener) {
        if (MapLocator.mapType.equals("MAP_TYPE_BAIDU")) {
            // 百度地图聚合点击监听器
            baiduClusterManager.setOnClusterClickListener(new ClusterManager.OnClusterClickListener<LocInfo>() {
                // Wraps the Baidu cluster in a fresh ClusterHolder with only baiduCluster set,
                // which is the field getClusterItems reads in Baidu mode.
                @Override
                public boolean onClusterClick(Cluster<LocInfo> cluster) {
                    /* 在此处回调用户传入的监听器 */

                    ClusterHolder<LocInfo> holder = new ClusterHolder<LocInfo>();
                    holder.baiduCluster = cluster;
                    if (listener != null) {
                        listener.onClusterClick(holder);
                    }

                    // The caller's boolean result is ignored, and false is always handed back to
                    // the manager.
                    return false;
                }
            });

        } else if (MapLocator.mapType.equals("MAP_TYPE_GOOGLE")) {
            // 谷歌地图聚合点击监听器
            googleClusterManager
                    .setOnClusterClickListener(new com.google.maps.android.clustering.ClusterManager.OnClusterClickListener<LocInfo>() {
                        @Override
                        public boolean onClusterClick(com.google.maps.android.clustering.Cluster<LocInfo> cluster) {
                            /* 在此处回调用户传入的监听器 */

                            ClusterHolder<LocInfo> holder = new ClusterHolder<LocInfo>();
                            // Only googleCluster is filled, matching the branch getClusterItems
                            // takes in Google mode.
                            holder.googleCluster = cluster;

                            if (listener != null) {
                                listener.onClusterClick(holder);
                            }

                            return false;
                        }
                    });

        }
    }

    /**
     * 设置Item被点击的监听事件
     * 
     * @param listener
     */
    public void setClusterItemClickListener(final ClusterItemClickListener<T> listener) {
        if (MapLocator.mapType.equals("MAP_TYPE_BAIDU")) {
            // 百度地图聚合类Item点击监听器
            baiduClusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener() {
                @Override
                public boolean onClusterItemClick(ClusterItem clusterItem) {
                    // Items added through addItem are LocInfo, so the cast holds for them. Any
                    // other item type would throw ClassCastException here.
                    return handleItemClick((LocInfo) clusterItem);
                }

                public boolean handleItemClick(LocInfo item) {
                    /* 在此处回调用户传入的监听器 */
                    if (listener != null) {
                        listener.onClusterItemClick(item);
                    }

                    // As with cluster clicks, the listener's result is dropped and false is
                    // returned.
                    return false;
                }
            });

        } else if (MapLocator.mapType.equals("MAP_TYPE_GOOGLE")) {
            // 谷歌地图聚合类Item点击监听器
            googleClusterManager
                    .setOnClusterItemClickListener(new com.google.maps.android.clustering.ClusterManager.OnClusterItemClickListener() {
                        @Override
                        public boolean onClusterItemClick(com.google.maps.android.clustering.ClusterItem clusterItem) {

                            // Same cast as in the Baidu branch; it holds for items added through
                            // addItem.
                            return handleItemClick((LocInfo) clusterItem);
                        }

                        public boolean handleItemClick(LocInfo item) {
                            if (listener != null) {
                                listener.onClusterItemClick(item);
                            }

                            return false;
                        }
                    });
        }
    }

    /**
     * 重置图标到非点击状态
     * 
     * @param currentLoc
     */
    public void resetItemIcon(LocInfo currentLoc) {
        if (MapLocator.mapType.equals("MAP_TYPE_BAIDU")) {
            baiduClusterManager.setUnClickIcon(currentLoc);
        } else if (MapLocator.mapType.equals("MAP_TYPE_GOOGLE")) {
            googleClusterManager.setUnClickIcon(currentLoc);
        }
    }

    /**
     * 修改图标为点击状态
     * 
     * @param currentLoc
     */
    public void highlightItem(LocInfo currentLoc) {
        if (MapLocator.mapType.equals("MAP_TYPE_BAIDU")) {
            baiduClusterManager.setClickIcon(currentLoc);
        } else if (MapLocator.mapType.equals("MAP_TYPE_GOOGLE")) {
            googleClusterManager.setClickIcon(currentLoc);
        }
    }

    /**
     * 设置选中索引值
     * 
     * @param index
     */
    public void setSelectedIndex(int index) {
        if (MapLocator.mapType.equals("MAP_TYPE_BAIDU")) {
            // Stored directly in the manager, where getSelectedItem reads it back.
            baiduClusterManager.selectedInfoIdx = index;
        } else if (MapLocator.mapType.equals("MAP_TYPE_GOOGLE")) {
            googleClusterManager.selectedInfoIdx = index;
        }
    }

    /**
     * Returns 0 when mapType matches neither value, so callers cannot tell that case from index 0.
     */
    public int getSelectedIndex() {
        if (MapLocator.mapType.equals("MAP_TYPE_BAIDU")) {
            return baiduClusterManager.selectedInfoIdx;
        } else if (MapLocator.mapType.equals("MAP_TYPE_GOOGLE")) {
            return googleClusterManager.selectedInfoIdx;
        }
        return 0;
    }

    /**
     * 触发重新聚合
     */
    public void recluster() {
        if (MapLocator.mapType.equals("MAP_TYPE_BAIDU")) {
            // Both SDK managers expose the same cluster() entry point. Nothing else in this class
            // triggers it.
            baiduClusterManager.cluster();
        } else if (MapLocator.mapType.equals("MAP_TYPE_GOOGLE")) {
            googleClusterManager.cluster();
        }
    }

    /** false: every item keeps a marker of its own instead of being grouped. */
    public void setClusterEnabled(boolean enabled) {
        if (MapLocator.mapType.equals("MAP_TYPE_BAIDU")) {
            // Only stores the flag; this method does not call recluster.
            baiduClusterManager.clusterEnabled = enabled;
        } else if (MapLocator.mapType.equals("MAP_TYPE_GOOGLE")) {
            googleClusterManager.clusterEnabled = enabled;
        }
    }

    public void setNeedAnchor(boolean needAnchor) {
        if (MapLocator.mapType.equals("MAP_TYPE_BAIDU")) {
            // Writes the active manager's needAnchor field; nothing else in this class reads it.
            baiduClusterManager.needAnchor = needAnchor;
        } else if (MapLocator.mapType.equals("MAP_TYPE_GOOGLE")) {
            googleClusterManager.needAnchor = needAnchor;
        }
    }

    public void addItem(LocInfo info) {
        if (MapLocator.mapType.equals("MAP_TYPE_BAIDU")) {
            // Adds to the active manager only; this method does not recluster.
            baiduClusterManager.addItem(info);
        } else if (MapLocator.mapType.equals("MAP_TYPE_GOOGLE")) {
            googleClusterManager.addItem(info);
        }
    }

    public LocInfo getSelectedItem() {
        if (MapLocator.mapType.equals("MAP_TYPE_BAIDU")) {
            // Resolves selectedInfoIdx through the manager's getItemByIdx. Returns null when
            // mapType matches neither value.
            return (LocInfo) baiduClusterManager.getItemByIdx(baiduClusterManager.selectedInfoIdx);
        } else if (MapLocator.mapType.equals("MAP_TYPE_GOOGLE")) {
            return (LocInfo) googleClusterManager.getItemByIdx(googleClusterManager.selectedInfoIdx);
        }
        return null;
    }

    /**
     * 清除目前百度或者谷歌地图里面的Item
     */
    public void clearAll() {
        if (MapLocator.mapType.equals("MAP_TYPE_BAIDU")) {

            // Clears the item set first, then the single-item and cluster marker collections. Each
            // collection is cleared only if the manager returns one.
            baiduClusterManager.clearItems();

            MarkerManager.Collection markerCollection = baiduClusterManager.getMarkerCollection();
            if (markerCollection != null) {
                markerCollection.clear();
            }

            MarkerManager.Collection clusterMarkerCollection = baiduClusterManager.getClusterMarkerCollection();
            if (clusterMarkerCollection != null) {
                clusterMarkerCollection.clear();
            }
        } else if (MapLocator.mapType.equals("MAP_TYPE_GOOGLE")) {

            // Same three steps for the Google manager.
            googleClusterManager.clearItems();

            com.google.maps.android.MarkerManager.Collection markerCollection = googleClusterManager
                    .getMarkerCollection();
            if (markerCollection != null) {
                markerCollection.clear();
            }

            com.google.maps.android.MarkerManager.Collection clusterMarkerCollection = googleClusterManager
                    .getClusterMarkerCollection();
            if (clusterMarkerCollection != null) {
                clusterMarkerCollection.clear();
            }
        }
    }

    // 给一个回调，用以返回给外层是在做什么操作
    public interface ClusterClickListener<T extends LocInfo> {

        /**
         * Receives a holder typed to LocInfo whatever T is. This class does not use the boolean
         * result.
         */
        boolean onClusterClick(ClusterHolder<LocInfo> cluster);
    }

    public interface ClusterItemClickListener<T extends LocInfo> {

        /**
         * Called with the clicked item already cast to LocInfo; the return value is ignored here
         * too.
         */
        boolean onClusterItemClick(LocInfo info);
    }
}
