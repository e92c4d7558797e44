/*
 * Backs a trip or line details screen for one StopDetailsModel, which setItem must supply before
 * any other call because nearly every method reads the lateinit item. refresh chooses the data
 * source. Without an operationDate it loads line info for the route and direction, which fills
 * lineDetails, headSign, hasOppositeDirection and shapeIds. With an operationDate it loads the
 * trip's stops plus live vehicle positions for that trip. Results reach the screen through
 * LiveData fields, and most request subscriptions go to autoDispose from BaseViewModel.
 */
package nl.selvoto.travelguide.tripdetails

import android.content.Context

import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData

import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.PolyUtil

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.text.SimpleDateFormat

import nl.selvoto.travelguide.BaseViewModel
import nl.selvoto.travelguide.R
import nl.selvoto.travelguide.TravelguideApplication
import nl.selvoto.travelguide.dagger.WebService
import nl.selvoto.travelguide.data.TravelguideConfig
import nl.selvoto.travelguide.model.RouteInterface
import nl.selvoto.travelguide.model.newapi.Location
import nl.selvoto.travelguide.model.newapi.Shape
import nl.selvoto.travelguide.stop.StopDetailsModel
import nl.selvoto.travelguide.stop.VehiclePosition
import nl.selvoto.travelguide.util.StopUtils
import nl.selvoto.travelguide.util.TripModeUtils

import org.json.JSONObject

import timber.log.Timber

class TripDetailsViewModel : BaseViewModel(){
    private val webService: WebService = TravelguideApplication.daggerComponent.webService()

    private val polyLines = MutableLiveData<ArrayList<List<LatLng>>>()
    val geoJsonLayer = MutableLiveData<List<JSONObject>>()
    private val lineDetails = MutableLiveData<List<TripModel>>()
    private val location = MutableLiveData<LatLng>()
    private val shapeIds = MutableLiveData<IntArray>()
    /**
     * Accumulates vehicles across responses. It is locked on itself because refresh clears it
     * while the subscriber callback appends to it.
     */
    private val vehiclePositionList : ArrayList<VehiclePosition> = ArrayList()
    val vehiclePositions : MutableLiveData<List<VehiclePosition>> = MutableLiveData ()
    /**
     * Keeps the latest vehicle request so refresh can dispose it before starting another.
     */
    private var vehiclesRequest: Disposable? = null


    /**
     * Reading this before setItem throws UninitializedPropertyAccessException.
     */
    private lateinit var item: StopDetailsModel

    /**
     * headSign and hasOppositeDirection are written only by loadLineInfo, so they stay at these
     * defaults in trip mode.
     */
    var headSign =""
    var hasOppositeDirection =false

    fun setItem(item: StopDetailsModel) {
        this.item = item
    }

    fun getDirectionText(context: Context) : String {
        return context.getString(R.string.direction_to, item.headSign)
    }

    fun getLineColor(context: Context): Int {
        return when (item.route?.routeType) {
            // bus
            3 -> ContextCompat.getColor(context, R.color.bus_line_color)
            // tram
            0 -> ContextCompat.getColor(context, R.color.tram_line_color)
            // subway
            1 -> {
                if(TravelguideConfig.getInstance().hasColoredSubway()){
                    // The colour string is parsed as hexadecimal, so "1A2B3C" gives 0x1A2B3C. A
                    // missing route or colour falls back to the theme colour.
                    item.route?.routeColor?.toInt(16) ?: ContextCompat.getColor(context, R.color.theme_color_main)
                } else ContextCompat.getColor(context, R.color.theme_color_main)
            }
            // ferry
            4 -> ContextCompat.getColor(context, R.color.ferry_line_color)
            else -> ContextCompat.getColor(context, R.color.theme_color_main)
        }
    }

    /**
     * Each call starts a reload and returns the same LiveData instance, so existing observers
     * receive every new list.
     */
    fun getLineDetails(direction: String): MutableLiveData<List<TripModel>> {
        refresh(direction)
        return lineDetails
    }

