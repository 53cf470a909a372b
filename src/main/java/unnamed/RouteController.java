package unnamed;

import android.app.FragmentManager;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;

/**
 * Shows the fragment of a RouteParams (the route info window) in a container laid over the
 * Google map, above the map position of the params moved by their offset. One window is shown
 * at a time; showInfoWindow with the params already shown closes it.
 */
public class RouteController {

    private final FragmentManager fragmentManager;
    private final ViewGroup container;
    private final GoogleMap map;
    private boolean enabled;
    private RouteParams current;

    public RouteController(FragmentManager fragmentManager, ViewGroup container, GoogleMap map) {
        this.fragmentManager = fragmentManager;
        this.container = container;
        this.map = map;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled) {
            hide();
        }
    }

    /** Shows the params' window, replacing any other one. */
    public void show(RouteParams params, boolean animated) {
        if (!enabled || params == null) {
            return;
        }
        hide();
        current = params;
        params.setState(RouteParams.State.SHOWING);
        fragmentManager.beginTransaction().replace(container.getId(), params.getFragment()).commit();
        Point point = map.getProjection().toScreenLocation(params.getPosition());
        container.setX(point.x + params.getOffset().getX());
        container.setY(point.y - params.getOffset().getY());
        container.setVisibility(View.VISIBLE);
        if (animated) {
            container.setAlpha(0f);
            container.animate().alpha(1f).start();
        }
        params.setState(RouteParams.State.SHOWN);
    }

    /** Closes the window of these params when it is shown, else shows it. */
    public void showInfoWindow(RouteParams params, boolean animated) {
        if (current != null && current.equals(params)) {
            hide();
        } else {
            show(params, animated);
        }
    }

    private void hide() {
        if (current == null) {
            return;
        }
        current.setState(RouteParams.State.HIDING);
        fragmentManager.beginTransaction().remove(current.getFragment()).commit();
        container.setVisibility(View.GONE);
        current.setState(RouteParams.State.HIDDEN);
        current = null;
    }
}
