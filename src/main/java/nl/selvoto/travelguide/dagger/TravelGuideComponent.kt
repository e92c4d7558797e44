/*
 * Singleton Dagger component built from NetworkModule and AppModule; it exposes the Application,
 * WebService, SharedPreferences and five repositories so callers can fetch them from the
 * component.
 */
package nl.selvoto.travelguide.dagger

import android.app.Application
import android.content.SharedPreferences

import dagger.Component

import javax.inject.Singleton

import nl.selvoto.travelguide.repositories.NotificationsRepository
import nl.selvoto.travelguide.repositories.RecentSearchRepository
import nl.selvoto.travelguide.repositories.SavedRoutesRepository
import nl.selvoto.travelguide.repositories.StoredItinerariesRepository
import nl.selvoto.travelguide.search.SearchRepository

@Singleton
@Component(modules = [NetworkModule::class, AppModule::class])
interface TravelGuideComponent {
    fun application(): Application

    fun webService(): WebService

    fun sharedPreferences(): SharedPreferences

    fun notificationRepository(): NotificationsRepository

    fun recentGooglePlacesRepository(): StoredItinerariesRepository

    fun recentSearchRepository(): RecentSearchRepository

    fun savedRoutesRepository(): SavedRoutesRepository

    fun searchRepository(): SearchRepository
}
