/*
 * Shows a route info window with walk, drive and close controls. Its root view is inflated and
 * wired once, then returned on every later onCreateView. The walk and drive buttons first call
 * routeController.showInfoWindow(routeData, false), then pass routeInfo to mapListener. The close
 * image only makes that showInfoWindow call. The caller sets the public fields, and any that are
 * null make their step skipped.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.map.CustomMapView;

/**
 * The platform Fragment class it extends needs API 11.
 */
@TargetApi(11)
public class RouteInfoFragment extends Fragment {
    View rootView;
    public Button walkButton;
    public Button driveButton;
    public ImageView turnOffImage;
    public RouteParams routeData;
    public MapLocation routeInfo;
    public CustomMapView.OnRouteViewClickListener mapListener;
    public RouteController routeController;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Listeners are bound only on the first inflation. Later calls return the cached rootView
        // unchanged.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.widget_route_info_window, container, false);
            walkButton = (Button) rootView.findViewById(R.id.walkBT);
            walkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The controller call needs both routeController and routeData. The listener
                    // call is checked on its own, so it can run when the controller call is
                    // skipped.
                    if (routeController != null && routeData != null) {
                        routeController.showInfoWindow(routeData, false);
                    }
                    if (mapListener != null) {
                        mapListener.onWalkClick(routeInfo);
                    }
                }
            });
            driveButton = (Button) rootView.findViewById(R.id.driverBT);
            driveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (routeController != null && routeData != null) {
                        routeController.showInfoWindow(routeData, false);
                    }
                    if (mapListener != null) {
                        mapListener.onDriveClick(routeInfo);
                    }
                }
            });
            turnOffImage = (ImageView) rootView.findViewById(R.id.turnoffIV);
            turnOffImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (routeController != null && routeData != null) {
                        routeController.showInfoWindow(routeData, false);
                    }
                }
            });
        }
        return rootView;
    }
}
