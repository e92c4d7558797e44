/*
 * Gives the Dagger graph the Application passed in, as a singleton, and that Application's default
 * SharedPreferences.
 */
package nl.selvoto.travelguide.dagger

import android.app.Application
import android.content.SharedPreferences
import android.preference.PreferenceManager

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

@Module
class AppModule(private val application: Application) {

    @Provides
    @Singleton
    fun providesApplication(): Application = application

    /**
     * Unscoped, so each injection looks the preferences up again.
     */
    @Provides
    fun providesSharedPreferences(): SharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(application)

}
