package unnamed;

import com.ralreno.onloc.locqry.LocInfo;

import java.util.Collection;
import java.util.Collections;

/**
 * A group of track points that the map shows as one marker (MapClusterManager), on the Baidu or
 * the Google map.
 */
public class MapCluster<T extends LocInfo> {

    private final ClusterHolder<T> holder;

    MapCluster(ClusterHolder<T> holder) {
        this.holder = holder;
    }

    public Collection<T> getItems() {
        Collection<T> items = holder.getClusterItems();
        return items != null ? items : Collections.<T>emptyList();
    }
}
