/*
 * Shows one transit stop, passed in the launching Intent, as a departure list with a map, nearby
 * shared bikes and optional park-and-ride info. setupView builds the layout, starts the bike and
 * park-and-ride lookups, feeds the stop to stopDetailsViewModel and adds the map fragment. Once
 * the map reports it is initialized, setupObservers connects stops, vehicle positions, polylines
 * and GeoJSON to the list and the map. While the screen is started, a timer refreshes
 * stopDetailsViewModel every 10 seconds, and swipe-to-refresh does the same. The options menu
 * toggles saving the stop and line notifications, showing a login prompt when the view model
 * refuses.
 */
package nl.selvoto.travelguide.stop

import android.content.Intent
import android.location.Location
import android.net.Uri
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.material.snackbar.Snackbar
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import nl.selvoto.travelguide.R
import nl.selvoto.travelguide.bike.BikeLocationActivity
import nl.selvoto.travelguide.data.TravelguideConfig
import nl.selvoto.travelguide.departures.DepartureTimesViewModel
import nl.selvoto.travelguide.departures.StopModel
import nl.selvoto.travelguide.departures.constructBikesMopedsWatertaxiAroundText
import nl.selvoto.travelguide.info.ParkAndRideActivity
import nl.selvoto.travelguide.info.ParkAndRideViewModel
import nl.selvoto.travelguide.tripdetails.TripDetailsActivity
import nl.selvoto.travelguide.ui.activity.BaseStopRouteDetailsActivity
import nl.selvoto.travelguide.ui.fragment.MapImplementation
import nl.selvoto.travelguide.view.TouchTrackableFrameLayout

class StopDetailsActivity : BaseStopRouteDetailsActivity() {

    companion object {
        /**
         * Intent extra key for the Serializable StopModel; item casts it without a null check, so
         * starting this screen without it throws on first access.
         */
        const val EXTRA_ITEM = "item"
    }

    val parkAndRideViewModel: ParkAndRideViewModel by lazy { ViewModelProviders.of(this).get(ParkAndRideViewModel::class.java) }
    val departureTimesViewModel: DepartureTimesViewModel by lazy { ViewModelProviders.of(this).get(DepartureTimesViewModel::class.java) }
    val item: StopModel by lazy { this.intent.getSerializableExtra(EXTRA_ITEM) as StopModel }
    val vehiclePositionDecorator = TravelguideConfig.getInstance().vehiclePositionDecorator
    /**
     * Each missing coordinate falls back to 0.0, so a stop with no location centers the map, bike
     * lookup and park-and-ride lookup on LatLng(0.0, 0.0).
     */
    val latLng: LatLng by lazy {
        LatLng(item.location?.latitude ?: 0.0, item.location?.longitude ?: 0.0)
    }
    /**
     * Created once on first use and later added as a Fragment in setupView, so every call site
     * shares this same instance.
     */
    val mapFragment by lazy {
        TravelguideConfig.getInstance().newMapImplementation(
            true, false,
            latLng.latitude, latLng.longitude
        )
    }

    /**
     * Row clicks are forwarded to stopDetailsViewModel.onStopSelected; the adapter is only
     * attached to the RecyclerView in setupObservers.
     */
    val adapter: StopDetailsAdapter by lazy {
        StopDetailsAdapter {
            stopDetailsViewModel.onStopSelected(it)
        }
    }
    /**
     * Created in onStart and disposed in onStop, so the timer only runs while the screen is
     * started.
     */
    private var refreshSubscription: Disposable? = null

