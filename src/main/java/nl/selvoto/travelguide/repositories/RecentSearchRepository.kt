/*
 * Keeps up to ten recently searched places as JSON in shared preferences under "recent_search".
 * store reads the list through load, moves a repeated place to the end, drops the oldest entry
 * when needed and writes the list back.
 */
package nl.selvoto.travelguide.repositories

import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import javax.inject.Inject
import javax.inject.Singleton
import nl.selvoto.travelguide.TravelguideApplication
import nl.selvoto.travelguide.model.GooglePlace
import timber.log.Timber

@Singleton
class RecentSearchRepository @Inject constructor() {
    private val gson: Gson = GsonBuilder().create()
    val sharedPreferences: SharedPreferences = TravelguideApplication.daggerComponent.sharedPreferences()

    fun load(): RecentSearch {
        try {
            // A missing key parses "{}", and any parse exception falls back to a new RecentSearch.
            return gson.fromJson(
                    sharedPreferences.getString("recent_search", "{}"),
                    RecentSearch::class.java
            )
        } catch (e: Exception) {
            Timber.d("No value for recent_search")
        }
        return RecentSearch()
    }

    fun store(googlePlace: GooglePlace) {
        val recentSearch = load()
        val names = recentSearch.items.map { it.mMainText }
        // Places match by mMainText only, so two places that share that text count as the same.
        val foundPlace = names.firstOrNull{ it == googlePlace.mMainText}
        if (foundPlace != null) {
            //remove the existing one so it'll be the last one again
            recentSearch.items.removeAt(names.indexOf(foundPlace))
        }
        recentSearch.items.add(googlePlace)
        // Each call adds one item, so dropping the first, oldest entry keeps the list at ten.
        if (recentSearch.items.size > 10) {
            recentSearch.items.remove(recentSearch.items.first())
        }
        val json = gson.toJson(recentSearch)
        sharedPreferences.edit().putString("recent_search", json).apply()
    }
}
