/*
 * Builds the one list a departures screen shows by joining three sections in a fixed order:
 * headline, saved stops and routes, then nearby stops. Each section comes from its own web
 * request, is kept in its own field and replaces only that field before the whole list is
 * published again, so results may arrive in any order. Bike and weather results are kept
 * separately and are merged into the nearby section whenever it is rebuilt, which is why both
 * loaders end by calling loadNearbyStops. refreshDepartureTimes drives the saved, nearby and bike
 * requests, while getHeadline, getWeather and syncUmp are called on their own. Favorite
 * notifications are synced when the model is created and again on a refresh once an hour has
 * passed.
 */
package nl.selvoto.travelguide.departures

import android.content.Context
import android.location.Location
import android.text.format.DateUtils
import androidx.lifecycle.MutableLiveData
import com.google.android.gms.maps.model.LatLng
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import nl.selvoto.travelguide.BaseViewModel
import nl.selvoto.travelguide.R
import nl.selvoto.travelguide.TravelguideApplication
import nl.selvoto.travelguide.data.TravelguideConfig
import nl.selvoto.travelguide.model.newapi.DepartureTimes
import nl.selvoto.travelguide.model.newapi.ResultsItem
import timber.log.Timber

class DepartureTimesViewModel : BaseViewModel() {

    /**
     * Application context, resolved on first use and used here for section header strings;
     * getWeather uses the context passed to it instead.
     */
    private val context by lazy { TravelguideApplication.daggerComponent.application() }
    private val webService = TravelguideApplication.daggerComponent.webService()
    private val savedRouteRepository by lazy { TravelguideApplication.daggerComponent.savedRoutesRepository() }
    private val notificationsRepository by lazy { TravelguideApplication.daggerComponent.notificationRepository() }

    /**
     * Latest bike and weather items, prepended to the nearby section by loadNearbyStops; null
     * means the item is left out.
     */
    private var nearbyBike: Bike? = null
    private var weather: Weather? = null
    private var headline: Headline? = null
    /**
     * Set by syncUmp while a favorites sync runs; it blocks a second sync and is handed to the
     * stored-stops header when that header is built.
     */
    private var umpSyncInProgress = false

    /**
     * One list per section; publishDepartureTimes joins them as headlines + savedStops +
     * nearbyStops.
     */
    private var nearbyStops: List<DepartureTimeModel> = listOf()
    private var savedStops: List<DepartureTimeModel> = listOf()
    private var headlines: List<DepartureTimeModel> = listOf()
    /**
     * The setter acts only on a real change. Turning location off publishes the no-location
     * placeholder at once. Turning it on while lastLocation is null leaves the placeholder in
     * place until a location arrives.
     */
    var locationEnabled = true
    set(value) {
        if(field == value){
            return
        }
        field = value
        loadNearbyStops(lastLocation)
    }

    val departureTimes = MutableLiveData<List<DepartureTimeModel>>()
    /**
     * Only refreshDepartureTimes sets this, and only with a non-null location, so it holds the
     * last known position.
     */
    var lastLocation: Location? = null
    val showStopOrRouteDetails = MutableLiveData<StopModel>()

    /**
     * Zero makes the next refresh sync again.
     */
    private var lastFavoriteNotificationsUpdate: Long = 0

    init {
        syncFavoriteNotifications()
    }

    /**
     * The default reuses the last location. The three loads run in parallel, and each one
     * publishes the full list when it finishes.
     */
    fun refreshDepartureTimes(location: Location? = lastLocation) {

        // resync favorite notifications at most once an hour
        if(System.currentTimeMillis() - lastFavoriteNotificationsUpdate >= DateUtils.HOUR_IN_MILLIS){
            syncFavoriteNotifications()
        }

        // A null location keeps the stored one. Loaders still get null: the nearby section is left
        // unchanged and the bike item is cleared.
        if (location != null) {
            lastLocation = location
        }
        loadSavedStops()
        loadNearbyStops(location)
        getNearbyBikes(location)
    }

    private fun loadNearbyStops(location: Location?) {

        if(!locationEnabled){
            // Each add(0) pushes earlier items down, so the order becomes weather, bike, header,
            // placeholder.
            nearbyStops = mutableListOf<DepartureTimeModel>(NoLocationInfo()).apply {
                add(0, Header(context.getString(R.string.header_around_me)))
                nearbyBike?.let { add(0, it) }
                weather?.let { add(0, it) }
            }
            publishDepartureTimes()
            return
        }

        // With no location nothing is published, and the previous nearby section stays.
        if (location == null) {
            return
        }

        // A null results list becomes empty and null items are dropped. The success path builds
        // header, weather, bike, then the stops. postValue lets this run off the main thread.
        autoDispose(
                webService.getNearbyStops(location.latitude, location.longitude)
                    .map { it.results ?: arrayListOf<ResultsItem>() }
                    .subscribe({
                               nearbyStops = it.filterNotNull()
                                       .map { resultsItem -> Stop(StopModel(resultsItem)) }
                                       .toMutableList<DepartureTimeModel>()
                                       .apply {
                                           nearbyBike?.let { add(0, it) }
                                           weather?.let { add(0, it) }
                                           add(0, Header(context.getString(R.string.header_around_me)))
                                       }

                                       publishDepartureTimes()
                               },
                               { Timber.d("Error: $it") })
        )
    }


