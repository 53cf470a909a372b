// Stand-in for Google Play services Maps (com.google.android.gms.maps), which needs the Play services app: a line on the map.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

    /** Takes the line off the map that holds it. */
    public interface Owner {
        void removePolyline(Polyline line);
    }

    private final Owner owner;
    private List<LatLng> points;
    private final int color;
    private final float width;

    public Polyline(Owner owner, PolylineOptions options) {
        this.owner = owner;
        this.points = new ArrayList<LatLng>(options.points);
        this.color = options.color;
        this.width = options.width;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<LatLng>(points);
    }

    /** Copies the points, so later changes to the list do not move the line. */
    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<LatLng>(points);
    }

    public int getColor() {
        return color;
    }

    public float getWidth() {
        return width;
    }

    public void remove() {
        owner.removePolyline(this);
    }
}
