/*
 * Sends queries to WebService with the configured agency ids and posts each result to one shared
 * LiveData. Because the class is a singleton, every observer of results sees the latest search.
 */
package nl.selvoto.travelguide.search

import androidx.lifecycle.MutableLiveData
import javax.inject.Inject
import javax.inject.Singleton
import nl.selvoto.travelguide.dagger.WebService
import nl.selvoto.travelguide.data.TravelguideConfig
import nl.selvoto.travelguide.search.models.SearchResult
import timber.log.Timber

@Singleton
class SearchRepository @Inject constructor(private val webService: WebService) {

    val results = MutableLiveData<SearchResult>()

    fun search(query: String) {
        val searchAgencyIds = TravelguideConfig.getInstance().getSearchAgencyIds()
        // A failed search is only logged, so results keeps its previous value.
        webService.search(query, searchAgencyIds).subscribe({
            results.postValue(it)
        }, {
            Timber.d("error during search on query '%s': %s", query, it.message);
        })
    }
}
