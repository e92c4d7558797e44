/*
 * Shows one transit trip as a list of stops plus a map with the line shape, stop markers and live
 * vehicle positions. setupView connects observers to TripDetailsViewModel's LiveData, and each map
 * drawing step goes through whenMapReady. That helper queues the step until the map fragment
 * reports it is initialized. The fragment itself is added only after the scroll view has a
 * measured height. While the screen is started, a poll calls refresh every 10 seconds with the
 * current direction, and the swap control flips that direction between "0" and "1".
 */
package nl.selvoto.travelguide.tripdetails

import android.content.Intent
import android.os.Build
import android.os.Handler
import android.text.Html
import android.view.MenuItem
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

import kotlin.math.max
import kotlin.math.min

import me.moop.kit.view.CustomFontTextView

import nl.selvoto.travelguide.R
import nl.selvoto.travelguide.data.TravelguideConfig
import nl.selvoto.travelguide.departures.StopModel
import nl.selvoto.travelguide.extensions.toPx
import nl.selvoto.travelguide.model.Stop
import nl.selvoto.travelguide.stop.StopDetailsActivity
import nl.selvoto.travelguide.stop.StopDetailsModel
import nl.selvoto.travelguide.stop.VehiclePosition
import nl.selvoto.travelguide.ui.activity.BaseStopRouteDetailsActivity
import nl.selvoto.travelguide.ui.fragment.MapImplementation
import nl.selvoto.travelguide.util.MapUtils
import nl.selvoto.travelguide.util.TripModeUtils

class TripDetailsActivity : BaseStopRouteDetailsActivity() {
    companion object {
        const val EXTRA_ITEM = "item"
    }

    /**
     * Read lazily from the launching intent, first in setupView; the cast throws if the extra is
     * missing or of another type.
     */
    private val item: StopDetailsModel by lazy {
        this@TripDetailsActivity.intent.getSerializableExtra(EXTRA_ITEM) as StopDetailsModel
    }

    private val viewModel: TripDetailsViewModel by lazy {
        ViewModelProviders.of(this).get(TripDetailsViewModel::class.java)
    }

    private var mapFragment: MapImplementation = TravelguideConfig.getInstance().newMapImplementation(true, false, 0.0, 0.0)

    private val vehiclePositionDecorator = TravelguideConfig.getInstance().vehiclePositionDecorator

    /**
     * Map steps requested before the fragment is attached wait here; setupMap's initialized
     * listener runs them in the order they were added.
     */
    private val pendingMapActions = ArrayList<() -> Unit>()
    private fun whenMapReady(action: () -> Unit) {
        if (mapFragment.isAttached) {
            action()
        } else {
            pendingMapActions.add(action)
        }
    }

    /**
     * Set once the user touches the map and reset only on a direction swap; while true, the
     * polyline and GeoJSON observers stop moving the camera.
     */
    private var userPanning = false

    /**
     * Throttle flag: the first camera move schedules one redraw 500 ms later, and further moves
     * are ignored until that redraw runs.
     */
    private var cameraMoveHandled = false

    private var stops: List<Stop> = emptyList()

    private var vehiclePositions: List<VehiclePosition> = emptyList()

    private var markers: List<Marker> = emptyList()

    /**
     * Fits the bounds with 48 as padding, then redraws the stops, handing over the current markers
     * and keeping the list drawStops returns.
     */
    private fun  fitCamera(latLngBounds: LatLngBounds) {
        mapFragment.moveCamera(latLngBounds, 48)
        markers = MapUtils.drawStops(resources, mapFragment, stops, true, markers)
    }

