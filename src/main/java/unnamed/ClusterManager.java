package unnamed;

import android.content.Context;

import com.ralreno.oncon.map.CustomMapView;
import com.ralreno.onloc.locqry.LocInfo;

/**
 * The people markers of the location query map: the markers of MapClusterManager, plus which
 * person is selected (drawn with the selected icon) and taps reported with Cluster groups.
 */
public class ClusterManager<T extends LocInfo> extends MapClusterManager<T> {

    public interface OnClusterClickListener<T extends LocInfo> {
        boolean onClusterClick(Cluster<T> cluster);
    }

    public interface OnClusterItemClickListener<T extends LocInfo> {
        boolean onClusterItemClick(T item);
    }

    public ClusterManager(Context context, CustomMapView mapView) {
        super(context, mapView);
    }

    public void setOnClusterClickListener(final OnClusterClickListener<T> listener) {
        wrapper.setClusterClickListener(new ClusterManagerWrapper.ClusterClickListener<T>() {
            @SuppressWarnings("unchecked")
            @Override
            public boolean onClusterClick(ClusterHolder<LocInfo> cluster) {
                return listener.onClusterClick(new Cluster<T>((ClusterHolder<T>) (ClusterHolder<?>) cluster));
            }
        });
    }

    public void setOnClusterItemClickListener(final OnClusterItemClickListener<T> listener) {
        super.setOnClusterItemClickListener(new MapClusterManager.OnClusterItemClickListener<T>() {
            @Override
            public boolean onClusterItemClick(T item) {
                return listener.onClusterItemClick(item);
            }
        });
    }

    /** With true every person keeps a marker of their own instead of being grouped. */
    public void setShowAll(boolean showAll) {
        setClusterEnabled(!showAll);
    }

    public int getSelectedIndex() {
        return wrapper.getSelectedIndex();
    }

    public LocInfo getSelectedItem() {
        return wrapper.getSelectedItem();
    }

    /** Shows the person's marker as selected. */
    public void select(LocInfo info) {
        if (info != null) {
            wrapper.highlightItem(info);
        }
    }

    /** Shows the person's marker as not selected. */
    public void deselect(LocInfo info) {
        if (info != null) {
            wrapper.resetItemIcon(info);
        }
    }
}
