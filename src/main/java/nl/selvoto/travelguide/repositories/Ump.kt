/*
 * Keeps the account session in shared preferences: the access and refresh tokens and the signed-in
 * email. Every function reads them back from there rather than from memory. A successful login or
 * a logout updates isLoggedIn and re-posts the sticky TravelguideSyncUserEvent.
 * doUMPLoginIfNecessary hands out the stored access token. refreshToken replaces both tokens one
 * caller at a time, so callers that hit an expired token together cause a single refresh request.
 */
package nl.selvoto.travelguide.repositories

import androidx.core.content.edit
import androidx.lifecycle.MutableLiveData

import de.greenrobot.event.EventBus

import java.io.IOException

import nl.selvoto.travelguide.TravelguideApplication
import nl.selvoto.travelguide.data.TravelguideConfig
import nl.selvoto.travelguide.event.TravelguideSyncUserEvent
import nl.selvoto.travelguide.model.TravelguideSyncUser
import nl.selvoto.travelguide.model.newapi.ump.UmpLoginRequest
import nl.selvoto.travelguide.model.newapi.ump.UmpRefreshRequest
import nl.selvoto.travelguide.model.newapi.ump.UmpToken

import timber.log.Timber

// The account (UMP) session: its tokens are kept in the shared preferences.

private const val PREF_ACCESS_TOKEN = "pref_ump_access_token"
private const val PREF_REFRESH_TOKEN = "pref_ump_refresh_token"
private const val PREF_USER = "pref_ump_user"

/**
 * A getter, so the preferences are fetched from the component on every use instead of once when
 * the file is loaded.
 */
private val prefs get() = TravelguideApplication.daggerComponent.sharedPreferences()

/**
 * Whether an account is signed in; starts from the stored tokens.
 */
val isLoggedIn: MutableLiveData<Boolean> by lazy {
    // Read once, on first access. In this file only login and logout change it afterwards, so a
    // failed token refresh leaves it true.
    MutableLiveData(prefs.getString(PREF_ACCESS_TOKEN, null) != null)
}

private fun storeTokens(token: UmpToken) {
    // commit writes synchronously, so both tokens are stored together before the caller goes on.
    prefs.edit(commit = true) {
        putString(PREF_ACCESS_TOKEN, token.accessToken)
        putString(PREF_REFRESH_TOKEN, token.refreshToken)
    }
}

/**
 * Signs in; the callback (on a background thread) tells whether it worked.
 */
fun doEmailPasswordLogin(email: String, password: String, callback: (Boolean) -> Unit) {
    TravelguideApplication.daggerComponent.webService().umpLogin(UmpLoginRequest(email, password))
        .subscribe({ token ->
            storeTokens(token)
            // The email must be stored before postSyncUser, which reads it back to build the
            // sticky event.
            prefs.edit(commit = true) { putString(PREF_USER, email) }
            postSyncUser()
            // postValue, not setValue, because the subscriber runs off the main thread.
            isLoggedIn.postValue(true)
            callback(true)
        }, { error ->
            Timber.e(error)
            callback(false)
        })
}

/**
 * Hands the access token to onToken when signed in. Otherwise onNotLoggedIn runs, unless this
 * build signs in anonymously, where the local state is kept as it is.
 */
fun doUMPLoginIfNecessary(onNotLoggedIn: (() -> Unit)? = null, onToken: (String) -> Unit) {
    val token = prefs.getString(PREF_ACCESS_TOKEN, null)
    if (token != null) {
        onToken(token)
    } else if (!TravelguideConfig.getInstance().hasAnonymousLogin()) {
        onNotLoggedIn?.invoke()
    }
}

private val refreshLock = Any()

/**
 * Swaps the refresh token for new tokens, synchronously, and returns the new access token.
 * Throws IOException when there is no refresh token or the backend refuses it.
 * One refresh at a time: a caller that waited while another refreshed goes on with its token.
 */
@Throws(IOException::class)
fun refreshToken(): String {
    // Captured before waiting on the lock; it is the token this caller saw rejected. Example: two
    // callers both hold token A. The first refreshes to B. The second then finds B, which differs
    // from A, inside the lock and returns B without a request.
    val rejected = prefs.getString(PREF_ACCESS_TOKEN, null)
    synchronized(refreshLock) {
        // A stored token is also returned when none existed on entry (rejected is null). A null
        // stored token always leads to a real refresh.
        prefs.getString(PREF_ACCESS_TOKEN, null)?.takeIf { it != rejected }?.let { return it }
        return refreshTokenNow()
    }
}

private fun refreshTokenNow(): String {
    val refresh = prefs.getString(PREF_REFRESH_TOKEN, null) ?: throw IOException("No refresh token")
    // Taken out while the request runs, so a 401 on the refresh call itself (which brings the
    // authenticator back here) ends at once instead of refreshing again.
    prefs.edit(commit = true) { remove(PREF_REFRESH_TOKEN) }
    val response = try {
        TravelguideApplication.daggerComponent.webService().umpRefreshToken(UmpRefreshRequest(refresh)).execute()
    } catch (e: IOException) {
        // Only a network failure puts the refresh token back. A refused response leaves it
        // removed, so the next refreshToken throws "No refresh token".
        prefs.edit(commit = true) { putString(PREF_REFRESH_TOKEN, refresh) }
        throw e
    }
    // A response without a body, as for a non-success status, becomes an IOException carrying the
    // HTTP code.
    val token = response.body() ?: throw IOException("Token refresh refused: ${response.code()}")
    storeTokens(token)
    return token.accessToken
}

/**
 * Forgets the tokens; isLoggedIn becomes false.
 */
fun logout() {
    prefs.edit(commit = true) {
        remove(PREF_ACCESS_TOKEN)
        remove(PREF_REFRESH_TOKEN)
        remove(PREF_USER)
    }
    // Runs after the removal, so it finds no user and clears the sticky event.
    postSyncUser()
    isLoggedIn.postValue(false)
}

/**
 * Posts the signed-in user as the sticky TravelguideSyncUserEvent, or removes it when there is none.
 */
fun postSyncUser() {
    val uid = prefs.getString(PREF_USER, null)
    if (uid != null) {
        EventBus.getDefault().postSticky(TravelguideSyncUserEvent(TravelguideSyncUser(uid)))
    } else {
        EventBus.getDefault().removeStickyEvent(TravelguideSyncUserEvent::class.java)
    }
}