    /**
     * The home (up) button closes the screen, then the normal handling still runs.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    private var pollSubscription: Disposable? = null

    override fun onStart() {
        // The initial delay of 0 refreshes at once, then every 10 seconds; results are handled on
        // the main thread because refresh drives the UI.
        pollSubscription = Observable.interval(0, 10, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                viewModel.refresh(direction)
            }
        super.onStart()
    }

    override fun onStop() {
        // Disposing here limits polling to the time the screen is started; onStart creates a new
        // subscription each time.
        pollSubscription?.dispose()
        super.onStop()
    }

    override fun updateView() {
    }

    override fun setupData() {
    }

    /**
     * Opens stop details for a tapped row; a null stopId becomes an empty string and routeId is
     * fixed at -1. The adapter gets this handler only when the item has no operationDate.
     */
    private fun onTripItemClicked(trip: TripModel?) {
        trip?.let {
            val stop = StopModel(
                stopId = it.stopId ?: "",
                name = it.name,
                location = it.location,
                distance = null,
                direction = null,
                occupancy = it.occupancy,
                headSign = it.name,
                routeId = -1,
            )

            val stopActivityIntent = Intent(this, StopDetailsActivity::class.java)
            stopActivityIntent.putExtra(StopDetailsActivity.EXTRA_ITEM, stop)
            startActivity(stopActivityIntent)
        }
    }

