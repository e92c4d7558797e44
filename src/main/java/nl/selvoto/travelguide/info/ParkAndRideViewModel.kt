/*
 * Fetches park-and-ride info for a coordinate from the injected web service, sending it as
 * "lat,lng", and delivers the result on the main thread through a callback. Each subscription is
 * passed to autoDispose from BaseViewModel.
 */
package nl.selvoto.travelguide.info

import com.google.android.gms.maps.model.LatLng

import io.reactivex.android.schedulers.AndroidSchedulers

import nl.selvoto.travelguide.BaseViewModel
import nl.selvoto.travelguide.TravelguideApplication
import nl.selvoto.travelguide.dagger.WebService
import nl.selvoto.travelguide.model.newapi.ParkAndRideInfo

class ParkAndRideViewModel: BaseViewModel() {
    val webService: WebService = TravelguideApplication.daggerComponent.webService()

    fun getParkInfoFor(latLng: LatLng, callback: (ParkAndRideInfo?) -> Unit) {
        val subscription = webService.getParkAndRideInfo("${latLng.latitude},${latLng.longitude}")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result, error ->
                    if (error == null) {
                        // An empty list also yields null, so the caller cannot tell "none found"
                        // apart from an error.
                        callback(result.parkAndRideInfoList.firstOrNull())
                    } else {
                        callback(null)
                    }
                })
        autoDispose(subscription)
    }
}
