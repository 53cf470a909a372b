package unnamed;

import com.ralreno.onloc.locqry.LocInfo;

/**
 * A group of people that the location query map shows as one marker (ClusterManager).
 */
public class Cluster<T extends LocInfo> extends MapCluster<T> {

    Cluster(ClusterHolder<T> holder) {
        super(holder);
    }
}
