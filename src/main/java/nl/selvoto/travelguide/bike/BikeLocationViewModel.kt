/*
 * Fetches bike rental data for a map area, plus operator icons, from the web service. getLocations
 * cancels any earlier request and splits the answer into "station" and "vehicle" locations.
 * toRentalLocations attaches each location's operator, and getMapIcon picks its icon. Both lists
 * are then posted together through bikeLocationInfo. getOperatorIcon caches SVG icons in the app's
 * files directory and downloads one only when its file is missing.
 */
package nl.selvoto.travelguide.bike

import android.content.Context
import android.graphics.Color
import androidx.lifecycle.MutableLiveData
import com.caverock.androidsvg.SVG
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.io.File
import nl.selvoto.travelguide.BaseViewModel
import nl.selvoto.travelguide.R
import nl.selvoto.travelguide.TravelguideApplication
import nl.selvoto.travelguide.model.newapi.bike.Operator
import nl.selvoto.travelguide.model.newapi.bike.bike_drop_zones.BikeDropZones
import nl.selvoto.travelguide.model.newapi.bike_locations.BikeLocations
import nl.selvoto.travelguide.model.newapi.bike_locations.RentalLocationsItem
import okhttp3.ResponseBody
import org.apache.commons.io.IOUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber

class BikeLocationViewModel : BaseViewModel() {
    val bikeLocationInfo = MutableLiveData<BikeLocationInfo>()
    private val webService = TravelguideApplication.daggerComponent.webService()

    /**
     * The callback runs on the main thread and only on success; an error is just logged, so the
     * caller gets nothing.
     */
    fun getBikeDropZones(result: (BikeDropZones) -> Unit) {
        webService.getBikeDropzones()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { data -> result(data) },
                { err -> Timber.d("error: $err") }
            ).autoDispose()
    }

    /**
     * Holds the latest getLocations subscription so that the next call can dispose of it before
     * starting its own.
     */
    private var locationsRequest: Disposable? = null

    fun getLocations(latLngBounds: LatLngBounds) {
        // An earlier area's answer must not replace this one's, so its request is dropped.
        locationsRequest?.dispose()
        // The corners are sent as "latitude,longitude" strings, southwest first.
        locationsRequest = webService.getBikeLocations(latLngBounds.southwest.toLatLngString(), latLngBounds.northeast.toLatLngString())
            .subscribe(
                {
                    // With no operators map, every location is dropped, because each one needs its
                    // operator's data.
                    val operators = it.data?.operators ?: emptyMap()
                    // The same answer is filtered twice; missing data or rentalLocations gives an
                    // empty list instead of null.
                    val stationLocations = it.toRentalLocations("station", operators).orEmpty()
                    val bikeLocations = it.toRentalLocations("vehicle", operators).orEmpty()
                    // postValue allows the value to be set off the main thread, as this chain has
                    // no observeOn.
                    bikeLocationInfo.postValue(BikeLocationInfo(bikeLocations, stationLocations))
                },
                { err -> Timber.d("error: $err") }
            ).also { it.autoDispose() }
    }

    fun getOperatorIcon(context: Context, operatorInfo: OperatorInfo, result: (SVG) -> Unit) {
        // The cache name is the text after the last slash, so a/b/op.svg becomes op.svg; a URL
        // without a slash is used whole.
        val fileName = operatorInfo.iconUrl.let {
            val pos = it.lastIndexOf("/")
            it.substring(pos + 1)
        }
        val file = File(context.filesDir, fileName)
        if(file.exists()) {
            // A cached icon is parsed and delivered at once, on the calling thread.
            result(file.inputStream().use { SVG.getFromInputStream(it) })
        } else {
            webService.downloadData(operatorInfo.iconUrl).enqueue(object : Callback<ResponseBody> {
                // A failed download is only logged; result is not called.
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    Timber.e(t)
                }

                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    // A successful body is saved to the cache file first, then parsed back from it;
                    // an error answer (no body) caches nothing.
                    val bytes = response.body()?.bytes() ?: return
                    file.outputStream().use { IOUtils.write(bytes, it) }
                    result(file.inputStream().use { SVG.getFromInputStream(it) })
                }
            })
        }
    }
}