    /**
     * Either "0" or "1"; set from the item in setupView and flipped by the swap control.
     */
    private var direction = "0"
    private fun setupMap() {
        val mapContainer = findViewById<FrameLayout>(R.id.mapContainer)
        // The map stays invisible until showMapFragment fades it in after a shape or GeoJSON layer
        // is drawn.
        mapContainer.alpha = 0.0f
        mapFragment.setOnInitializedListener {
            pendingMapActions.forEach { it.invoke() }
        }
        // While a finger is on the map, the scroll view is told not to intercept touches so the
        // map gets the gestures.
        mapFragment.setOnTouchChangedListener { isPressed ->
            findViewById<NestedScrollView>(R.id.scrollLayout).requestDisallowInterceptTouchEvent(isPressed)
            if (isPressed) {
                userPanning = true
            }
        }
        mapFragment.setOnCameraMoveListener {
            if (!cameraMoveHandled) {
                cameraMoveHandled = true
                // Redraws with the current zoom level so vehicle markers and stops match the new
                // camera.
                Handler().postDelayed({
                    cameraMoveHandled = false;
                    whenMapReady({
                        vehiclePositionDecorator.drawVehiclePositions(this, mapFragment, vehiclePositions, mapFragment.getZoomLevel())
                        markers = MapUtils.drawStops(resources, mapFragment, stops, true, markers)
                    })
                }, 500)
            }
        }
        whenMapReady {
            hideZoomControls(mapFragment)
        }
        val imm = this.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(this.currentFocus?.getWindowToken(), 0)
        val scrollView = findViewById<NestedScrollView>(R.id.scrollLayout)
        // Runs on each layout pass until the scroll view has a height, then sizes the map and adds
        // the fragment once.
        scrollView.viewTreeObserver.addOnGlobalLayoutListener( object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val topPane = findViewById<NestedScrollView>(R.id.scrollLayout)
                if (topPane.height == 0) {
                    // wait until the UI has been drawn.
                    return
                }
                val mapContainer = findViewById<FrameLayout>(R.id.mapContainer)
                // Integer division first: a pane 1000 px high gives (1000 / 3) * 2 = 333 * 2 = 666
                // px.
                mapContainer.layoutParams.height =  (topPane.height / 3) * 2


                // The listener is removed before the fragment is added, so the commit below
                // happens only once; older API levels use the older method name.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    topPane.viewTreeObserver.removeOnGlobalLayoutListener(this)
                } else {
                    topPane.viewTreeObserver.removeGlobalOnLayoutListener(this)
                }

                // commitNow attaches the fragment synchronously, which starts the initialization
                // that flushes pendingMapActions.
                supportFragmentManager.beginTransaction()
                    .add(R.id.mapContainer, mapFragment as Fragment)
                    .commitNow()
            }
        })
    }

    /**
     * Re-posts itself to the layout's message queue until the constraint layout has a measured
     * height, then turns the map's zoom controls off.
     */
    private fun  hideZoomControls(mapImplementation: MapImplementation) {
        val topPane = findViewById<ConstraintLayout>(R.id.constraintLayout)
        if (topPane.measuredHeight == 0) {
            findViewById<ConstraintLayout>(R.id.constraintLayout).post { hideZoomControls(mapImplementation) }
            return
        }
        mapImplementation.setZoomControlsEnabled(false)
    }

    private fun showMapFragment() {
        val mapContainer = findViewById<FrameLayout>(R.id.mapContainer)
        // Only fades in from fully transparent, so repeated calls don't restart the 100 ms
        // animation.
        if (mapContainer.alpha == 0.0f) {
            findViewById<FrameLayout>(R.id.mapContainer).animate()
                .alpha(1.0f)
                .setDuration(100)
        }
    }

    override fun setupView() {
        super.setupView()
        setContentView(R.layout.activity_stop_detail)

        // Must run before any getter below is observed, since the view model builds its data from
        // this item.
        viewModel.setItem(item)

        // Only markers tagged with a Stop open stop details; other markers are ignored.
        mapFragment.setOnMapPopupClickListener { marker ->
            if (marker.tag != null) {
                val stop = marker.tag as Stop
                val stopModel = StopModel(
                    stopId = stop.stopId ?: "",
                    name = stop.name,
                    location = stop.location(),
                    distance = null,
                    direction = null,
                    occupancy = null,
                    headSign = stop.name,
                    routeId = -1,
                )

                val stopActivityIntent = Intent(this, StopDetailsActivity::class.java)
                stopActivityIntent.putExtra(StopDetailsActivity.EXTRA_ITEM, stopModel)
                startActivity(stopActivityIntent)
            }
        }

        direction = item.direction ?: "0"

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_ab_up_compat)

        // Null when the item has no route or route type; orEmpty plus trim then leave the title
        // without a leading space.
        val typeName = item.route?.routeType?.toInt()?.let { getString(TripModeUtils.getModeNameResource(it)) }

        title = "${typeName.orEmpty()} ${if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            Html.fromHtml(viewModel.getScreenTitle(), Html.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml(viewModel.getScreenTitle())
        }}".trim()

        val swapLayout = findViewById<LinearLayout>(R.id.swap_layout)
        swapLayout.visibility = if (viewModel.swappable()) View.VISIBLE else View.GONE

        // Ignored when there is no opposite direction; otherwise the map is cleared and
        // userPanning reset so the new direction's shape is fitted again.
        findViewById<LinearLayout>(R.id.swap_layout).setOnClickListener {
            if (!viewModel.hasOppositeDirection) {
                return@setOnClickListener
            }
            mapFragment.clear()
            userPanning = false
            direction = if (direction == "0") { "1" } else { "0" }
            viewModel.refresh(direction)
        }

        setupMap()

        // A canceled trip shows the alert with a warning icon and 16 dp of padding.
        if (item.tripIsCanceled()) {
            val alertView = findViewById<CustomFontTextView>(R.id.canceledAlert)
            alertView.setCompoundDrawablesWithIntrinsicBounds(
                AppCompatResources.getDrawable(this, R.drawable.ic_warning_round),
                null,
                null,
                null
            )
            alertView.compoundDrawablePadding = 16.toPx
            alertView.visibility = View.VISIBLE
        }

        viewModel.getLocation().observe(this, Observer { latLng ->
            latLng?.let {
                whenMapReady {
                    // addMarker may return null; when it does not, the marker's info window is
                    // opened.
                    val marker = mapFragment.addMarker(it, R.drawable.ic_marker_stop_theme, null, 0.5f, 1.0f, true)
                    marker?.showInfoWindow()
                }
            }
        })

        // Observed with the direction known at setup; each non-null list rebuilds the stops,
        // alerts and adapter and ends the pull-to-refresh spinner.
        viewModel.getLineDetails(direction).observe(this, Observer {
            findViewById<TextView>(R.id.destination).text = getString(R.string.direction_to, viewModel.headSign)

            findViewById<ImageView>(R.id.swapIcon).visibility = if (viewModel.hasOppositeDirection) { View.VISIBLE } else { View.GONE }
            if (it != null) {
                val stops = it.map { trip -> Stop(trip.location.latitude, trip.location.longitude).apply {
                    mStopId = trip.stopId
                    name = trip.name
                }}
                // Kept so that camera-move redraws and fitCamera can draw the stops again later.
                this.stops = stops

                setupAlerts(it.map { trip -> trip.route }, false, false)
                whenMapReady {
                    markers = MapUtils.drawStops(resources, mapFragment, stops, true, markers)
                }

                findViewById<RecyclerView>(R.id.recyclerView).adapter = TripDetailsAdapter(it, if (item.operationDate == null) this::onTripItemClicked else null)

                // indexOfFirst gives -1 when no row is highlighted, and then the list is not
                // scrolled.
                val selectedStopIndex = it.indexOfFirst { it.highlight }
                if (selectedStopIndex >= 0) {
                    whenMapReady {
                        findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(selectedStopIndex)
                    }
                }

                findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
            }
        })

        viewModel.getShapeIds().observe(this, Observer {
            if (it != null) {
                // One polyline observer for the screen; later shape ids only load new lines into it.
                viewModel.getPolyLines(it).takeUnless { lines -> lines.hasObservers() }?.observe(this, Observer {
                    if (it != null) {
                        whenMapReady {
                            // An empty shape list draws nothing and leaves the map hidden and the
                            // camera where it is.
                            if (it.size == 0) {
                                return@whenMapReady
                            }
                            mapFragment.drawPolylines(it, true, viewModel.getLineColor(this))
                            if (!userPanning) {
                                zoomToPolylines(it)
                            }
                            showMapFragment()
                        }
                    }
                })
            }
        })

        viewModel.geoJsonLayer.observe(this, Observer { geoJsonList ->
            geoJsonList?.let {
                whenMapReady {
                    // The returned bounds may be null; the camera is fitted and the map shown only
                    // when there are bounds and the user has not panned.
                    val bounds = mapFragment.addGeoJsonLayer(ArrayList(geoJsonList), viewModel.getLineColor(this))
                    if (!userPanning && bounds != null) {
                        showMapFragment()
                        fitCamera(bounds)
                    }
                }
            }
        })

        viewModel.vehiclePositions.observe(this, Observer { vehiclePositions ->
            whenMapReady {
                // A null update keeps the previous list for camera-move redraws, but the null
                // value is still passed to the decorator here.
                vehiclePositions?.let {
                    this.vehiclePositions = it
                }
                vehiclePositionDecorator.drawVehiclePositions(this, mapFragment, vehiclePositions, mapFragment.getZoomLevel())
            }
        })

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_ab_up_compat)

        // Pull-to-refresh reloads the current direction; the spinner is cleared by the line
        // details observer.
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener {
            viewModel.refresh(direction)
        }

        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
    }

    /**
     * Builds a bounding box over every point of every polyline. For points (52.0, 4.0) and (52.5,
     * 4.5), north-east is (52.5, 4.5) and south-west is (52.0, 4.0). The first point seeds each
     * value through the elvis fallback.
     */
    private fun zoomToPolylines(polylines: ArrayList<List<LatLng>>) {
        var northEastLat: Double? = null
        var southWestLat: Double? = null
        var northEastLng: Double? = null
        var southWestLng: Double? = null

        var hasResult = false
        polylines.forEach {
            it.forEach{
                northEastLat = max(it.latitude, northEastLat ?: it.latitude)
                southWestLat = min(it.latitude, southWestLat ?: it.latitude)
                northEastLng = max(it.longitude, northEastLng ?: it.longitude)
                southWestLng = min(it.longitude, southWestLng ?: it.longitude)
                hasResult = true
            }
        }

        // hasResult is true only after at least one point set all four values, so the !! reads
        // follow from it; with no points the camera is not moved.
        if (hasResult) {
            val builder = LatLngBounds.Builder()
            builder.include(LatLng(northEastLat!!,northEastLng!!))
            builder.include(LatLng(southWestLat!!,southWestLng!!))
            val bounds = builder.build()
            fitCamera(bounds)
        }
    }
}
