/*
 * Loads departures for either a single stop or one route direction, publishes them through
 * LiveData, and adds map data, detour alerts, saved-stop and notification actions around them.
 * Callers must call set() before refresh(), because refresh() reads the identifiers that set()
 * stores. refresh() uses direction to choose between the route-details request and the clustered
 * stop request. Both paths feed postDepartures(), which posts the models and starts one
 * vehicle-position request per route. Shape requests go through drawPolyLines(). Vehicle positions
 * from all routes merge into one shared cache, which is locked while written and cleared at the
 * start of every refresh.
 */
package nl.selvoto.travelguide.stop

import android.content.Context
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.PolyUtil
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import nl.selvoto.travelguide.BaseViewModel
import nl.selvoto.travelguide.R
import nl.selvoto.travelguide.TravelguideApplication
import nl.selvoto.travelguide.dagger.WebService
import nl.selvoto.travelguide.data.TravelguideConfig
import nl.selvoto.travelguide.departures.StopModel
import nl.selvoto.travelguide.detours.DetoursAdapter
import nl.selvoto.travelguide.extensions.toHumanString
import nl.selvoto.travelguide.model.newapi.DeparturesItem
import nl.selvoto.travelguide.model.newapi.Location
import nl.selvoto.travelguide.model.newapi.Route
import nl.selvoto.travelguide.model.newapi.Shape
import nl.selvoto.travelguide.model.newapi.ump.FavoriteLines
import nl.selvoto.travelguide.repositories.NotificationsRepository
import nl.selvoto.travelguide.repositories.SavedRoutesRepository
import nl.selvoto.travelguide.repositories.isLoggedIn
import org.json.JSONObject
import timber.log.Timber

class StopDetailsViewModel : BaseViewModel() {

    /**
     * Fallback type taken from the StopModel in set(); refresh() uses it when a departure carries
     * no route type of its own.
     */
    private var routeType: Int? = null
    private var linePlanningsNumber: String? = null
    private var dataOwner: String? = null
    private var location: Location? = null
    private var direction: String? = null

    private val savedRoutesRepository: SavedRoutesRepository by lazy {

        TravelguideApplication.daggerComponent.savedRoutesRepository()
    }

    private val notificationsRepository: NotificationsRepository by lazy {

        TravelguideApplication.daggerComponent.notificationRepository()
    }

    /**
     * Makes sure the no-departures error is posted at most once per ViewModel; nothing resets it.
     */
    private var errorShown = false

    /**
     * Used for the agency prefix and id checks on trips and routes, and as the agency argument of
     * the detours request.
     */
    private val agencyName by lazy {

        TravelguideConfig.getInstance().agencyName
    }

    private val agencyLongName by lazy {

        TravelguideConfig.getInstance().agencyLongName
    }

    val stops = MutableLiveData<List<StopDetailsModel>>()

    private val webService: WebService = TravelguideApplication.daggerComponent.webService()
    val onError = MutableLiveData<ErrorMessage>()
    /**
     * The Int is whatever the caller of drawPolyLines passes; refresh() always passes a color from
     * resolveRouteColor.
     */
    val polyLines = MutableLiveData<Pair<List<List<LatLng>>, Int>>()
    val geoJsonLayer = MutableLiveData<Pair<List<JSONObject>, Int>>()
    /**
     * Each read returns the repository's own LiveData rather than a field of this ViewModel.
     */
    val favoriteLines: MutableLiveData<FavoriteLines>
        get() {
            return notificationsRepository.favoriteLines
        }
    val showLineDetails = MutableLiveData<StopDetailsModel>()
    val showAlert = MutableLiveData<List<DetoursAdapter.Item>>()
    val vehiclePositions = MutableLiveData<List<VehiclePosition>>()
    /**
     * Stays empty until set() runs, so refresh() must follow set().
     */
    private var stopId: String = ""
    private var name: String = ""

    /**
     * Written by several vehicle-position subscriptions; every access synchronizes on the list
     * itself.
     */
    private val cachedVehiclePositions = mutableListOf<VehiclePosition>()

    val routes = MutableLiveData<List<Route>>()

    /**
     * Returns false without saving when the user is not logged in, so the caller can react to that
     * case.
     */
    fun addToSavedStops(stopOrRoute: StopModel): Boolean {

        val loggedIn = isLoggedIn.value ?: false

        if (loggedIn) {

            savedRoutesRepository.add(
                    stopOrRoute.stopId,
                    stopOrRoute.routeId,
                    stopOrRoute.direction,
                    stopOrRoute.linePlanningsNumber,
                    stopOrRoute.dataOwner)
        }

        return loggedIn
    }

