package unnamed;

import android.content.Context;

import com.ralreno.oncon.map.CustomMapView;
import com.ralreno.onloc.locqry.LocInfo;

/**
 * The point markers of the track map: adds them to the Baidu or Google cluster manager of the
 * map (ClusterManagerWrapper), remembers the point tapped last and reports taps on a point or on
 * a group of points.
 */
public class MapClusterManager<T extends LocInfo> {

    public interface OnClusterClickListener<T extends LocInfo> {
        boolean onClusterClick(MapCluster<T> cluster);
    }

    public interface OnClusterItemClickListener<T extends LocInfo> {
        boolean onClusterItemClick(T item);
    }

    final ClusterManagerWrapper<T> wrapper;
    private LocInfo lastSelectedItem;

    public MapClusterManager(Context context, CustomMapView mapView) {
        this.wrapper = new ClusterManagerWrapper<T>(context, mapView);
    }

    public void setOnClusterClickListener(final OnClusterClickListener<T> listener) {
        wrapper.setClusterClickListener(new ClusterManagerWrapper.ClusterClickListener<T>() {
            @SuppressWarnings("unchecked")
            @Override
            public boolean onClusterClick(ClusterHolder<LocInfo> cluster) {
                return listener.onClusterClick(new MapCluster<T>((ClusterHolder<T>) (ClusterHolder<?>) cluster));
            }
        });
    }

    public void setOnClusterItemClickListener(final OnClusterItemClickListener<T> listener) {
        wrapper.setClusterItemClickListener(new ClusterManagerWrapper.ClusterItemClickListener<T>() {
            @SuppressWarnings("unchecked")
            @Override
            public boolean onClusterItemClick(LocInfo info) {
                lastSelectedItem = info;
                return listener.onClusterItemClick((T) info);
            }
        });
    }

    /** The point tapped last, or the selected one before any tap. */
    public LocInfo getLastSelectedItem() {
        return lastSelectedItem != null ? lastSelectedItem : wrapper.getSelectedItem();
    }

    public void addItem(T item) {
        wrapper.addItem(item);
    }

    public void clearItems() {
        lastSelectedItem = null;
        wrapper.clearAll();
    }

    public void cluster() {
        wrapper.recluster();
    }

    /** With false every point keeps a marker of its own. */
    public void setClusterEnabled(boolean enabled) {
        wrapper.setClusterEnabled(enabled);
    }

    public void setSelectedIndex(int index) {
        wrapper.setSelectedIndex(index);
    }
}
