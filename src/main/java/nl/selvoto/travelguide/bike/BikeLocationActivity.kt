/*
 * Shows a map of bike rental stations and free bikes around a coordinate passed in the intent,
 * plus optional from/to endpoint markers. When the camera stops, the map is either cleared (too
 * far out) or the view model is asked for locations in the visible region, and its LiveData then
 * redraws all markers using bitmaps cached per icon, colour and detail level. Tapping a marker
 * enlarges it and fills the bottom sheet with either an open-app or a download-app panel for its
 * operator. The selected marker is shared by the click handler, the redraw, the sheet callback and
 * onPause, which restore its normal size.
 */
package nl.selvoto.travelguide.bike

import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.LayerDrawable
import android.net.Uri
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.caverock.androidsvg.SVGImageView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.gson.Gson
import nl.selvoto.travelguide.R
import nl.selvoto.travelguide.data.TravelguideConfig
import nl.selvoto.travelguide.ui.activity.TravelguideBaseActivity
import nl.selvoto.travelguide.ui.fragment.MapImplementation
import nl.selvoto.travelguide.util.MapUtils
import org.json.JSONObject
import timber.log.Timber

class BikeLocationActivity : TravelguideBaseActivity() {
    /**
     * Created on first use, so the view model is only built once the activity exists.
     */
    private val viewModel by lazy {
        ViewModelProviders.of(this).get(BikeLocationViewModel::class.java)
    }
    /**
     * Markers currently drawn for the last LiveData update; kept so they can be removed when the
     * next update arrives.
     */
    private var markers: List<Marker> = listOf()
    private val config = TravelguideConfig.getInstance()
    /**
     * Lazy and using latLng!!, so the EXTRA_LAT_LNG extra is required: if it is missing, the first
     * access in setupView throws a NullPointerException.
     */
    private val mapFragment: MapImplementation by lazy {
        config.newMapImplementation(
            true,
            false,
            latLng!!.latitude,
            latLng!!.longitude
        )
    }

    /**
     * Maps the key from getIconKey to the rendered marker or dot bitmap; entries are never removed
     * in this class.
     */
    private val bitmapCache: MutableMap<String, Bitmap> = mutableMapOf()

    override fun setupData() {
    }

    private lateinit var sheetBehavior: BottomSheetBehavior<LinearLayout>

    /**
     * zoomLevel acts as a bound in getDetailLevel, not as a level to zoom to; MARKERS(100) is just
     * an upper limit.
     */
    enum class DetailLevel(val zoomLevel: Int) { MARKERS(100), DOTS(14), NONE(10) }

    /**
     * Optional route endpoints; either may be absent, in which case addEndpointMarkers skips it.
     */
    private val from by lazy {
        intent.getParcelableExtra<LatLng>(EXTRA_FROM)
    }

    private val to by lazy {
        intent.getParcelableExtra<LatLng>(EXTRA_TO)
    }


    /**
     * Draws the from/to pins, anchored at bottom centre and without a title; called after map init
     * and after every clear(), because clear() removes them too.
     */
    private fun addEndpointMarkers() {
        from?.let {
            mapFragment.addMarker(
                it,
                vectorToBitmap(this, R.drawable.ic_from_marker),
                "",
                0.5f,
                1f,
                false
            )
        }

        to?.let {
            mapFragment.addMarker(
                it,
                vectorToBitmap(this, R.drawable.ic_to_marker),
                "",
                0.5f,
                1f,
                false
            )
        }
    }

