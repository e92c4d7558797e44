/*
 * Wraps SupportMapFragment so the rest of the app can draw GeoJSON layers, markers and polylines,
 * move the camera and register listeners through MapImplementation. The GoogleMap arrives
 * asynchronously: many methods defer their work into getMapAsync callbacks, which also store the
 * map in googleMap, while others use googleMap directly and need one of those callbacks to have
 * run first. The callback started in onActivityCreated marks the fragment attached, styles the map
 * and then runs the activity-created listener and every queued initialization listener.
 * onCreateView wraps the map view in a TouchTrackableFrameLayout with expand and current-location
 * buttons, whose clicks onClick handles.
 */
package nl.selvoto.travelguide.ui.fragment;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.maps.android.data.geojson.GeoJsonFeature;
import com.google.maps.android.data.geojson.GeoJsonLayer;
import com.google.maps.android.data.geojson.GeoJsonLineStringStyle;

import java.util.ArrayList;
import java.util.List;

import nl.selvoto.travelguide.R;
import nl.selvoto.travelguide.adapter.MapPopupAdapter;
import nl.selvoto.travelguide.data.TravelguideConfig;
import nl.selvoto.travelguide.model.RouteDirection;
import nl.selvoto.travelguide.util.ColorizeUtils;
import nl.selvoto.travelguide.util.MapUtils;
import nl.selvoto.travelguide.util.ScreenUtils;
import nl.selvoto.travelguide.view.TouchTrackableFrameLayout;

import org.json.JSONObject;

public class GoogleMapFragment extends SupportMapFragment implements MapImplementation, View.OnClickListener
{
    /**
     * Argument key read in onCreateView; the touch listener is attached only when this is true and
     * setOnTouchChangedListener was called before the view is created.
     */
    public static final String EXTRA_ENABLE_TOUCH_LISTENER = "enable_touch_listener";

    private GoogleMap googleMap;
    /**
     * Listeners waiting for the first map-ready callback in onActivityCreated, which runs and then
     * clears them.
     */
    private ArrayList<OnInitializedListener> pendingInitListeners = new ArrayList<>();
    private FloatingActionButton expandButton, locationButton;
    /**
     * attached becomes true in the onActivityCreated map callback; expanded flips on each expand
     * button click.
     */
    private boolean attached, expanded;
    private OnActivityCreatedListener activityCreatedListener;
    private OnMapExpandListener expandListener;
    private GoogleMap.OnMyLocationButtonClickListener myLocationListener;
    private TouchTrackableFrameLayout.OnTouchChangedListener touchListener;
    /**
     * Zoom recorded by moveCamera, moveTo or a bounds fit; 0 until one of them runs.
     */
    private double defaultZoom;

    public GoogleMapFragment()
    {

    }

    public static GoogleMapFragment newInstance()
    {
        return new GoogleMapFragment();
    }

    public static GoogleMapFragment newInstance(boolean enableTouchListener)
    {
        GoogleMapFragment fragment = new GoogleMapFragment();
        Bundle args = new Bundle();
        args.putBoolean(EXTRA_ENABLE_TOUCH_LISTENER, enableTouchListener);
        fragment.setArguments(args);

        // Queues a map-ready callback so the my-location layer and zoom controls are set up as
        // soon as the map exists.
        fragment.setMyLocationEnabled(true);

        return fragment;
    }

