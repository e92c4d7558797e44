/*
 * Keeps the user's saved stops and routes as a JSON list in SharedPreferences and mirrors them
 * with a remote favorites service reached through WebService. Local edits read the list with
 * getAll, change it, and write it back with saveAll. New items without a remote id are also posted
 * remotely, and removed items that have one are deleted remotely. After a remote add, and after
 * any remote delete attempt, syncFavoritesFromUmp clears the local list and rebuilds it from the
 * server, which also runs once on construction.
 */
package nl.selvoto.travelguide.repositories

import android.content.SharedPreferences

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import javax.inject.Inject
import javax.inject.Singleton

import nl.selvoto.travelguide.dagger.WebService
import nl.selvoto.travelguide.model.newapi.ump.UmpFavorite
import nl.selvoto.travelguide.model.newapi.ump.UmpFavoritesResult

import retrofit2.HttpException

import timber.log.Timber

@Singleton
class SavedRoutesRepository @Inject constructor(
    private val sharedPreferences: SharedPreferences,
    private val webService: WebService
) {
    /**
     * Built on first use; the parameterized type lets Moshi deserialize the generic
     * List<RouteInfo>.
     */
    private val adapter: JsonAdapter<List<RouteInfo>> by lazy {
        val moshi = Moshi.Builder()
            .add(KotlinJsonAdapterFactory())
            .build()

        moshi.adapter<List<RouteInfo>>(
            Types.newParameterizedType(
                List::class.java,
                RouteInfo::class.java
            )
        )
    }

    /**
     * -1 and null mark absent values; umpId -1 means the item has no server-side id yet.
     */
    data class RouteInfo(
        val stopId: String,
        val routeId: Int = -1,
        val direction: String? = null,
        val linePlanningsNumber: String? = null,
        val dataOwner: String? = null,
        val umpId: Int = -1,
    ) {
        /**
         * An entry without a line number is a saved stop rather than a saved route.
         */
        fun isRoute(): Boolean = linePlanningsNumber != null

        // Only stop, route, direction and line number identify a saved route; dataOwner and umpId are ignored.
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as RouteInfo

            return other.stopId == stopId && other.routeId == routeId && other.direction == direction && other.linePlanningsNumber == linePlanningsNumber
        }
    }

    init {
        // With a no-op callback, the stored list can be replaced shortly after injection.
        syncFavoritesFromUmp({ })
    }

    fun clear() {
        saveAll(emptyList())
    }


    fun add(stopId: String, routeId: Int = -1, direction: String? = null, linePlanningsNumber: String? = null, dataOwner: String? = null, umpId: Int = -1) {
        val items = getAll().toMutableList()

        val model = RouteInfo(stopId, routeId, direction, linePlanningsNumber, dataOwner, umpId)

        // Because equals ignores umpId, duplicates from the server during a sync are dropped here
        // too.
        if (items.contains(model)) return
        items.add(model)

        // Server favorites arrive with their id, so only locally created items are posted back.
        if (umpId == -1) {
            saveFavoriteToUmp(model)
        }

        saveAll(items)
    }


    fun logout() {
        clear()

        // Calls the package-level logout function, not this method.
        nl.selvoto.travelguide.repositories.logout()
    }

    fun contains(stopId: String, routeId: Int = -1, direction: String? = null, linePlanningsNumber: String? = null, dataOwner: String? = null): Boolean {
        // The probe carries umpId -1, which is harmless since equality ignores it.
        return getAll().contains(RouteInfo(stopId, routeId, direction, linePlanningsNumber, dataOwner, -1))
    }

    fun containsRoute(routeId: Int?): Boolean {
        return getAll().any { it.routeId == routeId }
    }

    fun remove(stopId: String, routeId: Int = -1, direction: String? = null, linePlanningsNumber: String? = null, dataOwner: String? = null) {
        val items = getAll().toMutableList()

        val model = RouteInfo(stopId, routeId, direction, linePlanningsNumber, dataOwner, -1)
        // The stored item is removed rather than the probe, so its real umpId reaches
        // removeFavoriteFromUmp.
        val index = items.indexOf(model)
        if (index >= 0) {
            val removedItem = items.removeAt(index)
            removeFavoriteFromUmp(removedItem)
            saveAll(items)
        }
    }

    fun getAll(): List<RouteInfo> {
        // A missing key or a null parse result both yield an empty list.
        return sharedPreferences.getString("pref_saved_routes", null)
            ?.let { adapter.fromJson(it) }
            .orEmpty()
    }

    private fun saveAll(savedItems: List<RouteInfo>) {
        sharedPreferences.edit()
            .putString("pref_saved_routes", adapter.toJson(savedItems))
            .apply()
    }

    fun syncFavoritesFromUmp(onSynced: (Boolean) -> Unit) {
        // The first callback clears the list and reports true. The second fetches favorites with
        // the access token.
        doUMPLoginIfNecessary({
            clear()
            onSynced(true)
        }) { accessToken ->
            webService.umpGetFavorites("Bearer $accessToken")
                .subscribe({ favoritesResult: UmpFavoritesResult ->
                    clear()
                    favoritesResult.data?.forEach {
                        if (it != null) {
                            // Each favorite needs a non-null stopPlaceCode. Its direction is
                            // stored as text and converted back with toInt when sent.
                            add(it.stopPlaceCode!!, it.routeId ?: -1, it.direction?.toString(), it.linePlanningsNumber, it.dataOwner, it.id)
                        }
                    }
                    // onSynced(false) means the list was rebuilt from the server; true means it
                    // was not.
                    onSynced(false)
                }, { throwable ->
                    if (throwable is HttpException) {
                        // Only 4xx responses clear local data and log out; other errors leave the
                        // list as it was.
                        if (throwable.code() >= 400 && throwable.code() < 500) {
                            clear()
                            logout()
                        }
                    }
                    Timber.e(throwable)
                    onSynced(true)
                })
        }
    }

    private fun saveFavoriteToUmp(favorite: RouteInfo) {
        doUMPLoginIfNecessary { accessToken ->
            webService.umpAddFavorite("Bearer $accessToken", UmpFavorite(favorite.stopId, favorite.routeId, favorite.linePlanningsNumber, favorite.dataOwner, favorite.direction?.toInt()))
                .subscribe({
                    // Resyncs so the local copy picks up the id the server assigned.
                    syncFavoritesFromUmp({ })
                    Timber.d(it.toString())
                }, { e ->
                    Timber.e(e)
                })
        }
    }

    private fun removeFavoriteFromUmp(favorite: RouteInfo) {
        // Items without a server id have nothing to delete remotely.
        if(favorite.umpId == -1) return

        doUMPLoginIfNecessary { accessToken ->
            webService.umpRemoveFavorite("Bearer $accessToken", favorite.umpId)
                .subscribe({
                    syncFavoritesFromUmp({ })
                    Timber.d(it.toString())
                }, { e ->
                    syncFavoritesFromUmp({ })
                    Timber.e(e)
                })
        }
    }

}