    /**
     * Renders a vector drawable at its intrinsic size into a new ARGB bitmap, since map markers
     * need bitmaps rather than drawables.
     */
    private fun vectorToBitmap(context: Context, vectorResId: Int): Bitmap {
        val vectorDrawable = ContextCompat.getDrawable(context, vectorResId)!!
        vectorDrawable.setBounds(
            0,
            0,
            vectorDrawable.intrinsicWidth,
            vectorDrawable.intrinsicHeight
        )
        val bitmap = Bitmap.createBitmap(
            vectorDrawable.intrinsicWidth,
            vectorDrawable.intrinsicHeight,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        vectorDrawable.draw(canvas)
        return bitmap
    }

    /**
     * The zoom is truncated to an int, then matched against the ranges in order. Zoom 14 to 100
     * gives MARKERS; 10 to 13 gives DOTS, because 14 is already taken by the first range; anything
     * else gives NONE. For example, zoom 12.7 becomes 12 and gives DOTS.
     */
    fun getDetailLevel(): DetailLevel {

        val zoom = mapFragment.zoomLevel.toInt()

        return when (zoom) {
            in DetailLevel.DOTS.zoomLevel..DetailLevel.MARKERS.zoomLevel -> DetailLevel.MARKERS
            in DetailLevel.NONE.zoomLevel..DetailLevel.DOTS.zoomLevel -> DetailLevel.DOTS
            else -> DetailLevel.NONE
        }
    }

    /**
     * The key includes the current detail level, so a marker icon and a dot for the same operator
     * colour are cached separately.
     */
    private fun getIconKey(rentalLocation: RentalLocation) =
        "${rentalLocation.icon}|${rentalLocation.operatorInfo.color}|${getDetailLevel().zoomLevel}"

    /**
     * Returns the cached bitmap for this icon, colour and zoom band, or builds one. The result
     * depends on the camera zoom at the time of the call, so a marker's appearance follows the
     * current detail level.
     */
    private fun getMarkerBitmap(
        rentalLocation: RentalLocation,
        context: Context
    ): Bitmap {
        val key = getIconKey(rentalLocation)

        return bitmapCache[key] ?: run {
            val detailLevel = getDetailLevel()
            if (detailLevel == DetailLevel.NONE) {
                // for none, just return a 1x1 bitmap so we don't have to write the if statement everywhere else
                Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
            } else {
                // Both the location icon and the dot resource must be LayerDrawables with a layer
                // whose id is tintable; otherwise the cast or the tint call fails.
                val layerDrawable = if (detailLevel == DetailLevel.MARKERS) {
                    ContextCompat.getDrawable(context, rentalLocation.icon) as LayerDrawable
                } else {
                    ContextCompat.getDrawable(context, R.drawable.dot) as LayerDrawable
                }

                val drawable =
                    (layerDrawable.findDrawableByLayerId(R.id.tintable))
                // Only the tintable layer takes the operator colour; the other layers keep their
                // own colours.
                DrawableCompat.setTint(
                    drawable,
                    rentalLocation.operatorInfo.color
                )

                bitmapCache[key] = MapUtils.drawableToBitmap(layerDrawable)
                bitmapCache[key]!!
            }

        }

    }

    /**
     * The marker currently shown enlarged. A redraw re-points it to the new marker at the same
     * position, so the selection survives a data refresh.
     */
    private var selectedMarker: Marker? = null

    override fun setupView() {
        setContentView(R.layout.activity_bike_location)

        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            title = getString(R.string.bike_map_title)
        }
        // The listener is set before the fragment is added, so the callback is in place when the
        // map reports it is ready.
        mapFragment.setOnInitializedListener(object : MapImplementation.OnInitializedListener {
            override fun onInitialized() {
                latLng?.let {

                    // Centres on the start coordinate at zoom 16, which is in the MARKERS band.
                    mapFragment.moveCamera(
                        LatLng(
                            it.latitude,
                            it.longitude
                        ),
                        16f
                    )

                }

                addEndpointMarkers()

            }
        })

        // commitNow attaches the fragment synchronously, so the listeners set below act on a
        // fragment that is already in place.
        supportFragmentManager.beginTransaction().add(R.id.mapContainer, mapFragment as Fragment)
            .commitNow()


        // At NONE the map is wiped, leaving only the endpoints and the zoom-in hint. Otherwise,
        // new locations are requested for the visible region, and the result arrives through
        // bikeLocationInfo.
        mapFragment.setOnCameraIdleListener(object : GoogleMap.OnCameraIdleListener {
            override fun onCameraIdle() {
                if (getDetailLevel() == DetailLevel.NONE) {
                    findViewById<TextView>(R.id.zoomInToSeeLocationsMessage).visibility =
                        View.VISIBLE
                    mapFragment.clear()
                    addEndpointMarkers()
                } else {
                    findViewById<TextView>(R.id.zoomInToSeeLocationsMessage).visibility =
                        View.GONE
                    viewModel.getLocations(mapFragment.visibleRegion)
                }
            }
        })

        // The sheet starts hidden; it is only expanded by showSheetFor.
        sheetBehavior = BottomSheetBehavior.from(findViewById<LinearLayout>(R.id.bikeLocationBottomSheet))
        sheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
        sheetBehavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // However the sheet gets hidden (swipe, back, or onPause), the enlarged marker
                // goes back to its normal size.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    deselectMarker()
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        })

        mapFragment.setOnMarkerClickListener(object : MapImplementation.OnMarkerClickListener {
            override fun onMarkerClicked(marker: Marker) {
                // Deselect comes first, so the previous marker shrinks back before the new one is
                // enlarged and stored.
                deselectMarker()
                selectMarker(marker)

                // Centres on the tapped marker without changing the zoom, so the detail level
                // stays the same.
                mapFragment.moveTo(marker.position, mapFragment.zoomLevel)

                val rentalLocation = marker.tag as RentalLocation

                showSheetFor(sheetBehavior, rentalLocation)
            }
        })

        // Each drop-off station area is turned into JSON text with Gson and then into a JSONObject
        // for the GeoJSON layer. Entries that fail are logged and left out, and the whole list is
        // null when the response has no data.
        viewModel.getBikeDropZones { bikeDropZones ->
            val gson = Gson()
            mapFragment.addGeoJsonLayer(
                bikeDropZones.data?.dropOffLocations?.map {
                    try {
                        JSONObject(
                            gson.toJson(it?.stationArea)
                        )
                    } catch (e: Throwable) {
                        Timber.e(e)
                        null
                    }
                }
                    ?.filterNotNull(),
                R.color.bus_line_color
            )
        }
        viewModel.bikeLocationInfo.observe(this, object : Observer<BikeLocationInfo> {
            // Draws station and bike markers for the new data, re-selecting any marker at the
            // previously selected position, and then swaps out the old marker set.
            override fun onChanged(stations: BikeLocationInfo) {

                val mutableList = mutableListOf<Marker>()

                stations.stationLocations.forEach { location ->
                    val iconBitmap = getMarkerBitmap(location, this@BikeLocationActivity)

                    // Stations are anchored at bottom centre, like a pin, and bikes below are
                    // anchored at their centre.
                    mapFragment.addMarker(
                        location.latLng,
                        iconBitmap,
                        location.name,
                        0.5f,
                        1f,
                        false
                    ).let {
                        it.tag = location
                        // The position is compared by equality, so the marker is only re-selected
                        // when the coordinate is exactly the same.
                        if (selectedMarker?.position == location.latLng) {
                            selectMarker(it)
                        }
                        mutableList.add(it)
                    }
                }

                stations.bikeLocations.forEach { location ->
                    val iconBitmap = getMarkerBitmap(location, this@BikeLocationActivity)
                    mapFragment.addMarker(
                        location.latLng,
                        iconBitmap,
                        location.name,
                        0.5f,
                        0.5f,
                        false
                    ).let {
                        it.tag = location
                        if (selectedMarker?.position == location.latLng) {
                            selectMarker(it)
                        }
                        mutableList.add(it)
                    }
                }
                // The old markers are removed only after the new ones are placed, so a location in
                // both sets is briefly drawn twice rather than missing.
                markers.forEach { it.remove() }
                markers = mutableList


            }
        }
        )
    }

    /**
     * The field is cleared before the icon is restored. The restored bitmap comes from
     * getMarkerBitmap at the current zoom, so it matches the present detail level even if the zoom
     * changed while the marker was selected.
     */
    private fun deselectMarker() {
        selectedMarker?.let {
            selectedMarker = null
            if (it.tag != null) {
                val model = it.tag as RentalLocation
                val originalBitmap = getMarkerBitmap(model, this)
                it.setIcon(BitmapDescriptorFactory.fromBitmap(originalBitmap))
            }
        }
    }

    /**
     * Enlarges the marker to 1.4 times its normal bitmap; for example, a 40x50 icon becomes 56x70.
     * The marker's tag must be a RentalLocation.
     */
    private fun selectMarker(newSelectedMarker: Marker) {
        selectedMarker = newSelectedMarker

        val model = newSelectedMarker.tag as RentalLocation
        val originalBitmap = getMarkerBitmap(model, this)
        newSelectedMarker.setIcon(
            BitmapDescriptorFactory.fromBitmap(
                Bitmap.createScaledBitmap(
                    originalBitmap,
                    (originalBitmap.width * 1.4).toInt(),
                    (originalBitmap.height * 1.4).toInt(),
                    true
                )

            )
        )
    }

    /**
     * Returns null for a null URI. Otherwise it asks the package manager for any activity that can
     * VIEW the URI, so a non-null result means something can open it, not necessarily the
     * operator's own app.
     */
    private fun resolveUri(uri: String?): ResolveInfo? {
        if (uri == null) {
            return null
        }
        return packageManager.resolveActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse(uri)
            ), 0
        )
    }

    /**
     * The view is hidden when no count is known; the capacity string is used only when a capacity
     * is also present.
     */
    private fun setNumberAvailableText(
        view: TextView,
        operatorInfo: OperatorInfo
    ) {
        view.visibility = if (operatorInfo.numberAvailable == null) View.GONE else View.VISIBLE

        operatorInfo.numberAvailable?.let {
            view.text = if (operatorInfo.capacity == null) {
                getString(R.string.numberAvailable, operatorInfo.numberAvailable)
            } else {
                getString(
                    R.string.numberAvailableAndCapacity,
                    operatorInfo.numberAvailable,
                    operatorInfo.capacity
                )
            }
        }
    }


    /**
     * Shown when no app for the operator can be opened. It is inflated with the sheet as parent,
     * for layout params, but without attaching; it is added as the last step.
     */
    private fun setupDownloadAppSheet(
        operatorInfo: OperatorInfo,
        rentalLocation: RentalLocation
    ) {
        val downloadAppSheet = layoutInflater.inflate(
            R.layout.bottom_sheet_download_app,
            findViewById(R.id.bikeLocationBottomSheet),
            false
        )

        // The app store link is preferred, with the web URI as a fallback; the button is hidden
        // only when both are null.
        val storeUri = operatorInfo.deeplink.storeUri ?: operatorInfo.deeplink.webUri

        // Water taxi operators reuse the two buttons: the first books online through moreInfoUrl,
        // and the second opens the dialer with a configured number.
        if (operatorInfo.isWatertaxi) {
            downloadAppSheet.findViewById<Button>(R.id.downloadTheAppButton).apply {
                setText(R.string.book_online)
                setOnClickListener {
                    val uri = Uri.parse(operatorInfo.moreInfoUrl)
                    logEvent("moreinfo", "url", uri.toString())
                    startActivity(Intent(Intent.ACTION_VIEW, uri))
                }
            }

            downloadAppSheet.findViewById<Button>(R.id.moreInfoButton).apply {
                setText(R.string.watertaxi_phone)
                setOnClickListener {
                    val uri = getString(R.string.watertaxi_phone_uri)
                    logEvent("call", "url", uri)
                    // ACTION_DIAL opens the dialer with the number filled in, without placing the
                    // call.
                    startActivity(Intent(Intent.ACTION_DIAL).apply {
                        data = Uri.parse(uri)
                    })
                }
            }
        } else {

            if (storeUri == null) {
                downloadAppSheet.findViewById<Button>(R.id.downloadTheAppButton).setVisibility(View.GONE)
            } else {
                downloadAppSheet.findViewById<Button>(R.id.downloadTheAppButton).setOnClickListener {
                    val uri = Uri.parse(storeUri)
                    logEvent("download", "url", uri.toString())
                    startActivity(Intent(Intent.ACTION_VIEW, uri))
                }
            }

            if (operatorInfo.moreInfoUrl == null) {
                downloadAppSheet.findViewById<Button>(R.id.moreInfoButton).setVisibility(View.GONE)
            } else {
                downloadAppSheet.findViewById<Button>(R.id.moreInfoButton).apply {
                    text = getString(R.string.moreInfoOnBikeOperator, operatorInfo.operatorName)
                    setOnClickListener {
                        val uri = Uri.parse(operatorInfo.moreInfoUrl)
                        logEvent("moreinfo", "url", uri.toString())
                        startActivity(Intent(Intent.ACTION_VIEW, uri))
                    }
                }
            }
        }

        // The operator icon is loaded through the view model and set on the view in the callback.
        viewModel.getOperatorIcon(downloadAppSheet.context, operatorInfo) { svg ->
            downloadAppSheet.findViewById<SVGImageView>(R.id.downloadTheAppIcon)
                .setSVG(svg)
        }

        downloadAppSheet.findViewById<TextView>(R.id.operatorName).let {
            it.text = operatorInfo.operatorName
            it.setTextColor(operatorInfo.textColor)
        }

        downloadAppSheet.findViewById<TextView>(R.id.rentalLocationName).let {
            it.visibility = if (rentalLocation.name != null) View.VISIBLE else View.GONE
            it.text = rentalLocation.name
            it.setTextColor(operatorInfo.textColor)
        }

        downloadAppSheet.findViewById<TextView>(R.id.downloadAppDescription).let {
            // The operator description is rendered as HTML.
            it.text = HtmlCompat.fromHtml(operatorInfo.description, HtmlCompat.FROM_HTML_MODE_LEGACY)
            it.setTextColor(operatorInfo.textColor)
        }

        downloadAppSheet.findViewById<Button>(R.id.downloadTheAppButton)
            .setBackgroundColor(operatorInfo.color)

        downloadAppSheet.findViewById<TextView>(R.id.downloadTheAppNumberAvailable).let {
            setNumberAvailableText(
                it,
                operatorInfo
            )
        }

        findViewById<LinearLayout>(R.id.bikeLocationBottomSheet).addView(downloadAppSheet)
    }

    /**
     * Shown when the operator's deeplink resolves or its app can be launched. isInstalled picks
     * the route: the deeplink when it resolves, otherwise the launch intent.
     */
    private fun setupOpenAppSheet(
        operatorInfo: OperatorInfo,
        isInstalled: Boolean,
        launchIntent: Intent?,
        deeplink: String?
    ) {
        val openAppSheet = layoutInflater.inflate(
            R.layout.bottom_sheet_open_app,
            findViewById(R.id.bikeLocationBottomSheet),
            false
        )

        openAppSheet.findViewById<Button>(R.id.openTheApp).apply {
            setOnClickListener {
                // The deeplink is logged as text, so a null deeplink appears as "null".
                logEvent("open", "url", "$deeplink")
                if (isInstalled) {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(deeplink)))
                } else {
                    startActivity(launchIntent)
                }

            }
        }

        viewModel.getOperatorIcon(openAppSheet.context, operatorInfo) { svg ->
            openAppSheet.findViewById<SVGImageView>(R.id.openTheAppIcon)
                .setSVG(svg)
        }

        openAppSheet.findViewById<TextView>(R.id.openTheAppOperatorName)
            .let {
                it.text = operatorInfo.operatorName
                it.setTextColor(operatorInfo.textColor)
            }

        openAppSheet.findViewById<Button>(R.id.openTheApp).let {
            it.setBackgroundColor(operatorInfo.color)
        }

        openAppSheet.findViewById<TextView>(R.id.openTheAppNumberAvailable).let {
            setNumberAvailableText(
                it,
                operatorInfo
            )
        }

        findViewById<LinearLayout>(R.id.bikeLocationBottomSheet).addView(openAppSheet)
    }

    /**
     * Rebuilds the sheet contents for one location and expands the sheet. All existing child views
     * are removed first, so only one panel is ever shown.
     */
    private fun showSheetFor(
        sheetBehavior: BottomSheetBehavior<LinearLayout>,
        rentalLocation: RentalLocation
    ) {
        findViewById<LinearLayout>(R.id.bikeLocationBottomSheet).removeAllViews()

        val operatorInfo = rentalLocation.operatorInfo
        // The deeplink is chosen in order: the location's own link, then the operator's discovery
        // URI, then its web URI.
        val deeplink = rentalLocation.deeplink
            ?: (operatorInfo.deeplink.discoveryUri
                ?: (operatorInfo.deeplink.webUri))


        val isInstalled = resolveUri(deeplink) != null


        val intent = operatorInfo.deeplink.discoveryUri?.replace("://", "")?.let {
            packageManager.getLaunchIntentForPackage(it)
        }

        // Either way of reaching the app is enough to show the open-app panel; only when both fail
        // is the download panel shown.
        if (isInstalled || intent != null) {
            setupOpenAppSheet(operatorInfo, isInstalled, intent, deeplink)

        } else {
            setupDownloadAppSheet(operatorInfo, rentalLocation)
        }


        sheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    override fun updateView() {
    }

    private val latLng by lazy {
        intent.getParcelableExtra<LatLng>(EXTRA_LAT_LNG)
    }

    companion object {

        /**
         * Intent extra keys: EXTRA_LAT_LNG is required, since mapFragment needs it, while
         * EXTRA_FROM and EXTRA_TO are optional.
         */
        const val EXTRA_FROM = "from_lat_long"
        const val EXTRA_TO = "to_lat_long"
        const val EXTRA_LAT_LNG = "lat_long"

    }

    override fun onBackPressed() {
        // Back closes an open sheet first and leaves the screen only when the sheet is already
        // hidden.
        if (sheetBehavior.state != BottomSheetBehavior.STATE_HIDDEN) {
            sheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
        } else {
            super.onBackPressed()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> {
                // The up button skips the sheet check and leaves directly.
                super.onBackPressed()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onPause() {
        // Hides the sheet and calls deselectMarker directly, so the marker is back to normal size
        // when the activity pauses.
        sheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
        deselectMarker()
        super.onPause()
    }

}
