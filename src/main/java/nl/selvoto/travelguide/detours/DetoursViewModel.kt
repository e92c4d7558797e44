/*
 * Fetches the current detours for the configured agency, sorts each alert into one of seven
 * category lists and publishes the map through LiveData for the screen to observe. refreshDetours
 * drives the whole flow: each alert is placed by whether the user saved one of its routes or else
 * by its transport type, every list is ordered, and the map is posted to detours. Failures and
 * fully empty results both go to onError, and the subscription is handed to autoDispose from
 * BaseViewModel.
 */
package nl.selvoto.travelguide.detours

import androidx.lifecycle.MutableLiveData

import nl.selvoto.travelguide.BaseViewModel
import nl.selvoto.travelguide.R
import nl.selvoto.travelguide.TravelguideApplication
import nl.selvoto.travelguide.dagger.WebService
import nl.selvoto.travelguide.data.TravelguideConfig
import nl.selvoto.travelguide.extensions.toHumanString
import nl.selvoto.travelguide.repositories.SavedRoutesRepository
import nl.selvoto.travelguide.stop.ErrorMessage

import timber.log.Timber

class DetoursViewModel : BaseViewModel() {

    companion object {

        // keys of the detour category lists
        const val MY_ROUTES = 0
        const val ALL_BUSSES = 1
        const val ALL_TRAMS = 2
        const val ALL_SUBWAYS = 3
        const val ALL_FERRIES = 4
        const val ALL_ELEVATORS = 5
        const val ALL_GENERAL = 6
    }

    val webService: WebService = TravelguideApplication.daggerComponent.webService()
    /**
     * Resolved on first use, which happens only when an alert has at least one route to check
     * against the saved routes.
     */
    private val savedRouteRepository: SavedRoutesRepository by lazy { TravelguideApplication.daggerComponent.savedRoutesRepository() }
    val onError = MutableLiveData<ErrorMessage>()
    /**
     * Holds all seven lists keyed by the companion constants, with every list present even when it
     * is empty.
     */
    val detours = MutableLiveData<Map<Int, MutableList<DetoursAdapter.Item>>>()

    /**
     * Loads the current detours and sorts them into the category lists.
     */
    fun refreshDetours() {
        val disposable = webService.getDetours(TravelguideConfig.getInstance().agencyName)
            .subscribe(
                { response ->

                    val results = mutableMapOf<Int, MutableList<DetoursAdapter.Item>>().apply {
                        set(MY_ROUTES, ArrayList())
                        set(ALL_BUSSES, ArrayList())
                        set(ALL_TRAMS, ArrayList())
                        set(ALL_SUBWAYS, ArrayList())
                        set(ALL_FERRIES, ArrayList())
                        set(ALL_ELEVATORS, ArrayList())
                        set(ALL_GENERAL, ArrayList())
                    }

                    response.results?.forEach {
                        // Null entries are skipped; return@forEach moves on to the next alert
                        // rather than leaving the loop.
                        if (it == null) return@forEach

                        // elevator alerts get the special type 100
                        val transportType = if (it.alertType == "elevator") {
                            100
                        }
                        else {
                            // Only the first route decides the type, so an alert with no routes
                            // gets null here.
                            it.routes?.firstOrNull()?.routeType
                        }

                        // create item
                        val item = DetoursAdapter.Item(it.header ?: "", it.description ?: "", it.routes, transportType = transportType, startTime = it.startTime?.toHumanString(), endTime = it.endTime?.toHumanString(), lastTimeUpdate = it.lastTimeUpdate?.toHumanString())

                        // check if this route is one from the user
                        val isUsersRoute = it.routes?.any { route -> savedRouteRepository.containsRoute(route?.routeId) } == true

                        // place item in correct list
                        when {
                            // A saved route takes precedence over every type, so a bus or elevator
                            // alert on a saved route appears only in MY_ROUTES; a null routes list
                            // makes isUsersRoute false through the == true check.
                            isUsersRoute -> results[MY_ROUTES]
                            // Route types 3, 0, 1 and 4 go to the bus, tram, subway and ferry
                            // lists; any other value, including null, falls through to
                            // ALL_GENERAL.
                            transportType == 3 -> results[ALL_BUSSES]
                            transportType == 0 -> results[ALL_TRAMS]
                            transportType == 1 -> results[ALL_SUBWAYS]
                            transportType == 4 -> results[ALL_FERRIES]
                            transportType == 100 -> results[ALL_ELEVATORS]
                            else -> results[ALL_GENERAL]
                        }?.add(item)
                    }

                    // sort lists
                    results.values.forEach { list ->
                        list.sortBy { it.routes?.firstOrNull()?.shortName }
                    }

                    // post
                    detours.postValue(results)

                    // Checked after posting, so an all-empty result still delivers seven empty
                    // lists before the not-found error is raised.
                    if (results.values.all { it.isEmpty() }) {
                        onError.postValue(ErrorMessage(null, R.string.error_not_found))
                    }
                },
                {
                    Timber.e(it)
                    // A failed request reports the same not-found message as an empty result.
                    onError.postValue(ErrorMessage(null, R.string.error_not_found))
                }
            )
        autoDispose(disposable)
    }
}
