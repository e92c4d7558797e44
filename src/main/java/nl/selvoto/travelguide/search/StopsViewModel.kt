/*
 * Gives the search screen access to the repository's search results and loads the detour overview.
 * updateDetours splits the overview's results by routeType into four LiveData lists, one each for
 * bus, tram, ferry and subway. It then tells the optional callback whether the load succeeded.
 */
package nl.selvoto.travelguide.search

import androidx.lifecycle.MutableLiveData
import nl.selvoto.travelguide.BaseViewModel
import nl.selvoto.travelguide.TravelguideApplication
import nl.selvoto.travelguide.dagger.WebService
import nl.selvoto.travelguide.data.TravelguideConfig
import nl.selvoto.travelguide.model.newapi.detour_overview.ResultsItem
import nl.selvoto.travelguide.search.models.SearchResult
import timber.log.Timber

class StopsViewModel : BaseViewModel() {
    val webservice: WebService = TravelguideApplication.daggerComponent.webService()
    private val searchRepository = TravelguideApplication.daggerComponent.searchRepository()
    /**
     * This field points to the repository's own results object, not a copy.
     */
    val searchResult: MutableLiveData<SearchResult> = searchRepository.results
    val busDetours = MutableLiveData<List<DetourItem>>()
    val tramDetours = MutableLiveData<List<DetourItem>>()
    val ferryDetours = MutableLiveData<List<DetourItem>>()
    val subwayDetours = MutableLiveData<List<DetourItem>>()

    override fun onCleared() {
        // The LiveData is shared, so posting null here means a later observer does not receive the
        // old result.
        searchResult.postValue(null)
        super.onCleared()
    }

    fun search(query: String) = searchRepository.search(query)

    /**
     * A null item yields empty strings and routeType 0.
     */
    private fun toDetourItem(item: ResultsItem?) : DetourItem {
       // type is always VIEW_TYPE_ITEM. lineNumber and routeShortName come from the same field,
       // but only lineNumber falls back to an empty string.
       return DetourItem( type = DetourGridAdapter.VIEW_TYPE_ITEM,
                          lineNumber = item?.routeShortName ?: "",
                          disruption = item?.disruptionActive,
                          routeLongName = item?.routeLongName,
                          routeShortName = item?.routeShortName,
                          routeId = item?.routeId,
                          routeType = item?.routeType ?: 0,
                          dataOwner = item?.dataownerCode ?: "",
                          linePlanningsNumber = item?.linePlanningNumber ?: "",
                          routeColor = item?.routeColor)
    }

    fun updateDetours(callback: ((Boolean) -> Unit)? = null) {

        val agencyName = TravelguideConfig.getInstance().getAgencyName()
        // Each list filters the same results: routeType 3 goes to bus, 0 to tram, 4 to ferry and 1
        // to subway. Items with any other routeType appear in no list. Null results give four
        // empty lists.
        val d = webservice.getDetoursOverview(agencyName).subscribe({ overview ->
            busDetours.postValue(overview.results?.filter { it?.routeType == 3 }?.map{ toDetourItem(it) } ?: emptyList())
            tramDetours.postValue(overview.results?.filter { it?.routeType == 0 }?.map{ toDetourItem(it) } ?: emptyList())
            ferryDetours.postValue(overview.results?.filter { it?.routeType == 4 }?.map{ toDetourItem(it) } ?: emptyList())
            subwayDetours.postValue(overview.results?.filter { it?.routeType == 1 }?.map{ toDetourItem(it) } ?: emptyList())
            // This runs only after all four lists have been posted.
            callback?.invoke(true)
        }, {
            Timber.d(it.toString())
            // On error the four lists keep their previous values.
            callback?.invoke(false)
        })
        autoDispose(d)
    }
}