    /**
     * Kept so updateStopMarker can remove the previous marker before adding a new one, which
     * avoids stacking duplicates.
     */
    private var stopMarker: Marker? = null
    /**
     * Null until the first stops list arrives; until then the marker has no line-name text.
     */
    private var lineNames: List<String>? = null

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.stop_details, menu)
        val checkedHeart = menu.findItem(R.id.mnStar)
        val notification = menu.findItem(R.id.notifications)
        // The notifications item is shown only for route details, and its checked state follows
        // favoriteLines on every change.
        notification.isVisible = stopDetailsViewModel.areRouteDetails()
        checkedHeart.isChecked = stopDetailsViewModel.isSavedStop(item)
        // updateSaveIcon also writes: a checked heart calls addToSavedStops and an unchecked one
        // calls removeFromSavedStops, so building the menu reapplies the stored state.
        updateSaveIcon(checkedHeart)
        stopDetailsViewModel.favoriteLines.observe(this, Observer {
            notification.isChecked = stopDetailsViewModel.hasNotificationsEnabled()
            updateNotificationIcon(notification)
        })
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
            R.id.mnStar -> {
                // The check state is flipped first, because updateSaveIcon reads it to decide
                // whether to save or remove, and it may reset it if saving fails.
                item.isChecked = !item.isChecked
                updateSaveIcon(item)
            }
            R.id.notifications -> {
                item.isChecked = !item.isChecked
                updateNotificationIcon(item)
                // The return value reports whether the request could be made at all, while the
                // callback reports its outcome. A false outcome shows a connection error, posted
                // through runOnUiThread so the Snackbar is created on the main thread.
                val success = stopDetailsViewModel.subscribeForNotifications(this.item, item.isChecked) {
                    if (!it) {
                        runOnUiThread {
                            Snackbar.make(findViewById<ConstraintLayout>(R.id.constraintLayout), getString(R.string.connection_error), Snackbar.LENGTH_LONG).show()
                        }
                    }
                }
                // If the request could not be made, the toggle is undone and the user is asked to
                // log in.
                if (!success) {
                    item.isChecked = false
                    updateNotificationIcon(item)
                    showLoginPrompt()
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onStart() {
        // Refresh the departures every 10 seconds while the screen is visible
        refreshSubscription = Observable.interval(0, 10, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    stopDetailsViewModel.refresh(this)
                }
        super.onStart()
    }

    override fun onStop() {
        refreshSubscription?.dispose()
        super.onStop()
    }

    fun updateNotificationIcon(item: MenuItem) {
        item.icon = ContextCompat.getDrawable(this, if (item.isChecked) R.drawable.ic_menu_notification else R.drawable.ic_menu_notification_off)
    }

    /**
     * Sets the icon and saves or removes the stop as a side effect. Example: checked while
     * addToSavedStops returns false leaves the item unchecked, shows the login prompt and keeps
     * the empty heart.
     */
    fun updateSaveIcon(item: MenuItem) {
        item.icon = AppCompatResources.getDrawable(this, if (item.isChecked) {
            if (stopDetailsViewModel.addToSavedStops(this.item)) R.drawable.heart_full else {
                item.isChecked = false
                showLoginPrompt()
                R.drawable.ic_heart_add
            }
        } else {
            stopDetailsViewModel.removeFromSavedStops(this.item)
            R.drawable.ic_heart_add
        })
    }

    override fun setupView() {
        super.setupView()
        // The layout must be set before any findViewById below and before the map fragment is
        // added into mapContainer.
        setContentView(R.layout.activity_stop_detail)

        findViewById<LinearLayout>(R.id.swap_layout).visibility = View.GONE

        // The "manual" provider string only labels this Location, which is built from latLng for
        // the bike lookup.
        val loc = Location("manual")
        loc.latitude = latLng.latitude
        loc.longitude = latLng.longitude
        // A null result leaves bikeLayout with its layout-defined visibility; otherwise the UI is
        // updated through runOnUiThread.
        departureTimesViewModel.getNearbyBikes(loc) { bikeInfo ->
            if (bikeInfo == null) {
                return@getNearbyBikes
            }
            runOnUiThread {
                findViewById<View>(R.id.bikeLayout).visibility = View.VISIBLE

                // Inside run, findViewById searches only within bikeLayout, and a click opens
                // BikeLocationActivity for this stop's position.
                findViewById<View>(R.id.bikeLayout).run {
                    findViewById<TextView>(R.id.bikeText).text = constructBikesMopedsWatertaxiAroundText(context, bikeInfo)
                    findViewById<TextView>(R.id.bikeDistance).text = bikeInfo.distance
                    findViewById<ImageView>(R.id.bikeIcon).setImageResource(bikeInfo.icon)
                    setOnClickListener {
                        startActivity(Intent(this@StopDetailsActivity, BikeLocationActivity::class.java)
                                .putExtra(BikeLocationActivity.EXTRA_LAT_LNG, latLng))
                    }
                }
            }
        }

        findViewById<Button>(R.id.webTicketButton).setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.web_ticket_app_reference))))
        }

        // Park-and-ride lookup only runs when the config enables it; a non-null result reveals
        // infoLayout and the button.
        if(TravelguideConfig.getInstance().hasOVBikeAndPR()) {
            parkAndRideViewModel.getParkInfoFor(latLng) { info ->
                if (info != null) {
                    findViewById<LinearLayout>(R.id.infoLayout).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.parkAndRideButton).run {
                        visibility = View.VISIBLE
                        setOnClickListener {
                            startActivity(
                                Intent(this@StopDetailsActivity, ParkAndRideActivity::class.java)
                                    .putExtra(ParkAndRideActivity.EXTRA_LAT_LONG, latLng)
                            )
                        }
                    }
                }
            }
        }

        // The stop must be set before observing, so that routes and alerts refer to this item;
        // item.lineSelected is passed on to setupAlerts.
        stopDetailsViewModel.set(item)
        stopDetailsViewModel.routes.observe(this, Observer {
            if (it != null) {
                setupAlerts(it, true, item.lineSelected)
            }
        })

        mapFragment.run {
            // While the map is touched, the scroll view is told not to intercept, so drags pan the
            // map instead of scrolling the page.
            setOnTouchChangedListener(object : TouchTrackableFrameLayout.OnTouchChangedListener {
                override fun onTouchChanged(touched: Boolean) {
                    findViewById<NestedScrollView>(R.id.scrollLayout).requestDisallowInterceptTouchEvent(touched)
                }
            })
            // Camera, marker and all map and list observers wait for the map, because drawing
            // needs an initialized map.
            setOnInitializedListener(MapImplementation.OnInitializedListener {
                mapFragment.moveCamera(latLng, 14f)
                updateStopMarker()
                setupObservers(mapFragment)
            })
        }

        title = item.name
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_ab_up_compat)
        }

        // The error dialog shows only the parts that are present, and pressing OK closes the
        // screen when finishScreen is set.
        stopDetailsViewModel.onError.observe(this, Observer {
            if (it != null) {
                val alertBuilder = AlertDialog.Builder(this)
                it.title?.also { title -> alertBuilder.setTitle(title) }
                it.message?.also { msg -> alertBuilder.setMessage(msg) }
                alertBuilder.setPositiveButton(R.string.ok) { dialog, _ ->
                    if (it.finishScreen)
                        finish()
                }.show()
            }
        })

        // commitNow adds the fragment synchronously, so it exists before setupView returns.
        supportFragmentManager.beginTransaction()
            .add(R.id.mapContainer, mapFragment as Fragment)
            .commitNow()

        findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(this@StopDetailsActivity)
        }
    }

    /**
     * Called once from the map's initialized listener, with mapImplementation being mapFragment.
     */
    fun setupObservers(mapImplementation: MapImplementation) {
        // Only draw the vehicles of trips that are shown in the list
        stopDetailsViewModel.vehiclePositions.observe(this, Observer {
            // Only positions whose realtimeTripId matches a trip currently in the adapter are
            // drawn. Example: the list shows trips A and B and positions arrive for A and C, so
            // only A is drawn. A null list draws nothing.
            vehiclePositionDecorator.drawVehiclePositions(this, mapImplementation, ArrayList(it.orEmpty().filter {
                this.adapter.items.any { item ->
                    item.stopDetailsModel?.realtimeTripId == it.realtimeTripId
                }
            }))
        })

        stopDetailsViewModel.polyLines.observe(this, Observer {
            if (it != null) {
                // The pair's first part is the polylines, and its second part is passed through as
                // the last drawPolylines argument.
                mapImplementation.drawPolylines(ArrayList(it.first), true, it.second)
            }
        })

        stopDetailsViewModel.geoJsonLayer.observe(this, Observer {
            if (it != null) {
                mapImplementation.addGeoJsonLayer(it.first, it.second)
            }
        })

        findViewById<RecyclerView>(R.id.recyclerView).apply {
            adapter = this@StopDetailsActivity.adapter
        }

        stopDetailsViewModel.stops.observe(this, Observer { list ->
            if (list != null) {
                // Distinct non-null short names sorted by length, then alphabetically. Example:
                // "10","2","N1","2" becomes "2","10","N1".
                lineNames = list.map { it.route?.routeShortName }.distinct().filterNotNull()
                    .sortedWith(compareBy<String> { it.length }.thenBy { it })
                // The marker is redrawn so its text lists the new lines, and the refresh spinner
                // stops once fresh data is shown.
                updateStopMarker()
                adapter.updateItems(list, item.routeName, item.stopId)
                findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
            }
        })

        stopDetailsViewModel.showLineDetails.observe(this, Observer {
            if (it != null) {
                // For route details, the selected trip opens TripDetailsActivity. Otherwise a new
                // stop screen is opened for that stop and line, carrying lineSelected.
                if (stopDetailsViewModel.areRouteDetails()) {
                    startActivity(Intent(this, TripDetailsActivity::class.java)
                        .putExtra(TripDetailsActivity.EXTRA_ITEM, it))
                } else {
                    val newItem = StopModel(
                        it.id, it.name, it.location, null, emptyList(), emptyList(), it.routeId,
                        it.direction, it.occupancy, it.realtimeTripId,
                        it.headSign, it.route, it.route?.linePlanningNumber,
                        it.route?.dataownerCode, lineSelected = it.lineSelected
                    )
                    startActivity(Intent(this, StopDetailsActivity::class.java)
                            .putExtra("override_screen_name", "Halte-lijn detail scherm")
                            .putExtra(EXTRA_ITEM, newItem))
                }
            }
        })

        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener {
            // Uses the same refresh as the timer; the spinner is cleared when the next stops list
            // arrives.
            stopDetailsViewModel.refresh(this)
        }
    }

    fun showLoginPrompt() {
        // With anonymous login the prompt is skipped entirely. Otherwise it can only be closed
        // with its buttons, and the positive button opens the profile activity from the config.
        if(!TravelguideConfig.getInstance().hasAnonymousLogin()) {
            AlertDialog.Builder(this)
                .setTitle(R.string.login_needed_title)
                .setMessage(R.string.login_needed_message)
                .setCancelable(false)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.login_now) { _, _ -> startActivity(Intent(this, TravelguideConfig.getInstance().getProfileActivityClass())) }
                .show()
        }
    }

    /**
     * Replaces the stop marker at latLng and opens its info window. The line names are joined into
     * text such as "2, 10, N1", or null before any stops arrive.
     */
    fun updateStopMarker() {
        stopMarker?.remove()
        stopMarker = mapFragment.addMarker(
            latLng, R.drawable.ic_marker_stop_theme,
            item.name, 0.5f, 1.0f,
                true, lineNames?.joinToString(", ")
        )
        stopMarker?.showInfoWindow()
    }

    /**
     * Empty because loading is driven by setupView, the refresh timer and the LiveData observers.
     */
    override fun setupData() {}

    override fun updateView() {}
}
