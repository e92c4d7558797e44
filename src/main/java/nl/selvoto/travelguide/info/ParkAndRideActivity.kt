/*
 * Shows details for one park-and-ride location, identified by a LatLng passed in the launching
 * intent. onCreate embeds a map fragment centred on that point and links the map's touch state to
 * the surrounding scroll view. onResume asks the view model for the location's info. updateInfo
 * then fills the text fields, registers another map initialized listener that draws an occupancy
 * marker, and computes the distance from the device's last known location. The latLng, view model
 * and map fragment are lazy, so each is created on first use from onCreate or later.
 */
package nl.selvoto.travelguide.info

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.model.LatLng

import nl.selvoto.travelguide.R
import nl.selvoto.travelguide.TravelguideApplication
import nl.selvoto.travelguide.data.TravelguideConfig
import nl.selvoto.travelguide.model.newapi.ParkAndRideInfo
import nl.selvoto.travelguide.ui.fragment.MapImplementation
import nl.selvoto.travelguide.view.TouchTrackableFrameLayout

class ParkAndRideActivity: AppCompatActivity() {
    /**
     * The cast fails if the launcher did not put a LatLng under EXTRA_LAT_LONG.
     */
    val latLng: LatLng by lazy { return@lazy intent.getParcelableExtra(EXTRA_LAT_LONG) as LatLng }

    val viewModel: ParkAndRideViewModel by lazy {
        return@lazy ViewModelProviders.of(this).get(ParkAndRideViewModel::class.java)
    }

    val mapFragment: MapImplementation by lazy {
        // Built once, on first access, with the coordinates from the intent.
        return@lazy TravelguideConfig.getInstance().newMapImplementation(true, false, latLng.latitude, latLng.longitude)
    }

    /**
     * Renders the map_ov_spot layout off-screen into a bitmap. A count of zero or less hides the
     * number label, so nbSpots 0 shows only the icon and 12 shows "12". Measuring with UNSPECIFIED
     * lets the view take its natural size, and the layout call must follow before the drawing
     * cache can be built.
     */
    fun createMarkerBitmap(@DrawableRes iconResId: Int, nbSpots: Int): Bitmap {
        val markerView = LayoutInflater.from(applicationContext).inflate(R.layout.map_ov_spot, null, false)

        val numberView = markerView.findViewById<TextView>(R.id.txtvNumber)
        if (nbSpots <= 0) {
            numberView.visibility = View.GONE
        } else {
            numberView.text = nbSpots.toString()
        }

        val iconView = markerView.findViewById<ImageView>(R.id.imgIcon)
        iconView.setImageDrawable(resources.getDrawable(iconResId))

        markerView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        markerView.layout(0, 0, markerView.measuredWidth, markerView.measuredHeight)
        markerView.isDrawingCacheEnabled = true
        markerView.buildDrawingCache()

        return markerView.drawingCache
    }

    fun updateInfo(info: ParkAndRideInfo) {
        findViewById<TextView>(R.id.openingsHours).text = info.openingHours
        findViewById<TextView>(R.id.tariff).text = info.fares
        // A null real-time count shows "?" instead of a number.
        findViewById<TextView>(R.id.availablePlaces).text = info.rtPlaces?.toString() ?: "?"
        findViewById<TextView>(R.id.places).text = info.places.toString()
        findViewById<TextView>(R.id.description).text = info.name
        findViewById<TextView>(R.id.availableEvPlaces).text = info.evPlaces?.toString() ?: "?"

        title = info.name

        // The occupancy marker is drawn only when the info carries a location. A null rtPlaces is
        // passed as 0, which hides the number on the marker.
        info.location?.let { location ->
            mapFragment.setOnInitializedListener(object: MapImplementation.OnInitializedListener {
                override fun onInitialized() {
                    val markerBitmap = createMarkerBitmap(R.drawable.ic_park_and_ride_oval, info.rtPlaces ?: 0)
                    mapFragment.addMarker(location, markerBitmap, null, 1.4f, 0.4f, true)
                }
            })
        }

        //calculate the distance
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                (application as TravelguideApplication).googleApiClient.isConnected) {
            // Runs only when fine-location permission is granted and the application's Google API
            // client is connected; otherwise the distance field is not touched.
            val lastLocation = LocationServices.FusedLocationApi.getLastLocation((application as TravelguideApplication).googleApiClient)
            // The distance is measured to the intent's latLng, not to info.location.
            val targetLocation = Location(LocationManager.GPS_PROVIDER)
            targetLocation.latitude = latLng.latitude
            targetLocation.longitude = latLng.longitude

            if (lastLocation != null) {
                // In kilometres, e.g. 850 m gives 0.85 and 2400 m gives 2.4.
                val distanceKm = lastLocation.distanceTo(targetLocation) / 1000f

                // Below 1 km the text shows whole metres; otherwise it shows kilometres truncated
                // to an integer. For example, 0.85 gives "850 m" and 2.4 gives "2 km".
                findViewById<TextView>(R.id.distance).text =
                if (distanceKm < 1) {
                    String.format("%d m", (distanceKm * 1000).toInt())
                } else {
                    String.format("%d km", distanceKm.toInt())
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_park_and_ride)

        // When the map reports touch as enabled, the scroll view is told not to intercept touches,
        // so map gestures are not taken as scrolls.
        mapFragment.setOnTouchChangedListener(object: TouchTrackableFrameLayout.OnTouchChangedListener {
            override fun onTouchChanged(touchEnabled: Boolean) {
                findViewById<ScrollView>(R.id.scrollLayout).requestDisallowInterceptTouchEvent(touchEnabled)
            }
        })

        mapFragment.setOnInitializedListener(object: MapImplementation.OnInitializedListener {
            override fun onInitialized() {
                // The stop marker is anchored at its bottom centre on latLng, and the camera is
                // then moved to zoom 14.
                val marker = mapFragment.addMarker(latLng, R.drawable.ic_marker_stop_theme, null, 0.5f, 1.0f, true)
                marker?.showInfoWindow()

                mapFragment.moveCamera(latLng, 14f)
            }
        })

        // commitNow attaches the fragment synchronously, before onCreate returns.
        supportFragmentManager.beginTransaction().add(R.id.mapContainer, mapFragment as Fragment).commitNow()

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, so the info is fetched again each time the activity comes back to
        // the foreground. A null result leaves the views unchanged.
        viewModel.getParkInfoFor(latLng) {
            it?.let { updateInfo(it) }
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return super.onSupportNavigateUp()
    }

    companion object {
        const val EXTRA_LAT_LONG = "extra_lat_long"
    }
}
