/*
 * Holds the state of the notification settings screen. It edits the current NotificationSettings
 * value when the user changes toggles, days or the time frame. Fetching, saving and per-line
 * favorite changes are left to the repository. The settings LiveData is the repository's own
 * object, not a copy, so every edit here lands in repository state too.
 */
package nl.selvoto.travelguide.notifications

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import nl.selvoto.travelguide.TravelguideApplication
import nl.selvoto.travelguide.repositories.Day
import nl.selvoto.travelguide.repositories.Favorite
import nl.selvoto.travelguide.repositories.NotificationSettings
import nl.selvoto.travelguide.repositories.NotificationsRepository
import nl.selvoto.travelguide.repositories.isLoggedIn

class NotificationsViewModel : ViewModel() {
    /**
     * Taken from the application-wide Dagger component when the ViewModel is built, so that
     * component must exist before this class is created.
     */
    private val repository: NotificationsRepository = TravelguideApplication.daggerComponent.notificationRepository()

    val notificationSettings: MutableLiveData<NotificationSettings> = repository.notificationSettings
    /**
     * This is the shared login LiveData itself, so whether settings can be enabled follows the
     * login state.
     */
    val notificationSettingsEnabled: MutableLiveData<Boolean> = isLoggedIn

    fun actualSettingToggled() {
        // Set at once (toggles come on the main thread), so a second toggle reads this one.
        val value = notificationSettings.value ?: NotificationSettings()
        notificationSettings.value = value.run {
            // The == false comparison also covers null: true or null become false, and false
            // becomes true.
            copy(ovUnexpectedDelays = ovUnexpectedDelays == false)
        }

    }

    fun areNotificationsEnabledFor(dataOwner: String, linePlanningsNumber: String): Boolean {
        return repository.areNotificationsEnabledFor(dataOwner, linePlanningsNumber)
    }

    fun plannedSettingToggled() {
        val value = notificationSettings.value ?: NotificationSettings()
        notificationSettings.value = value.run {
            copy(ovExpectedDelays = ovExpectedDelays == false)
        }

    }

    fun refresh() {
        repository.refreshNotificationSettings()
    }

    fun saveChanges(doneCallback: (Boolean) -> Unit) {
        repository.saveChanges(doneCallback)
    }

    fun setDayEnabled(day: Day, activated: Boolean) {
        // Unlike the toggles, this edits the current object in place and posts it, so observers
        // receive the same instance again.
        val value = (notificationSettings.value ?: NotificationSettings())
        if (!value.daysActive.contains(day)) {
            value.daysActive.add(day)
        }
        // The flag is set on the list entry that is the same instance as day, matched by reference
        // with ===.
        value.daysActive.firstOrNull() { it === day }?.active = activated
        notificationSettings.postValue(value)
    }

    fun setNotificationEnabledStateFor(
        dataOwner: String,
        linePlanningsNumber: String,
        enabled: Boolean,
        doneCallback: (Boolean) -> Unit
    ) {
        repository.setFavoriteLine(dataOwner, linePlanningsNumber, enabled, doneCallback)
    }

    fun setNotificationsEnableStateFor(
        items: List<Favorite>,
        enabled: Boolean,
        doneCallback: (Boolean) -> Unit
    ) {
        repository.setMultipleFavoriteLines(items, enabled, doneCallback)
    }


    fun setNotificationsEnabled(enabled: Boolean) {
        (notificationSettings.value ?: NotificationSettings()).apply {
            this.enabled = enabled
            notificationSettings.postValue(this)
        }
    }

    fun updateTimeFrame(startTime: String, endTime: String) {
        val value = notificationSettings.value ?: NotificationSettings()
        value.startTimeFrame = startTime
        value.endTimeFrame = endTime
        notificationSettings.postValue(value)
    }
}