    private fun loadSavedStops() {

        val routeInfoList = savedRouteRepository.getAll()

        // With no saved entries the section is cleared and published right away, so removing the
        // last favorite empties it.
        if (routeInfoList.isEmpty()) {
            savedStops = listOf()
            publishDepartureTimes()
            return
        }

        // The singles keep the repository order, so the zip result at index i belongs to
        // routeInfoList[i].
        val singlesList = ArrayList<Single<DepartureTimes>>(routeInfoList.size)
        for (routeInfo in routeInfoList) {

            val single = when (routeInfo.isRoute()) {
                // Route entries need direction and dataOwner; the !! throws if either is null.
                true -> webService.getRouteDetails(routeInfo.stopId, routeInfo.linePlanningsNumber, routeInfo.direction!!, routeInfo.dataOwner!!)
                false -> webService.getStopDetails(routeInfo.stopId)
            }
            singlesList.add(single)
        }

        // zip waits for every request. One failure fails the whole zip, which is logged while
        // savedStops keeps its old value.
        autoDispose(
                Single.zip(singlesList, { list -> list.map { (it as DepartureTimes?)?.results } })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                               savedStops = listOf()
                               val models = ArrayList<DepartureTimeModel>()

                               // One saved entry can produce several result items, and each
                               // becomes its own Stop or Route.
                               it.forEachIndexed { index, resultsItems ->

                                   resultsItems?.filterNotNull()?.forEach {

                                       val routeInfo = routeInfoList[index]
                                       val stop =
                                               if (routeInfo.isRoute()) {
                                                   val stopModel = StopModel(it, routeInfo.routeId, routeInfo.direction, routeInfo.linePlanningsNumber, routeInfo.dataOwner)
                                                   // The headsign and route come from the first
                                                   // departure's trip data. The headsign falls back to
                                                   // an empty string when absent.
                                                   it.departures?.firstOrNull()?.tripdata?.let {
                                                       stopModel.headSign = it.tripHeadsign ?: ""
                                                       stopModel.route = it.route
                                                   }
                                                   Route(stopModel)
                                               } else {
                                                   Stop(StopModel(it), true)
                                               }

                                       models.add(stop)
                                   }
                               }

                               savedStops = models.apply {
                                   // The header takes umpSyncInProgress as it is when this load
                                   // finishes.
                                   add(0, Header(context.getString(R.string.header_stored), umpSyncInProgress))
                               }

                               publishDepartureTimes()
                           },
                           { Timber.d("error: $it") })
        )
    }

    /**
     * Publishes only an active headline with content, as a header followed by the headline.
     * Otherwise headlines keeps its earlier value.
     */
    fun getHeadline() {

        autoDispose(
                webService.getHeadline(TravelguideConfig.getInstance().agencyName)
                    .subscribe({
                               if (it.active!! && it.content != null) {
                                   headline = Headline(it.content!!)
                                   headline?.let {
                                       headlines = mutableListOf<DepartureTimeModel>(it).apply {
                                           add(0, Header(context.getString(R.string.header_headline)))
                                       }
                                   }
                                   publishDepartureTimes()
                               }
                           },
                           { Timber.e(it) })
        )

    }

    /**
     * The callback gets the new BikeInfo, or null on an empty or failed result. Without bike
     * support or a location, the bike is cleared without calling the callback or rebuilding the
     * nearby section.
     */
    fun getNearbyBikes(location: Location?, callback: ((BikeInfo?) -> Unit)? = null) {

        val config = TravelguideConfig.getInstance()
        if (!config.hasBikesSupport() || location == null) {
            nearbyBike = null
            return
        }

        autoDispose(
                webService.getNearbyBikes("${location.latitude},${location.longitude}")
                    .subscribe({ response ->
                               val vehicleTypes = response.data?.vehicleTypesAvailable ?: listOf()
                               val operators = response.data?.availableOperators ?: listOf()


                               if (operators.isNotEmpty()) {
                                   val defaultOperatorId = config.agencyName

                                   // prefer the operator matching the agency, otherwise take the first one
                                   val defaultOperator = operators.firstOrNull { it?.operatorId == defaultOperatorId }
                                           ?: operators.first()
                                   val formFactors = vehicleTypes.map { it.formFactor }
                                   if (defaultOperator != null) {
                                       // The agency's own icon is used only when the agency
                                       // operator matched; otherwise the default bike drawable is
                                       // used. A distance of 120 shows as "120m", and a missing
                                       // one shows as "0m" while the raw null is still passed on.
                                       val icon = if (defaultOperator.operatorId == defaultOperatorId) config.bikeIcon else R.drawable.ic_default_bike
                                       val operatorTitle = defaultOperator.operator?.data?.title ?: ""
                                       val distanceString = "${defaultOperator.distanceNearestVehicle ?: 0}m"
                                       val latLng = LatLng(location.latitude, location.longitude)

                                       val bikeInfo =
                                               BikeInfo(icon, operatorTitle, distanceString, latLng, defaultOperator.distanceNearestVehicle, formFactors)
                                       nearbyBike = Bike(bikeInfo)
                                   }
                               } else {
                                   nearbyBike = null
                               }

                               callback?.invoke(nearbyBike?.item)
                               // Rebuilt, so the nearby section carries the new or cleared bike.
                               loadNearbyStops(location)
                           },
                           {
                               // The error path clears the bike but does not rebuild the nearby
                               // section, so a bike shown earlier stays until the next rebuild.
                               nearbyBike = null
                               callback?.invoke(null)
                               Timber.d("Error: $it")
                           })
        )
    }

    /**
     * Returns silently when there is no context or the config turns weather off.
     */
    fun getWeather(context: Context?, location: Location) {
        if (context == null || !TravelguideConfig.getInstance().showWeatherInfo()) {
            return
        } else {
            val applicationName = (TravelguideApplication.daggerComponent.application() as TravelguideApplication).getApplicationName()
            autoDispose(
                    webService.getWeather(location.latitude, location.longitude, applicationName)
                        .subscribe({
                                   // The color becomes a drawable name, e.g. "orange" turns into
                                   // "paraplu_oranje". getIdentifier returns 0 when no drawable
                                   // has that name.
                                   val icon = it.color?.let {
                                       context.resources.getIdentifier(it.replace("green", "paraplu_groen")
                                                                               .replace("orange", "paraplu_oranje")
                                                                               .replace("red", "paraplu_rood"),
                                               "drawable",
                                               context.packageName)
                                   }
                                   // An icon name such as "Sunny" is looked up as "weather_sunny".
                                   val weatherIcon = it.iconName?.let { iconName ->
                                       context.resources.getIdentifier("weather_${iconName.toLowerCase()}",
                                               "drawable",
                                               context.packageName)
                                   }
                                   weather = Weather(WeatherInfo(icon, it.text
                                           ?: "", weatherIcon, it.temperature))

                                   // Rebuilt, so the nearby section carries the new weather.
                                   loadNearbyStops(location)
                               },
                               { Timber.d("error: $it") })
            )
        }
    }

    private fun publishDepartureTimes() {
        // The order of the sum fixes the section order on screen.
        departureTimes.postValue(headlines + savedStops + nearbyStops)
    }

    private fun syncFavoriteNotifications(){
        // The timestamp is set before the call, so refreshes within the next hour skip syncing
        // while the request is pending.
        lastFavoriteNotificationsUpdate = System.currentTimeMillis()
        notificationsRepository.syncFavoriteLineNotifications({ success ->
            if(!success){
                // reset so the next refresh syncs again
                lastFavoriteNotificationsUpdate = 0
            }
        })

    }

    fun onStopOrRouteSelected(stopModel: StopModel?) {
        // Assigning value directly requires the main thread.
        showStopOrRouteDetails.value = stopModel
    }

    fun removeSavedStop(stopModel: StopModel) {
        savedRouteRepository.remove(stopModel.stopId,
                stopModel.routeId,
                stopModel.direction,
                stopModel.linePlanningsNumber,
                stopModel.dataOwner)

        // Removal is followed by a full refresh, so the saved section reloads from the repository.
        refreshDepartureTimes()
    }

    /**
     * Syncs favorites from UMP unless a sync is already running or the config uses anonymous login,
     * then reloads the saved stops.
     */
    fun syncUmp() {
        if (!umpSyncInProgress && !TravelguideConfig.getInstance().hasAnonymousLogin()) {
            // The flag is set before the asynchronous call, so a repeat call during the sync does
            // nothing.
            umpSyncInProgress = true
            savedRouteRepository.syncFavoritesFromUmp({
                // Clearing the flag before reloading lets the stored header show that the sync has
                // finished.
                umpSyncInProgress = false
                loadSavedStops()
            })
        }
    }

}
