/*
 * Keeps the user's delay-notification settings and per-line notification flags in step between
 * SharedPreferences and the backend web service, and exposes both through LiveData. Reads post the
 * JSON cached in preferences first, then fetch from the backend once doUMPLoginIfNecessary
 * supplies a token, and each successful response is cached and posted again. Settings writes go
 * through saveNotificationSettings, which also gets the Firebase instance token and picks create
 * or update from the stored client id, where -1 means no registration is known. Favorite-line
 * writes are followed by a fresh fetch, so the LiveData ends up holding what the backend returned.
 */
package nl.selvoto.travelguide.repositories

import android.content.SharedPreferences
import androidx.core.content.edit
import androidx.lifecycle.MutableLiveData
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.iid.FirebaseInstanceId
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import nl.selvoto.travelguide.dagger.WebService
import nl.selvoto.travelguide.model.newapi.notifications.NotificationSchedulesItem
import nl.selvoto.travelguide.model.newapi.notifications.SetNotification
import nl.selvoto.travelguide.model.newapi.ump.AddFavoriteLine
import nl.selvoto.travelguide.model.newapi.ump.FavoriteLineDataItem
import nl.selvoto.travelguide.model.newapi.ump.FavoriteLines
import retrofit2.HttpException
import timber.log.Timber
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class NotificationsRepository @Inject constructor(
    private val prefs: SharedPreferences,
    private val webService: WebService
) {

    /**
     * Filled with postValue from network callbacks, so observers get values asynchronously:
     * usually the cached copy first, then the backend copy.
     */
    val notificationSettings = MutableLiveData<NotificationSettings>()
    val favoriteLines = MutableLiveData<FavoriteLines>()

    /**
     * Read once at construction; -1 makes saveNotificationSettings create a new registration
     * instead of updating one, and setNotificationClientId keeps this field and the preference
     * equal.
     */
    private var clientId = prefs.getInt("pref_notification_client_id", -1)

    /**
     * Both fields must match exactly, nulls included, so a null dataOwner only matches items whose
     * dataOwner is null; no loaded list, no match or a null active flag all give false.
     */
    fun areNotificationsEnabledFor(dataOwner: String?, linePlanningsNumber: String?): Boolean {
        val favorite = favoriteLines.value?.data?.firstOrNull {
            it?.dataOwner == dataOwner && it?.linePlanningsNumber == linePlanningsNumber
        }

        return favorite?.active == true
    }

    /**
     * Returns the stored item so callers can reuse its favoriteLineId; null means the backend has
     * no record for this line yet, which selects the create request in setFavoriteLine.
     */
    private fun findFavoriteLine(
        dataOwner: String,
        linePlanningsNumber: String
    ): FavoriteLineDataItem? {
        return favoriteLines.value?.data?.firstOrNull {
            it?.dataOwner == dataOwner && it.linePlanningsNumber == linePlanningsNumber
        }
    }

    /**
     * A missing key, a JSON literal null or any parse exception all yield an empty FavoriteLines,
     * so a corrupt cache never escapes as an exception.
     */
    private fun loadFavoriteLines(): FavoriteLines {
        return try {
            val contents = prefs.getString("pref_favorites", null)
            if (contents != null) {
                favoritesAdapter.fromJson(contents) ?: FavoriteLines(null, null, null)
            } else {
                FavoriteLines(null, null, null)
            }
        } catch (e: Exception) {
            Timber.e(e)
            FavoriteLines(null, null, null)
        }
    }

    /**
     * Same fallback rule as loadFavoriteLines: with nothing usable cached, notifications are off
     * and both times show the "--:--" placeholder.
     */
    private fun loadNotificationSettings(): NotificationSettings {
        return try {
            val contents = prefs.getString("pref_notifications", null)

            if (contents != null) {
                notificationSettingsAdapter.fromJson(contents) ?: NotificationSettings(false, "--:--", "--:--")
            } else {
                NotificationSettings(false, "--:--", "--:--")
            }
        } catch (e: Exception) {
            Timber.e(e)
            NotificationSettings(false, "--:--", "--:--")
        }
    }

    /**
     * Turns a backend response into the local NotificationSettings model, posts it and caches it;
     * a null schedule list leaves both the LiveData and the cache untouched.
     */
    private fun applyNotificationSettings(
        notificationSettings: nl.selvoto.travelguide.model.newapi.notifications.NotificationSettings,
        userEnteredStartTime: String,
        userEnteredEndTime: String
    ) {
        val scheduleItems = notificationSettings.data.notificationSchedules
        if (scheduleItems != null) {
            // Only the first schedule's times are used because the local model holds one time
            // frame for all days; an empty list or a null time falls back to the caller's value.
            val sharedStartTimeFrame =
                scheduleItems.firstOrNull()?.startTime
                    ?: userEnteredStartTime
            val sharedEndTimeFrame =
                scheduleItems.firstOrNull()?.endTime
                    ?: userEnteredEndTime

            val enabled = notificationSettings.data.active
            // Cuts the seconds off, e.g. "07:30:00" becomes "07:30"; the fallbacks passed in from
            // saveNotificationSettings already carry ":00", so they are cut the same way.
            val startTimeFrame = sharedStartTimeFrame.substring(0, 5)
            val endTimeFrame = sharedEndTimeFrame.substring(0, 5)
            val ovExpectedDelays = notificationSettings.data.ovExpectedDelays
            val ovUnexpectedDelays = notificationSettings.data.ovUnexpectedDelays
            // Each schedule becomes a Day carrying its schedule id and active flag, so a later
            // save can send the same ids back to the update endpoint.
            val daysActive = scheduleItems.map { scheduleItem ->
                Day.byApiValue(scheduleItem.dayOfWeek).apply {
                    id = scheduleItem.notificationScheduleId
                    active = scheduleItem.active
                }
            }.toMutableList()

            val loadedNotificationSettings =
                NotificationSettings(
                    enabled,
                    startTimeFrame,
                    endTimeFrame,
                    ovExpectedDelays,
                    ovUnexpectedDelays,
                    daysActive
                )

            this.notificationSettings.postValue(loadedNotificationSettings)
            // Caching right after posting lets the next refreshNotificationSettings show these
            // values before its own fetch returns.
            cacheNotificationSettings(loadedNotificationSettings)
        }
    }

    /**
     * Replaces the whole cached list with the latest backend result; loadFavoriteLines reads it
     * back.
     */
    private fun saveFavoriteLines(favoriteLines: FavoriteLines) {
        prefs.edit {
            putString(
                "pref_favorites",
                favoritesAdapter.toJson(favoriteLines)
            )
        }
    }

    /**
     * The order is login, Firebase instance token, request build, create or update, and only then
     * the stored client id and the applied response; doneCallback gets true only after all of
     * these succeed.
     */
    private fun saveNotificationSettings(
        notificationSettings: NotificationSettings,
        doneCallback: ((Boolean) -> Unit)? = null
    ) {
        doUMPLoginIfNecessary { token ->
            FirebaseInstanceId.getInstance().instanceId.addOnCompleteListener {
                // Both token failures are recorded to Crashlytics and end with false before any
                // backend call is made.
                if (!it.isSuccessful) {
                    FirebaseCrashlytics.getInstance()
                        .recordException(Exception("error getting Firebase instance id!"))
                    doneCallback?.invoke(false)
                    return@addOnCompleteListener
                }

                val fcmToken = it.result?.token
                if (fcmToken == null) {
                    FirebaseCrashlytics.getInstance().recordException(Exception("FCM Token is null!"))
                    doneCallback?.invoke(false)
                    return@addOnCompleteListener
                }

                // The backend expects times with seconds
                val startTime = "${notificationSettings.startTimeFrame}:00"
                // For example "07:30" is sent as "07:30:00"; applyNotificationSettings trims the
                // response back to five characters.
                val endTime = "${notificationSettings.endTimeFrame}:00"

                // Every day gets the same start and end time, while its id and active flag come
                // from daysActive.
                val setNotification = SetNotification(
                    notificationSchedules = notificationSettings.daysActive.map { day ->
                        NotificationSchedulesItem(
                            notificationScheduleId = day.id,
                            dayOfWeek = day.apiValue,
                            active = day.active,
                            startTime = startTime,
                            endTime = endTime
                        )
                    }.toMutableList(),
                    ovExpectedDelays = notificationSettings.ovExpectedDelays,
                    ovUnexpectedDelays = notificationSettings.ovUnexpectedDelays,
                    active = notificationSettings.enabled,
                    notificationToken = fcmToken
                )

                // The create response carries the new client id, which the success handler stores
                // so later saves take the update branch.
                val updateNotificationsRequest =
                    if (clientId == -1) {
                        webService.createNotificationSettings(
                            "Bearer $token",
                            setNotification
                        )
                    } else {
                        webService.updateNotificationSettings(
                            "Bearer $token",
                            clientId,
                            setNotification
                        )
                    }

                updateNotificationsRequest.subscribe(
                    { postSaveNotificationSettings ->
                        setNotificationClientId(postSaveNotificationSettings.data.notificationClientId)
                        applyNotificationSettings(
                            postSaveNotificationSettings,
                            startTime,
                            endTime
                        )
                        doneCallback?.invoke(true)
                    },
                    { error ->
                        Timber.d(error.toString())
                        if (error is HttpException) {
                            // Cached client ID is not valid anymore
                            if (error.code() == 404) {
                                // Clearing the id makes the recursive call take the create branch
                                // with the same settings and callback.
                                setNotificationClientId(-1)
                                saveNotificationSettings(notificationSettings, doneCallback)
                            } else {
                                doneCallback?.invoke(false)
                            }
                        } else {
                            doneCallback?.invoke(false)
                        }
                    })
            }
        }
    }

    /**
     * Writes the JSON that loadNotificationSettings reads back, under the same preference key.
     */
    private fun cacheNotificationSettings(notificationSettings: NotificationSettings) {
        prefs.edit {
            putString(
                "pref_notifications",
                notificationSettingsAdapter.toJson(notificationSettings)
            )
        }
    }

    /**
     * Updates memory and preferences together so that a newly constructed repository starts with
     * the same id.
     */
    fun setNotificationClientId(clientId: Int) {
        this.clientId = clientId
        prefs.edit {
            putInt("pref_notification_client_id", clientId)
        }
    }

    /**
     * Posts the cache at once, then either registers default settings when no client id exists or
     * fetches the stored ones; onFinished fires right away in the first case and after success or
     * failure in the second.
     */
    fun refreshNotificationSettings(onFinished: (() -> Unit)? = null) {
        val cachedNotificationSettings = loadNotificationSettings()
        notificationSettings.postValue(cachedNotificationSettings)

        if (clientId == -1) {
            // No callback is passed, so onFinished below does not wait for this registration to
            // finish.
            saveNotificationSettings(
                notificationSettings = NotificationSettings()
            )
            onFinished?.invoke()
        } else {
            doUMPLoginIfNecessary { token ->
                val request = webService.getNotificationSettings(
                    "Bearer $token",
                    clientId
                )

                request.subscribe(
                    { fetchedNotificationSettings ->
                        applyNotificationSettings(
                            fetchedNotificationSettings,
                            cachedNotificationSettings.startTimeFrame,
                            cachedNotificationSettings.endTimeFrame
                        )
                        onFinished?.invoke()
                    },
                    { error ->
                        Timber.d(error.toString())
                        onFinished?.invoke()
                    }
                )
            }
        }
    }

    /**
     * Sends the current notification settings to the backend; the callback reports whether
     * saving succeeded.
     */
    fun saveChanges(doneCallback: (Boolean) -> Unit) {
        // With nothing posted yet, default NotificationSettings are sent instead.
        saveNotificationSettings(
            notificationSettings.value ?: NotificationSettings(), doneCallback
        )
    }

    fun setFavoriteLine(
        dataOwner: String,
        linePlanningsNumber: String,
        notificationsEnabled: Boolean,
        doneCallback: ((Boolean) -> Unit)? = null
    ) {
        // The lookup runs after login against whatever favoriteLines holds at that moment; a match
        // supplies its favoriteLineId and selects the update request.
        doUMPLoginIfNecessary { token ->
            val matchingFavorite = findFavoriteLine(dataOwner, linePlanningsNumber)

            val addFavoriteLine = AddFavoriteLine(
                favoriteLineId = matchingFavorite?.favoriteLineId,
                linePlanningsNumber = linePlanningsNumber,
                active = notificationsEnabled,
                dataOwner = dataOwner
            )

            val request =
                if (matchingFavorite == null) {
                    webService.createFavoriteLineFor("Bearer $token", listOf(addFavoriteLine))
                } else {
                    webService.updateFavoriteLineFor("Bearer $token", listOf(addFavoriteLine))
                }

            request.subscribe({
                // postCached is false so the old cache is not posted over the change before the
                // fetch answers; doneCallback then reports the fetch result.
                syncFavoriteLineNotifications(doneCallback = doneCallback, postCached = false)
            }, {
                Timber.e(it)
                doneCallback?.invoke(false)

                // Revert cache to what the backend has, so the cache is consistent
                syncFavoriteLineNotifications()
            })
        }
    }

    // Updates the notification state of several favorite lines in a single request
    fun setMultipleFavoriteLines(
        favorites: List<Favorite>,
        notificationsEnabled: Boolean,
        doneCallback: (Boolean) -> Unit
    ) {
        // Built before login from the current favoriteLines; every line goes to the update
        // endpoint, and lines without a stored record get a null favoriteLineId.
        val multipleRequestList = favorites.map { line ->

            val matchingFavorite = findFavoriteLine(line.dataOwner, line.linePlanningsNumber)

            AddFavoriteLine(
                favoriteLineId = matchingFavorite?.favoriteLineId,
                linePlanningsNumber = line.linePlanningsNumber,
                active = notificationsEnabled,
                dataOwner = line.dataOwner
            )
        }

        doUMPLoginIfNecessary { token ->
            val updateObservable =
                webService.updateFavoriteLineFor("Bearer $token", multipleRequestList)

            updateObservable.subscribe(
                {
                    syncFavoriteLineNotifications(doneCallback = doneCallback, postCached = false)
                },
                {
                    Timber.e(it)
                    doneCallback(false)

                    // Revert cache to what the backend has, so the cache is consistent
                    syncFavoriteLineNotifications()
                }
            )
        }
    }

    /**
     * Optionally posts the cached favorite lines, then fetches them from the backend, caches and
     * posts the result and reports success through the callback.
     */
    fun syncFavoriteLineNotifications(doneCallback: ((Boolean) -> Unit)? = null, postCached: Boolean = true) {
        // Callers pass false right after a successful write, because the cache still holds the
        // values from before that write.
        if (postCached) {
            val cached = loadFavoriteLines()
            favoriteLines.postValue(cached)
        }

        doUMPLoginIfNecessary { token ->
            val request = webService.getFavoriteLinesForNotifications(
                "Bearer $token"
            )

            request.subscribe(
                { result ->
                    saveFavoriteLines(result)
                    favoriteLines.postValue(result)
                    doneCallback?.invoke(true)
                },
                { error ->
                    Timber.d(error.toString())
                    doneCallback?.invoke(false)
                }
            )
        }
    }

    /**
     * Built lazily on first use; KotlinJsonAdapterFactory lets Moshi use Kotlin constructor
     * parameters, including their defaults and nullability, when reading cached JSON.
     */
    private val notificationSettingsAdapter: JsonAdapter<NotificationSettings> by lazy {
        Moshi.Builder().add(KotlinJsonAdapterFactory()).build().adapter(NotificationSettings::class.java)
    }

    /**
     * Built separately from the settings adapter, each with its own Moshi instance.
     */
    private val favoritesAdapter: JsonAdapter<FavoriteLines> by lazy {
        Moshi.Builder().add(KotlinJsonAdapterFactory()).build().adapter(FavoriteLines::class.java)
    }
}