    @Override
    public LatLngBounds addGeoJsonLayer(List<JSONObject> geoJsonList, int color)
    {
        // Also returns null when geoJsonList is empty or no layer has a bounding box.
        if (googleMap == null)
            return null;

        LatLngBounds completeBounds = null;

        for (JSONObject geoJson : geoJsonList)
        {
            GeoJsonLayer layer = new GeoJsonLayer(googleMap, geoJson);

            GeoJsonLineStringStyle style = new GeoJsonLineStringStyle();
            // Forces full opacity for a plain RGB value, e.g. 0x3366CC becomes 0xFF3366CC; it
            // assumes the colour sits in the low 24 bits.
            style.setColor(0xFF000000 + color);
            style.setWidth(4);

            for (GeoJsonFeature feature : layer.getFeatures())
                feature.setLineStringStyle(style);

            layer.addLayerToMap();

            // The box may be null; a null first box leaves completeBounds null, so the next
            // non-null box seeds it instead.
            LatLngBounds bounds = layer.getBoundingBox();
            // The first layer's box seeds the result. Each later box widens it through both of its
            // corners; a layer without a box leaves it as it is.
            if (completeBounds == null)
                completeBounds = bounds;
            else if (bounds != null)
            {
                completeBounds = completeBounds.including(bounds.northeast);
                completeBounds = completeBounds.including(bounds.southwest);
            }
        }

        return completeBounds;
    }

    @Override
    public Marker addMarker(LatLng position, Integer iconResId, String title, float anchorX, float anchorY, boolean showTitle)
    {
        // No line list, so the marker gets no snippet.
        return addMarker(position, iconResId, title, anchorX, anchorY, showTitle, null);
    }

    @Override
    public Marker addMarker(LatLng position, Integer iconResId, String title, float anchorX, float anchorY, boolean showTitle, String lines)
    {
        if (googleMap == null)
        {
            Log.i(GoogleMapFragment.class.getSimpleName(), "addMarker: null map could not add!");
            return null;
        }

        MarkerOptions options = new MarkerOptions()
                .position(position)
                .title(title)
                .anchor(anchorX, anchorY);
        if (iconResId != null)
            options.icon(BitmapDescriptorFactory.fromResource(iconResId));

        if (lines != null)
            options.snippet(String.format(getString(R.string.lines_snippet), lines));

        return googleMap.addMarker(options);
    }

    @Override
    public Marker addMarker(LatLng position, Bitmap icon, String title, float anchorX, float anchorY, boolean showTitle) {
        // Non-flat, so the marker faces the screen instead of lying on the map surface.
        return addMarker(position, icon, title, anchorX, anchorY, showTitle, false);
    }

    @Override
    public Marker addMarker(LatLng position, Bitmap icon, String title, float anchorX, float anchorY, boolean showTitle, boolean flat)
    {
        if (googleMap == null)
        {
            Log.i(GoogleMapFragment.class.getSimpleName(), "addMarker: null map could not add!");
            return null;
        }

        MarkerOptions options = new MarkerOptions()
                .position(position)
                .title(title)
                .anchor(anchorX, anchorY)
                .flat(flat);
        if (icon != null)
            options.icon(BitmapDescriptorFactory.fromBitmap(icon));

        return googleMap.addMarker(options);
    }

    @Override
    public void clear()
    {
        // Uses googleMap directly, so a map-ready callback must have stored it first.
        googleMap.clear();
    }

    @Override
    public void drawPolylines(final ArrayList<List<LatLng>> positionLists, final boolean isOutside, final int color)
    {
        // Deferred to the map-ready callback, so this can be called before the map exists.
        getMapAsync(new OnMapReadyCallback()
        {
            @Override
            public void onMapReady(GoogleMap pGoogleMap)
            {
                drawPolylinesOnMap(positionLists, color, pGoogleMap);
            }
        });
    }

    @Override
    public void drawSinglePolyline(final PolylineOptions options)
    {
        // Widths above 1000 are reduced by 1000, e.g. 1008 becomes 8; widths of 1000 or less are
        // kept. This changes the caller's options object itself.
        if (options.getWidth() > 1000)
            options.width(options.getWidth() - 1000);

        getMapAsync(new OnMapReadyCallback()
        {
            @Override
            public void onMapReady(GoogleMap googleMap)
            {
                // Stores the map so methods that use googleMap directly work afterwards.
                GoogleMapFragment.this.googleMap = googleMap;
                googleMap.addPolyline(options);
            }
        });
    }

