/*
 * Describes the map operations the app's screens use: drawing markers, lines and GeoJSON layers,
 * moving and reading the camera, and passing map, marker, popup and touch events back through
 * listener interfaces. A screen registers setOnInitializedListener first and draws or moves the
 * camera only from that callback on, since the drawing calls need a ready map. Markers returned by
 * addMarker belong to the caller: MapUtils and VehiclePositionDecorator keep them in lists and
 * remove them themselves before drawing again, while clear wipes everything at once.
 */
package nl.selvoto.travelguide.ui.fragment;

import android.graphics.Bitmap;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

import nl.selvoto.travelguide.adapter.MapPopupAdapter;
import nl.selvoto.travelguide.model.RouteDirection;
import nl.selvoto.travelguide.view.TouchTrackableFrameLayout;

import org.json.JSONObject;

/**
 * A map shown in a fragment (the implementation is a Fragment the screens add to a container).
 * Markers, lines and camera calls need the map to be initialized; setOnInitializedListener tells
 * when it is.
 */
public interface MapImplementation {

    /**
     * Draws the GeoJSON lines in the RGB colour and returns the bounds of all of them, or null.
     */
    LatLngBounds addGeoJsonLayer(List<JSONObject> geoJsonList, int color);

    /**
     * The shown callers keep a marker only when the result is not null, so null means nothing was
     * placed; anchors 0.5 and 0.5 centre the icon on the position.
     */
    Marker addMarker(LatLng position, Integer iconResId, String title, float anchorX, float anchorY, boolean showTitle);

    /**
     * lines, when given, is shown in the marker's popup as the lines that serve it.
     */
    Marker addMarker(LatLng position, Integer iconResId, String title, float anchorX, float anchorY, boolean showTitle, String lines);

    Marker addMarker(LatLng position, Bitmap icon, String title, float anchorX, float anchorY, boolean showTitle);

    /**
     * VehiclePositionDecorator uses this overload, with showTitle false and flat true, for its
     * line badges.
     */
    Marker addMarker(LatLng position, Bitmap icon, String title, float anchorX, float anchorY, boolean showTitle, boolean flat);

    void clear();

    void drawPolylines(ArrayList<List<LatLng>> positionLists, boolean isOutside, int color);

    void drawSinglePolyline(PolylineOptions options);

    /**
     * The zoom of the last camera move the app asked for.
     */
    double getDefaultZoomLevel();

    LatLngBounds getVisibleRegion();

    /**
     * MapUtils.drawStops compares this value with STOPS_MIN_ZOOM, so at zoom 12.5 with
     * onlyWhenZoomedIn set no stop markers are drawn.
     */
    float getZoomLevel();

    /**
     * True once the map is initialized.
     */
    boolean isAttached();

    void moveCamera(LatLng position, float zoom);

    /**
     * addGeoJsonLayer returns null when it has no bounds, so its result needs a null check before
     * it is used here.
     */
    void moveCamera(LatLngBounds bounds, int padding);

    /**
     * Like moveCamera, but animated.
     */
    void moveTo(LatLng latLng, float zoom);

    void setMapExpandEnabled(boolean enabled, OnMapExpandListener listener);

    void setMapPopupAdapter(MapPopupAdapter adapter);

    void setMyLocationEnabled(boolean enabled);

    void setOnActivityCreatedListener(OnActivityCreatedListener listener);

    void setOnCameraIdleListener(GoogleMap.OnCameraIdleListener listener);

    void setOnCameraMoveListener(GoogleMap.OnCameraMoveListener listener);

    /**
     * Runs the listener once the map is initialized, at once when it already is.
     */
    void setOnInitializedListener(OnInitializedListener listener);

    void setOnMapClickListener(GoogleMap.OnMapClickListener listener);

    void setOnMapPopupClickListener(OnMapPopupClickListener listener);

    void setOnMarkerClickListener(OnMarkerClickListener listener);

    void setOnMyLocationButtonClickListener(GoogleMap.OnMyLocationButtonClickListener listener);

    /**
     * Told when the map is touched and released, so a scrolling parent can leave the drag to it.
     */
    void setOnTouchChangedListener(TouchTrackableFrameLayout.OnTouchChangedListener listener);

    void setZoomControlsEnabled(boolean enabled);

    /**
     * Returns the directions it has drawn.
     */
    List<RouteDirection> drawRouteDirections(List<RouteDirection> routeDirections);

    /**
     * Moves the marker of the GeoJSON feature; false when it did not.
     */
    boolean updateMarkerLocation(String geojson, LatLng coordinates);

    /**
     * Each listener interface holds one method, so Java and Kotlin callers can pass a lambda.
     */
    interface OnInitializedListener {
        void onInitialized();
    }

    interface OnActivityCreatedListener {
        void onActivityCreated();
    }

    interface OnMapExpandListener {
        void onMapExpand(boolean expanded);
    }

    interface OnMapPopupClickListener {
        void onMapPopupClicked(Marker marker);
    }

    interface OnMarkerClickListener {
        void onMarkerClicked(Marker marker);
    }
}
