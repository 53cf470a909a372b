// Stand-in for Google Play services Maps (com.google.android.gms.maps), which needs the Play services app.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