    fun getLocation(): MutableLiveData<LatLng> {
        // A value is posted only when both latitude and longitude are non-null; otherwise the
        // LiveData is returned unchanged.
        item.location?.latitude?.let { lat ->
            item.location?.longitude?.let { lng -> location.postValue(LatLng(lat, lng)) }
        }
        return location
    }

    fun getPolyLines(shapeId: IntArray) : MutableLiveData<ArrayList<List<LatLng>>>{
        // One request per shape id, kept in array order so the zipped results line up with the
        // ids.
        val singles: MutableList<Single<Shape>> = mutableListOf()
        shapeId.forEach {
            singles.add(webService.getPolyLines(it))
        }

        // zip emits only after every shape request succeeds; a single failure goes to the error
        // handler, and neither LiveData is updated.
        val disposable = Single
                .zip(singles){ result ->
                    return@zip result.map { it as Shape }
                }
                .map {
                    return@map it.map {
                            when {
                                // GeoJSON wins when a result carries both GeoJSON and a polyline.
                                it.result?.geojson != null -> Pair(null, it.result?.geojson?.data)
                                it.result?.polyline != null -> Pair(PolyUtil.decode(it.result?.polyline).toMutableList(), null)
                                else -> Pair(null, null)
                            }
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Each pair has at most one non-null side, so mapNotNull splits the results
                    // between the two LiveData fields. Setting value directly works because
                    // observeOn moved delivery to the main thread.
                    polyLines.value = ArrayList(it.mapNotNull { pair -> pair.first })
                    geoJsonLayer.value = ArrayList(it.mapNotNull { pair -> pair.second })
                }, {
                    Timber.d("Error: $it")
                })
        autoDispose(disposable)
        return polyLines
    }

    private fun loadTripDetails(date: String, tripId: String, stopPlaceCode: String){
        // A trip without stops becomes an empty list rather than an error.
        val disposable = webService.getTrip(date, tripId )
                .map { it.stops ?: emptyList() }
                .map {
                    return@map it.map {
                        // Missing fields get defaults: an empty name, location 0,0 and times 0.
                        // isRequested marks the stop whose stopplacecode equals stopPlaceCode,
                        // which refresh fills with item.id.
                        TripModel(
                        name = it?.quay?.name ?: "",
                        town = it?.quay?.town,
                        location = it?.quay?.location ?: Location(0.0, 0.0),
                        arrivalTime = it?.arrivalTime?.toLong() ?: 0,
                        departureTime = it?.departureTime?.toLong() ?: 0,
                        occupancy = it?.occupancy,
                        realtimeArrivalTime = it?.realtimeArrivalTime,
                        realtimeDepartureTime = it?.realtimeDepartureTime,
                        isRequested = it?.stopplacecode == stopPlaceCode,
                        stopPlaceCode = it?.stopplacecode,
                        tripScheduleRelationship = it?.scheduleRelationship,
                        stopScheduleRelationship = this.item.scheduleRelationship
                    ) }
                            }
                .subscribe(
                    {
                        // postValue is used because no observeOn fixes the thread this callback
                        // runs on.
                        lineDetails.postValue(it)
                    }, {
                        Timber.d("error: $it")
                    }
                )
        autoDispose(disposable)
    }

    fun loadVehiclePositions(stopDetails : StopDetailsModel): Disposable? {

        // Route fields are copied once. The line number falls back to "-" and the type to -1 when
        // the route or value is absent.
        val lineNumber = stopDetails.route?.routeShortName ?: "-"
        val color = stopDetails.route?.routeColor
        val textColor = stopDetails.route?.routeTextColor
        val type = stopDetails.route?.routeType ?: -1
        // The Disposable is returned without being registered, so the caller must dispose it;
        // refresh does this through vehiclesRequest and autoDispose.
        return webService
            .getVehiclePositions(stopDetails.routeId)
            .subscribe(
                {
                    // Null entries are dropped, and missing coordinates become 0.0 rather than
                    // skipping the vehicle.
                    val list = it.values?.mapNotNull {value ->
                        value?.let {
                            VehiclePosition(
                                lineNumber,
                                value.realtimeTripId,
                                LatLng(
                                    value.vehiclePosition?.position?.latitude ?: 0.0,
                                    value.vehiclePosition?.position?.longitude ?: 0.0
                                ),
                                color,
                                textColor,
                                type,
                                ""
                            )
                        }
                    }
                    // Only vehicles on the same realtime trip as stopDetails are kept. They are
                    // appended and then published as a copy, so observers never hold the list that
                    // later calls mutate.
                    synchronized(vehiclePositionList) {
                        vehiclePositionList.addAll(list?.filter { vehiclePosition ->
                            vehiclePosition.realtimeTripId == stopDetails.realtimeTripId
                        } ?: emptyList())
                        vehiclePositions.postValue(vehiclePositionList.toList())
                    }
                },
                {
                    Timber.e("error: $it")
                }
            )
    }


