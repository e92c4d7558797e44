/*
 * Sets up process-wide services at startup: debug logging, the dependency graph in a static field,
 * a user sync, and a location client that screens read later. The order matters, because the
 * component must exist before postSyncUser runs.
 */
package nl.selvoto.travelguide

import android.app.Application

import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationServices

import nl.selvoto.travelguide.dagger.AppModule
import nl.selvoto.travelguide.dagger.DaggerTravelGuideComponent
import nl.selvoto.travelguide.dagger.NetworkModule
import nl.selvoto.travelguide.dagger.TravelGuideComponent
import nl.selvoto.travelguide.repositories.postSyncUser

import timber.log.Timber

class TravelguideApplication : Application() {

    /**
     * Connected in onCreate; gives the device's last known location.
     */
    lateinit var googleApiClient: GoogleApiClient

    override fun onCreate() {
        super.onCreate()
        // One tree per process, however often the application is created (tests create it again).
        if (Timber.treeCount() == 0) Timber.plant(Timber.DebugTree())

        // Assigned before postSyncUser so the component is set for anything that runs after this
        // line; reading the lateinit any earlier throws UninitializedPropertyAccessException.
        daggerComponent = DaggerTravelGuideComponent.builder()
                .appModule(AppModule(this))
                .networkModule(NetworkModule(getApplicationName()))
                .build()
        postSyncUser()

        googleApiClient = GoogleApiClient.Builder(this).addApi(LocationServices.API).build()
        // connect() returns at once and finishes in the background, so callers check isConnected
        // before asking for a location, as DepartureTimesFragment.refresh does.
        googleApiClient.connect()
    }

    /**
     * The name this app sends to the account (UMP) backend and the weather call.
     */
    fun getApplicationName(): String = "Travelguide"

    companion object {
        lateinit var daggerComponent: TravelGuideComponent
    }
}
