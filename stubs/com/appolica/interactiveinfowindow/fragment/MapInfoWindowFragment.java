// Stand-in for the interactive info window library (com.appolica.interactiveinfowindow): a fragment that holds a
// Google map (the Play services stand-in, which draws no tiles) with a container above it for the info windows,
// shown by a RouteController.
package com.appolica.interactiveinfowindow.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

import java.util.ArrayList;
import java.util.List;

import unnamed.RouteController;

public class MapInfoWindowFragment extends Fragment {

    private GoogleMap map;
    private RouteController controller;
    private final List<OnMapReadyCallback> waiting = new ArrayList<OnMapReadyCallback>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        View mapView = new View(inflater.getContext());
        root.addView(mapView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        FrameLayout windowContainer = new FrameLayout(inflater.getContext());
        windowContainer.setId(View.generateViewId());
        windowContainer.setVisibility(View.GONE);
        root.addView(windowContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        map = new GoogleMap(mapView);
        controller = new RouteController(getChildFragmentManager(), windowContainer, map);
        for (OnMapReadyCallback callback : waiting) {
            callback.onMapReady(map);
        }
        waiting.clear();
        return root;
    }

    /** Hands the map to the callback, at once when it is made, else as soon as the view is. */
    public void a(OnMapReadyCallback callback) {
        if (map != null) {
            callback.onMapReady(map);
        } else {
            waiting.add(callback);
        }
    }

    /** The controller of the info windows over the map; null until the view is made. */
    public RouteController a() {
        return controller;
    }

    public GoogleMap getMap() {
        return map;
    }
}