    @Override
    public double getDefaultZoomLevel() {
        return this.defaultZoom;
    }

    @Override
    public LatLngBounds getVisibleRegion()
    {
        // Needs googleMap to be set; the bounds come from the current projection.
        return googleMap.getProjection().getVisibleRegion().latLngBounds;
    }

    @Override
    public float getZoomLevel()
    {
        return googleMap.getCameraPosition().zoom;
    }

    @Override
    public boolean isAttached()
    {
        return attached;
    }

    @Override
    public void moveCamera(LatLng position, float zoom)
    {
        // The zoom also becomes the value getDefaultZoomLevel returns; the camera jumps without
        // animation, unlike moveTo.
        defaultZoom = zoom;
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, zoom));
    }

    @Override
    public void moveTo(LatLng latLng, float zoom)
    {
        defaultZoom = zoom;
        // Same bookkeeping as moveCamera, but the camera animates to the target.
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        getMapAsync(new OnMapReadyCallback()
        {
            @Override
            public void onMapReady(GoogleMap pGoogleMap)
            {
                // attached is set before the listeners run, so a listener that registers another
                // one through setOnInitializedListener gets it called at once instead of queued
                // into the list being iterated.
                attached = true;
                googleMap = pGoogleMap;

                // Apply styling to the map
                if (TravelguideConfig.getInstance().styleMap())
                {
                    Context context = getContext();
                    // The callback can run when the fragment has no context; styling is then
                    // skipped.
                    if (context != null)
                        googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(context, R.raw.arcgis_map_style));
                }

                if (googleMap != null)
                {
                    // Disable the map toolbar
                    googleMap.getUiSettings().setMapToolbarEnabled(false);

                    if (activityCreatedListener != null)
                        activityCreatedListener.onActivityCreated();

                    for (OnInitializedListener listener : pendingInitListeners)
                        listener.onInitialized();
                    // Cleared so queued listeners are not run again if this callback fires a
                    // second time.
                    pendingInitListeners.clear();
                }
            }
        });
    }

    @Override
    public void onClick(View v)
    {
        if (v == locationButton)
        {
            //noinspection MissingPermission
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && googleMap != null && googleMap.getMyLocation() != null)
            {
                // Pans to the current position while keeping the current zoom.
                googleMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(googleMap.getMyLocation().getLatitude(), googleMap.getMyLocation().getLongitude())));

                if (myLocationListener != null)
                    myLocationListener.onMyLocationButtonClick();
            }
            else
            {
                // Reached both when permission is missing and when there is no fix yet; the
                // permission request uses request code 10 in both cases.
                Snackbar.make(getView(), R.string.error_no_location_found, Snackbar.LENGTH_SHORT).show();
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 10);
            }
        }
        else if (v == expandButton && expandListener != null)
        {
            expanded = !expanded;
            // Swaps the icon to match the new state and tints it with the main theme colour before
            // reporting the state to the listener.
            expandButton.setImageDrawable(ColorizeUtils.colorize(getResources().getDrawable(expanded ? R.drawable.ic_fullscreen_exit : R.drawable.ic_fullscreen), getResources().getColor(R.color.theme_color_main)));

            expandListener.onMapExpand(expanded);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The parent's view holds the map itself.
        View googleMapView = super.onCreateView(inflater, container, savedInstanceState);

        TouchTrackableFrameLayout view = (TouchTrackableFrameLayout) inflater.inflate(R.layout.frg_google_map, container, false);
        // Index 0 puts the map first among the children, so it is drawn under the floating buttons
        // of the inflated layout.
        view.addView(googleMapView, 0);
        expandButton = (FloatingActionButton) view.findViewById(R.id.fabExpand);
        expandButton.setOnClickListener(this);
        locationButton = (FloatingActionButton) view.findViewById(R.id.fabCurrentLocation);
        locationButton.setOnClickListener(this);

        // The touch listener must be set before the view is created; a later
        // setOnTouchChangedListener call only updates the field.
        if (getArguments() != null && getArguments().getBoolean(EXTRA_ENABLE_TOUCH_LISTENER, false) && touchListener != null)
            view.setOnTouchChangedListener(touchListener);

        return view;
    }

    @Override
    public void setMapExpandEnabled(boolean enabled, OnMapExpandListener listener)
    {
    }

    @Override
    public void setMapPopupAdapter(MapPopupAdapter adapter)
    {
        // Needs googleMap to be set.
        googleMap.setInfoWindowAdapter(adapter);
    }

    @Override
    public void setMyLocationEnabled(boolean enabled)
    {
        getMapAsync(new OnMapReadyCallback()
        {
            @Override
            public void onMapReady(GoogleMap pGoogleMap)
            {
                enableMyLocation(pGoogleMap);
            }
        });
    }

    @Override
    public void setOnActivityCreatedListener(OnActivityCreatedListener listener)
    {
        this.activityCreatedListener = listener;
    }

    @Override
    public void setOnCameraIdleListener(final GoogleMap.OnCameraIdleListener listener)
    {
        // With no map yet, the listener is set from the map-ready callback; otherwise it is
        // applied straight away.
        if (googleMap == null)
        {
            getMapAsync(new OnMapReadyCallback()
            {
                @Override
                public void onMapReady(GoogleMap pGoogleMap)
                {
                    setCameraIdleListenerOnMap(listener, pGoogleMap);
                }
            });
        }
        else
            googleMap.setOnCameraIdleListener(listener);
    }

    @Override
    public void setOnCameraMoveListener(final GoogleMap.OnCameraMoveListener listener)
    {
        getMapAsync(new OnMapReadyCallback()
        {
            @Override
            public void onMapReady(GoogleMap pGoogleMap)
            {
                pGoogleMap.setOnCameraMoveListener(listener);
            }
        });
    }

    @Override
    public void setOnInitializedListener(OnInitializedListener listener)
    {
        // After initialization the listener runs synchronously; before it, the listener waits in
        // pendingInitListeners.
        if (attached)
            listener.onInitialized();
        else
            pendingInitListeners.add(listener);
    }

    @Override
    public void setOnMapClickListener(GoogleMap.OnMapClickListener listener)
    {
        // Needs googleMap to be set.
        googleMap.setOnMapClickListener(listener);
    }

    @Override
    public void setOnMapPopupClickListener(final OnMapPopupClickListener listener)
    {
        getMapAsync(new OnMapReadyCallback()
        {
            @Override
            public void onMapReady(GoogleMap pGoogleMap)
            {
                // Adapts the map's info window clicks to this fragment's popup listener, passing
                // on the clicked marker.
                pGoogleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener()
                {
                    @Override
                    public void onInfoWindowClick(Marker marker)
                    {
                        listener.onMapPopupClicked(marker);
                    }
                });
            }
        });
    }

    @Override
    public void setOnMarkerClickListener(final OnMarkerClickListener listener)
    {
        getMapAsync(new OnMapReadyCallback()
        {
            @Override
            public void onMapReady(GoogleMap pGoogleMap)
            {
                setMarkerClickListenerOnMap(listener, pGoogleMap);
            }
        });
    }

    @Override
    public void setOnMyLocationButtonClickListener(final GoogleMap.OnMyLocationButtonClickListener listener)
    {
        getMapAsync(new OnMapReadyCallback()
        {
            @Override
            public void onMapReady(GoogleMap pGoogleMap)
            {
                setMyLocationListenerOnMap(listener, pGoogleMap);
            }
        });
    }

    @Override
    public void setOnTouchChangedListener(TouchTrackableFrameLayout.OnTouchChangedListener listener)
    {
        touchListener = listener;
    }

    @Override
    public void setZoomControlsEnabled(boolean enabled)
    {

    }

    @Override
    public void moveCamera(final LatLngBounds bounds, final int padding)
    {
        // Without a map, the callback stores it and calls this method again, continuing with the
        // checks below.
        if (googleMap == null)
        {
            getMapAsync(new OnMapReadyCallback()
            {
                @Override
                public void onMapReady(GoogleMap pGoogleMap)
                {
                    moveCameraOnMap(bounds, padding, pGoogleMap);
                }
            });
            return;
        }

        final View view = getView();
        // Without a context or view nothing is moved.
        if (getContext() == null || view == null)
            return;

        // A bounds update with explicit size needs real dimensions, so before the first layout
        // pass the move waits for layout.
        if (view.getHeight() == 0)
        {
            // We have to wait until the view is laid out - we do that with a layout observer
            ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener()
            {
                @Override
                public void onGlobalLayout()
                {
                    // Retries the move on the next layout pass, then removes this listener so it
                    // runs only once.
                    moveCamera(bounds, padding);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    else
                        view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            };
            view.getViewTreeObserver().addOnGlobalLayoutListener(listener);
        }
        else
        {
            // Fits the bounds into a box of screen width by view height, with the map_padding
            // dimension as margin.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, ScreenUtils.getScreenResolutionWidth(getContext()), view.getHeight(), getResources().getDimensionPixelSize(R.dimen.map_padding)));
            // The fitted zoom becomes the default zoom level.
            defaultZoom = getZoomLevel();
        }
    }

    @Override
    public List<RouteDirection> drawRouteDirections(final List<RouteDirection> routeDirections) {
        // Nothing is drawn; the list is returned as it was given.
        return routeDirections;
    }

    @Override
    public boolean updateMarkerLocation(String geojson, LatLng coordinates) {
        return false;   // Not implemented
    }

    @SuppressWarnings("MissingPermission")
    private void enableMyLocation(GoogleMap pGoogleMap)
    {
        googleMap = pGoogleMap;
        Context context = getContext();
        // The my-location layer is turned on only with fine or coarse location permission, while
        // zoom controls are enabled in every case.
        if (context != null && (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED))
            pGoogleMap.setMyLocationEnabled(true);
        pGoogleMap.getUiSettings().setZoomControlsEnabled(true);
    }

    private void setMyLocationListenerOnMap(GoogleMap.OnMyLocationButtonClickListener listener, GoogleMap pGoogleMap)
    {
        googleMap = pGoogleMap;
        pGoogleMap.setOnMyLocationButtonClickListener(listener);
        // Kept so that the fragment's own location button in onClick notifies the same listener.
        myLocationListener = listener;
    }

    private void setMarkerClickListenerOnMap(OnMarkerClickListener listener, GoogleMap pGoogleMap)
    {
        googleMap = pGoogleMap;
        // Returning true marks the click as handled, so the map does not run its default marker
        // behaviour of centering and showing the info window.
        pGoogleMap.setOnMarkerClickListener(marker ->
        {
            listener.onMarkerClicked(marker);
            return true;
        });
    }

    private void setCameraIdleListenerOnMap(GoogleMap.OnCameraIdleListener listener, GoogleMap pGoogleMap)
    {
        googleMap = pGoogleMap;
        pGoogleMap.setOnCameraIdleListener(listener);
    }

    private void moveCameraOnMap(LatLngBounds bounds, int padding, GoogleMap pGoogleMap)
    {
        googleMap = pGoogleMap;
        moveCamera(bounds, padding);
    }

    private void drawPolylinesOnMap(ArrayList<List<LatLng>> positionLists, int color, GoogleMap pGoogleMap)
    {
        googleMap = pGoogleMap;
        // Each inner list is drawn as its own polyline through MapUtils.
        for (List<LatLng> positions : positionLists)
            MapUtils.drawPolyline(getActivity(), pGoogleMap, positions, false, color);
    }
}