    /**
     * True only after set() received a StopModel with a direction, which selects the route-details
     * path in refresh().
     */
    fun areRouteDetails() = direction != null

    // Route types: 0 tram, 1 subway, 3 bus, 4 ferry
    fun resolveRouteColor(context: Context, lineColor: String?, routeType: Int?): Int {

        // For subways with colored lines, the hex string is parsed base 16, so "FF0000" gives
        // 16711680. A null string falls back to the theme color, and a string that is not hex
        // throws NumberFormatException.
        return when (routeType) {

            0 -> ContextCompat.getColor(context, R.color.tram_line_color)
            3 -> ContextCompat.getColor(context, R.color.bus_line_color)
            1 -> {
                if (TravelguideConfig.getInstance().hasColoredSubway()) {

                    lineColor?.toInt(16) ?: ContextCompat.getColor(context, R.color.theme_color_main)
                } else {

                    ContextCompat.getColor(context, R.color.theme_color_main)
                }
            }
            4 -> ContextCompat.getColor(context, R.color.ferry_line_color)
            else -> ContextCompat.getColor(context, R.color.theme_color_main)
        }
    }

    /**
     * Reads the route's display fields before the request so every position carries them. The
     * caller owns the returned Disposable.
     */
    fun subscribeVehiclePositions(stopDetailsModel: StopDetailsModel): Disposable {

        val lineNumber = stopDetailsModel.route?.routeShortName ?: "-"
        val color = stopDetailsModel.route?.routeColor
        val textColor = stopDetailsModel.route?.routeTextColor
        val routeType = stopDetailsModel.route?.routeType ?: -1

        val filterOnAgency = TravelguideConfig.getInstance().filterOnAgency

        return webService.getVehiclePositions(stopDetailsModel.routeId).subscribe({

            val positions = it.values?.mapNotNull {

                // Positions with a null trip id always pass. Others are dropped only when
                // filtering is on and the id starts with neither agency name.
                val realtimeTripId = it?.realtimeTripId
                // Skip vehicles whose trip id belongs to another agency
                if (filterOnAgency
                        && realtimeTripId != null
                        && !realtimeTripId.startsWith(agencyName)
                        && !realtimeTripId.startsWith(agencyLongName)) {

                    return@mapNotNull null
                }

                // Null entries give null and are removed by mapNotNull.
                it?.let {
                    VehiclePosition(
                            lineNumber,
                            it.realtimeTripId,
                            LatLng(it.vehiclePosition?.position?.latitude ?: 0.0, it.vehiclePosition?.position?.longitude ?: 0.0),
                            color,
                            textColor,
                            routeType,
                            stops.value?.firstOrNull { stopModel -> stopModel.realtimeTripId == it.realtimeTripId }?.headSign ?: "")
                }
            }

            // Appends instead of replacing, so positions from every route request in one refresh
            // add up. A copy is posted so observers never see the list change later.
            synchronized(cachedVehiclePositions) {
                cachedVehiclePositions.addAll(positions.orEmpty())
                vehiclePositions.postValue(cachedVehiclePositions.toList())
            }
        }
        ) { Timber.e("error: $it") }
    }

    fun hasNotificationsEnabled() = notificationsRepository.areNotificationsEnabledFor(dataOwner, linePlanningsNumber)

    /**
     * Turns raw departures into StopDetailsModel. Missing shape id, times and route id default to
     * 0.
     */
    private fun postDepartures(items: List<DeparturesItem?>?, stopId: String, stopName: String, location: Location?) {

        val models = items?.map {

            StopDetailsModel(stopId,
                    stopName,
                    location,
                    it?.tripdata?.shapeId?.toInt()
                            ?: 0,
                    it?.tripdata?.route?.routeType,
                    it?.departureTime?.toLong() ?: 0L,
                    it?.realtimeDepartureTime,
                    it?.arrivalTime?.toLong() ?: 0L,
                    it?.realtimeArrivalTime,
                    it?.occupancy,
                    it?.tripdata?.route,
                    it?.tripdata?.routeId ?: 0,
                    it?.tripdata?.directionId,
                    it?.quayDisabledAccessible == true && it?.tripdata?.wheelchairAccessible?.equals(1)
                            ?: false,
                    it?.stopHeadsign ?: "",
                    it?.tripdata?.realtimeTripId,
                    it?.operationdate,
                    it?.scheduleRelationship,
                    it?.tripdata?.scheduleRelationship,
                    it?.stopsidecode,
                    it?.tripdata?.route?.routeColor,
            )
        }

        // postValue is used because these subscriptions set no observeOn, so this may run off the
        // main thread.
        stops.postValue(models)

        // One vehicle-position request per route. Their results all accumulate in
        // cachedVehiclePositions.
        models?.distinctBy { it.routeId }?.forEach { subscribeVehiclePositions(it).autoDispose() }
    }