/**
 * Keeps the rental locations of one type and turns each into a RentalLocation with its operator's
 * details, or returns null when the answer has no data or rentalLocations. Newlines in the
 * description become <BR>, and textColor falls back to the operator colour. Color.parseColor
 * throws on a colour string it cannot read.
 */
fun BikeLocations.toRentalLocations(
    locationType: String,
    operators: Map<String, Operator>
): List<RentalLocation>? =
    data?.rentalLocations?.filter { rentalLocation -> rentalLocation.locationType == locationType }?.mapNotNull {
        // A location whose operator is absent from operators, or has no data, is left out.
        val operatorData = operators[it.operatorId]?.data ?: return@mapNotNull null
        RentalLocation(
            name = it.name,
            stationId = it.stationId,
            latLng = LatLng(it.coordinates.latitude, it.coordinates.longitude),
            icon = it.getMapIcon(),
            deeplink = it.locationDeepLink,
            operatorInfo = OperatorInfo(
                operatorName = operatorData.title,
                description = operatorData.desc.replace("\n", "<BR>"),
                deeplink = operatorData.deeplink,
                color = Color.parseColor(operatorData.color),
                textColor = Color.parseColor(operatorData.textColor ?: operatorData.color) ,
                moreInfoUrl = operatorData.moreInfoUrl,
                iconUrl = operatorData.icon.svg,
                numberAvailable = it.numBikesAvailable,
                capacity = it.capacity
            )
        )
    }


/**
 * Stations get their icon by operator and fill level; every other type gets it by form factor
 * first, then by propulsion.
 */
fun RentalLocationsItem.getMapIcon(): Int {
    return when (locationType) {
        "station" -> {
            if (operatorId == "WATERTAXI") return R.drawable.ic_default_watertaxi

            // A null count is treated as no bikes available.
            val numBikesAvailable = numBikesAvailable ?: 0
            val capacity = capacity
            // Without a capacity, only empty or non-empty can be shown.
            if (capacity == null) {
                if (numBikesAvailable > 0) R.drawable.ic_default_station_map_icon_layer_8_8 else R.drawable.ic_default_station_map_icon_layer_0_8
            } else {
                // Fill level scaled to 0..80 selects one of the eighth-step station icons
                when ((80 * (numBikesAvailable / capacity.toFloat())).toInt()) {
                    // For example, 3 of 10 bikes gives 80*0.3=24, which falls in 22..33 and picks
                    // the 3_8 icon. A shared bound such as 11 goes to the lower range, because
                    // when takes the first match, and 78 or more gives the full icon. A capacity
                    // of 0 gives NaN with no bikes (toInt 0) or Infinity otherwise (the full
                    // icon).
                    0 -> R.drawable.ic_default_station_map_icon_layer_0_8
                    in 1..11 -> R.drawable.ic_default_station_map_icon_layer_1_8
                    in 11..22 -> R.drawable.ic_default_station_map_icon_layer_2_8
                    in 22..33 -> R.drawable.ic_default_station_map_icon_layer_3_8
                    in 33..44 -> R.drawable.ic_default_station_map_icon_layer_4_8
                    in 44..55 -> R.drawable.ic_default_station_map_icon_layer_5_8
                    in 55..66 -> R.drawable.ic_default_station_map_icon_layer_6_8
                    in 66..77 -> R.drawable.ic_default_station_map_icon_layer_7_8
                    else -> R.drawable.ic_default_station_map_icon_layer
                }
            }
        }
        else -> when {
            // Form factor is checked first, so an electric-assist moped still gets the scooter
            // icon.
            vehicleType?.formFactor == "moped" -> R.drawable.ic_default_scooter_map_icon_layer
            vehicleType?.propulsionType == "electric_assist" -> R.drawable.ic_default_electric_bike_map_icon_layer
            else -> R.drawable.ic_default_bike_map_icon_layer
        }
    }
}
/**
 * For example, LatLng(52.37, 4.89) becomes "52.37,4.89".
 */
fun LatLng.toLatLngString() = "$latitude,$longitude"