    private fun loadLineInfo(id: Int, direction: String){
        val disposable = webService.getLineInfo(id, direction )
                .subscribe(
                        { lineInfo ->
                            headSign = lineInfo.result?.routeDirection?.headsign ?: ""
                            // Missing direction data gives an empty head sign and no opposite
                            // direction.
                            hasOppositeDirection = lineInfo.result?.routeDirection?.hasOppositeDirection ?: false
                            // Stops without a quay name are skipped, and every remaining stop
                            // carries the line's route.
                            lineDetails.postValue(lineInfo.result?.stops
                                    ?.filterNotNull()
                                    ?.filter { it.quay?.name != null }
                                    ?.map {
                                        TripModel(
                                                name = it.quay?.name ?: "",
                                                town = it.quay?.town,
                                                location = it.quay?.location.let {  Location(it?.latitude, it?.longitude)} ,
                                                stopPlaceCode = it.quay?.stopplacecode,
                                                route = lineInfo.result?.route
                                        )
                            })
                            // Replaces the shape ids with those of this direction; null is posted
                            // when the response has none.
                            shapeIds.postValue(
                                lineInfo.result?.routeDirection?.shapeIds?.filterNotNull()?.toIntArray()
                            )
                        },
                        { exception ->
                            Timber.e(exception)
                        }
                )
        autoDispose(disposable)
    }

    private fun getScreenTitleV2(): String {
        // The corrected stop name is followed by the departure time in bold HH:mm when
        // departureTime is positive. departureTime is in seconds and is multiplied by 1000 for the
        // formatter, so 3600 becomes 3,600,000 ms, formatted in the default time zone.
        return "${StopUtils.getCorrectName(item.name)}${if(item.departureTime > 0) " <strong>${SimpleDateFormat("HH:mm").format(item.departureTime*1000)}</strong>" else ""}"
    }

    fun getRouteTypeName(context : Context) : String {
        // Returns an empty string when there is no route or route type.
        return item.route?.routeType?.let {
            context.getString(TripModeUtils.getModeNameResource(it))
        } ?: ""
    }

    fun getRoute(): RouteInterface? = item.route

    fun getScreenTitle(): String = getScreenTitleV2()

    fun getShapeIds(): MutableLiveData<IntArray> {
        // Posts the item's single shape id; in line mode, loadLineInfo may later overwrite it with
        // the direction's ids.
        shapeIds.postValue(intArrayOf(item.shapeId))
        return shapeIds
    }

    fun refresh(direction: String) {

        // A missing operation date means line mode (route plus direction) rather than one dated
        // trip.
        if (item.operationDate == null) {
            loadLineInfo(item.routeId, direction)
        } else {
            // loadVehiclePositions appends to vehiclePositionList, so it has to be emptied first,
            // and an earlier request still running is dropped. Otherwise every refresh would add
            // the same vehicles again.
            vehiclesRequest?.dispose()
            synchronized(vehiclePositionList) { vehiclePositionList.clear() }
            loadTripDetails(item.operationDate, item.realtimeTripId, item.id)
            // Registered with autoDispose as well, so clearing the view model also stops the
            // vehicle request.
            vehiclesRequest = loadVehiclePositions(item)?.also { it.autoDispose() }
        }
    }

    /**
     * Only line mode can switch direction, which is when there is no operation date.
     */
    fun swappable() = item.operationDate == null
}
