/*
 * Carries one clicked cluster from whichever map SDK is active, and exposes its items without the
 * caller knowing which SDK that is.
 */
package unnamed;

import com.baidu.mapapi.clusterutil.clustering.Cluster;
import com.ralreno.onloc.locqry.LocInfo;

import java.util.Collection;

public class ClusterHolder<T extends LocInfo> {

    public Cluster baiduCluster;
    
    public com.google.maps.android.clustering.Cluster googleCluster;

    /**
     * Picks the field by the current MapLocator.mapType. Returns null if that field is unset or if
     * the type matches neither value.
     */
    public Collection<T> getClusterItems() {

        if (MapLocator.mapType.equals("MAP_TYPE_BAIDU")) {
            if (baiduCluster != null) {
                return baiduCluster.getItems();
            }
        } else if (MapLocator.mapType.equals("MAP_TYPE_GOOGLE")) {
            if (googleCluster != null) {
                return googleCluster.getItems();
            }
        }
        return null;
    }
}
