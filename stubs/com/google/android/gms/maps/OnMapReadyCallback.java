// Stand-in for Google Play services' OnMapReadyCallback: the real maps library needs the Play services app, which this machine lacks.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