    fun isSavedStop(stopOrRoute: StopModel): Boolean {

        return savedRoutesRepository.contains(stopOrRoute.stopId,
                stopOrRoute.routeId,
                stopOrRoute.direction,
                stopOrRoute.linePlanningsNumber,
                stopOrRoute.dataOwner)
    }

    /**
     * Zip waits for every shape request. If any request fails, nothing is posted and the error is
     * only logged.
     */
    fun drawPolyLines(shapeIds: IntArray, routeType: Int) {

        val singles = shapeIds.map { webService.getPolyLines(it) }

        val d = Single.zip(singles) {

            it.map {

                // Zip hands the results over as untyped objects, so each one is cast back to
                // Shape.
                val shape = it as Shape

                // GeoJSON wins over an encoded polyline. A shape with neither gives two nulls and
                // is dropped by the mapNotNull calls below.
                when {
                    shape.result?.geojson != null -> Pair(null, shape.result?.geojson?.data)
                    shape.result?.polyline != null -> Pair(PolyUtil.decode(shape.result?.polyline), null)
                    else -> Pair(null, null)
                }
            }
        }

                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({

                    // Direct .value assignment works here because observeOn moved delivery to the
                    // main thread.
                    polyLines.value = Pair(it.mapNotNull { it.first }, routeType)
                    geoJsonLayer.value = Pair(it.mapNotNull { it.second }, routeType)

                }) {
                    Timber.e("Error: $it")
                }

        autoDispose(d)
    }

    /**
     * Wraps a single id into the list form of onAlertClicked.
     */
    fun onAlertClicked(id: String) {
        onAlertClicked(listOf(id))
    }

    fun onStopSelected(stopDetailsModel: StopDetailsModel) {

        showLineDetails.postValue(stopDetailsModel)
    }

    /**
     * Clears the cache first so vehicles from the previous load are not shown again next to the
     * new ones.
     */
    fun refresh(context: Context) {

        synchronized(cachedVehiclePositions) {

            cachedVehiclePositions.clear()
        }

        val filterOnAgency = TravelguideConfig.getInstance().filterOnAgency

        if (areRouteDetails()) {

            // areRouteDetails() ensures direction is set. dataOwner must also have been set, or
            // the !! throws.
            val disposable = webService.getRouteDetails(stopId, linePlanningsNumber, direction!!, dataOwner!!).subscribe({

                routes.postValue(it.results?.getOrNull(0)?.routes)
                postDepartures(it.results?.getOrNull(0)?.departures, stopId, name, location)

                // With no departures, an empty or null list has already been posted and no shapes
                // are requested.
                if ((it.results?.getOrNull(0)?.departures?.size ?: 0) == 0) {

                    return@subscribe
                }

                // Keeps shape ids of departures whose route agency matches, or of all departures
                // when filtering is off.
                val shapeIds = it.results
                        ?.get(0)
                        ?.departures
                        ?.map {

                            if (!filterOnAgency
                                    || (it?.tripdata?.route?.agencyId == agencyName
                                            || it?.tripdata?.route?.agencyId == agencyLongName)) {

                                it?.tripdata?.shapeId
                            } else {

                                null
                            }
                        }
                        ?.filterNotNull()
                        .orEmpty()

                // All shapes on this path share one color, built from the first departure's route
                // color and the type stored by set().
                drawPolyLines(shapeIds.toIntArray(), resolveRouteColor(context, it.results?.get(0)
                        ?.departures
                        ?.get(0)
                        ?.tripdata
                        ?.route
                        ?.routeColor, this.routeType))
            }
            ) { Timber.e("Error: $it") }

            autoDispose(disposable)
        } else {

            val disposable = webService.getStopDetailsClustered(stopId).subscribe({

                // Flattens every cluster's departures into one list. The !! requires each cluster
                // and its departures to be non-null.
                val results = it.results?.getOrNull(0)?.clusteredDepartures?.flatMap { it!!.departures!! }

                routes.postValue(it.results?.getOrNull(0)?.routes)

                if (results != null && results.isNotEmpty()) {

                    postDepartures(results, stopId, name, location)

                    // Only vehicle-position and shape data are filtered by agency; postDepartures
                    // above still received every departure.
                    val filteredResults = if (filterOnAgency) {

                        results.filter { it?.tripdata?.route?.agencyId == agencyName || it?.tripdata?.route?.agencyId == agencyLongName }
                    } else {

                        results
                    }

                    // One polyline request per departure, each with its own route color
                    filteredResults.forEach {

                        val routeType = it?.tripdata?.route?.routeType
                        val color = it?.tripdata?.route?.routeColor
                        val shapeId = it?.tripdata?.shapeId?.toInt()
                        // Departures without a shape id are skipped. The route type falls back to
                        // the one stored by set().
                        if (shapeId != null) {

                            drawPolyLines(intArrayOf(shapeId), resolveRouteColor(context, color, routeType
                                    ?: this.routeType))
                        }
                    }

                } else if (!errorShown) {

                    // The true flag and the no_departure_times string go to the observer, which
                    // shows the message only once thanks to errorShown.
                    onError.postValue(ErrorMessage(null, R.string.no_departure_times, true))
                    errorShown = true
                }
            })
            { Timber.e("Error: $it") }

            autoDispose(disposable)
        }
    }

