package nl.selvoto.travelguide.bike

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.caverock.androidsvg.SVG
import com.google.android.gms.maps.model.LatLngBounds
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.io.File
import nl.selvoto.travelguide.BaseViewModel
import nl.selvoto.travelguide.TravelguideApplication
import nl.selvoto.travelguide.model.newapi.bike.bike_drop_zones.BikeDropZones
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
     * The callback only runs on success, on the main thread; errors are only logged.
     */
    fun getBikeDropZones(result: (BikeDropZones) -> Unit) {
        webService.getBikeDropzones()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { data -> result(data) },
                { err -> Timber.d("error: $err") }
            ).autoDispose()
    }

    private var locationsRequest: Disposable? = null

    fun getLocations(latLngBounds: LatLngBounds) {
        // An earlier area's answer must not replace this one's, so its request is dropped.
        locationsRequest?.dispose()
        // Corners are sent as "lat,lng" strings. For example, the southwest corner becomes
        // "52.3,4.8".
        locationsRequest = webService.getBikeLocations(latLngBounds.southwest.toLatLngString(), latLngBounds.northeast.toLatLngString())
            .subscribe(
                {
                    // If data or operators are null, an empty map is used instead.
                    val operaters = it.data?.operators ?: emptyMap()
                    val stationLocations = it.toRentalLocations("station", operaters).orEmpty()
                    val bikeLocations = it.toRentalLocations("vehicle", operaters).orEmpty()
                    // This chain has no observeOn, so postValue is used because it works from any
                    // thread.
                    bikeLocationInfo.postValue(BikeLocationInfo(bikeLocations, stationLocations))
                },
                { err -> Timber.d("error: $err") }
            ).also { it.autoDispose() }
    }

    fun getOperatorIcon(context: Context, operatorInfo: OperatorInfo, result: (SVG) -> Unit) {
        val fileName = operatorInfo.iconUrl.let {
            val pos = it.lastIndexOf("/")
            it.substring(pos + 1)
        }
        val file = File(context.filesDir, fileName)
        // A cached icon is parsed from disk and the network is skipped.
        if(file.exists()) {
            result(file.inputStream().use { SVG.getFromInputStream(it) })
        } else {
            webService.downloadData(operatorInfo.iconUrl).enqueue(object : Callback<ResponseBody> {
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    Timber.e(t)
                }

                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    // A successful body is saved to the cache file first, then parsed back from it;
                    // an error answer (no body) caches nothing.
                    val bytes = response.body()?.bytes() ?: return
                    file.outputStream().use { IOUtils.write(bytes, it) }
                    val svg = file.inputStream().use { SVG.getFromInputStream(it) }
                    result(svg)
                }
            })
        }
    }
}