    /**
     * Mirrors addToSavedStops: returns false and changes nothing when the user is logged out.
     */
    fun removeFromSavedStops(stopOrRoute: StopModel): Boolean {

        val loggedIn = isLoggedIn.value ?: false

        if (loggedIn) {

            savedRoutesRepository.remove(
                    stopOrRoute.stopId,
                    stopOrRoute.routeId,
                    stopOrRoute.direction,
                    stopOrRoute.linePlanningsNumber,
                    stopOrRoute.dataOwner)
        }

        return loggedIn
    }

    /**
     * Must run before refresh(). The route type comes from the single route if there is one,
     * otherwise from the first entry in routes.
     */
    fun set(stopOrRoute: StopModel) {

        stopId = stopOrRoute.stopId
        name = stopOrRoute.name
        linePlanningsNumber = stopOrRoute.linePlanningsNumber
        dataOwner = stopOrRoute.dataOwner
        location = stopOrRoute.location
        direction = stopOrRoute.direction
        routeType = stopOrRoute.route?.routeType ?: stopOrRoute.routes.firstOrNull()?.type

        // Posts the known routes at once, before refresh() replaces them with the server's list.
        stopOrRoute.routes?.let { routes.postValue(it as List<Route>) }
    }

    /**
     * The return value only reflects login. When dataOwner or linePlanningsNumber is null, no
     * request is sent even though true can come back.
     */
    fun subscribeForNotifications(item: StopModel, subscribe: Boolean, doneCallback: (Boolean) -> Unit): Boolean {

        val loggedIn = isLoggedIn.value ?: false

        if (loggedIn && item.dataOwner != null && item.linePlanningsNumber != null) {

            notificationsRepository.setFavoriteLine(item.dataOwner, item.linePlanningsNumber, subscribe, doneCallback)
        }

        return loggedIn
    }

    /**
     * Null ids do nothing. ["a", "b"] is sent as "a,b" in one detours request.
     */
    fun onAlertClicked(ids: List<String>?) {

        if (ids != null) {

            val joinedIds = ids.joinToString(",")

            val d = webService.getDetours(agencyName, joinedIds).subscribe({ detours ->

                val items = arrayListOf<DetoursAdapter.Item>()

                detours.results?.forEach {

                    // Null detour entries are skipped so the rest still build items.
                    if (it == null) {

                        return@forEach
                    }

                    // Missing text becomes "". The transport type comes from the first affected
                    // route, and the times are converted with toHumanString.
                    items.add(DetoursAdapter.Item(

                            it.header ?: "",
                            it.description ?: "",
                            it.routes,
                            transportType = it.routes?.firstOrNull()?.routeType,
                            startTime = it.startTime?.toHumanString(),
                            endTime = it.endTime?.toHumanString(),
                            lastTimeUpdate = it.lastTimeUpdate?.toHumanString()
                    ))
                }

                // The whole list is posted once after every result is handled.
                showAlert.postValue(items)
            }
            )
            { Timber.e(it) }
            autoDispose(d)
        }
    }
}
