/*
 * Shows either an email/password login form or the signed-in user's uid, depending on whether a
 * sticky sync-user event is on the EventBus. setupData reads that event and sets dataLoaded.
 * setupView wires the click, text and key listeners. updateView then shows one of the background,
 * login and logged-in layouts, plus a small progress bar, based on dataLoaded, syncUser and
 * isLoading. Login starts from the login button or the Enter key in the password field, and its
 * callback refreshes the view on the UI thread, then either finishes the screen or shows an error
 * dialog.
 */
package nl.selvoto.travelguide.ui.activity

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import de.greenrobot.event.EventBus

import me.moop.kit.view.CustomFontButton
import me.moop.kit.view.CustomFontEditText
import me.moop.kit.view.CustomFontTextView

import nl.selvoto.travelguide.R
import nl.selvoto.travelguide.TravelguideApplication
import nl.selvoto.travelguide.dagger.WebService
import nl.selvoto.travelguide.data.TravelguideConfig
import nl.selvoto.travelguide.event.TravelguideSyncUserEvent
import nl.selvoto.travelguide.model.TravelguideSyncUser
import nl.selvoto.travelguide.repositories.doEmailPasswordLogin
import nl.selvoto.travelguide.repositories.logout
import nl.selvoto.travelguide.ui.animation.IntentAnimation
import nl.selvoto.travelguide.view.CustomTextInputLayout

class ProfileActivity : TravelguideBaseActivity(), View.OnClickListener, TextWatcher, View.OnKeyListener {

    /**
     * Stays null when no sticky user event exists, which makes updateView show the login form
     * instead of the logged-in layout.
     */
    private var syncUser: TravelguideSyncUser? = null

    // Whether setupData() has run; until then neither the login view nor the logged-in view is shown.
    private var dataLoaded = false
    /**
     * Set to true by loginUser before the request and cleared in its callback; updateView uses it
     * to show or hide pbLoadingSmall.
     */
    private var isLoading = false
    /**
     * Only afterTextChanged reads this flag; while it is true, each edit re-tests the email and
     * clears the tilEmail error once the text matches.
     */
    private var emailValidationPending = false

    internal var webservice: WebService = TravelguideApplication.daggerComponent.webService()

    companion object {
        val EMAIL_REGEX = "^[a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,10}\$"
    }

    /**
     * Ignores the passed animation and always uses SLIDE_OVER_UP.
     */
    override fun setAnimation(animation: IntentAnimation) {
        mAnimation = IntentAnimation.SLIDE_OVER_UP
    }

    override fun setupData() {
        // The safe call yields null both when no sticky event was posted and when the event
        // carries no user.
        syncUser = EventBus.getDefault().getStickyEvent(TravelguideSyncUserEvent::class.java)?.user

        dataLoaded = true
    }

    override fun setupView() {
        setContentView(R.layout.profile)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.up_button_themed)

        findViewById<CustomFontButton>(R.id.btnRegister).setOnClickListener(this)
        findViewById<CustomFontButton>(R.id.btnLogin).setOnClickListener(this)
        findViewById<CustomFontButton>(R.id.btnDeveloper).setOnClickListener(this)
        findViewById<CustomFontTextView>(R.id.txtvLogout).setOnClickListener(this)

        // When reset is disabled, the link is hidden and gets no listener, so the forgot-password
        // branch in onClick cannot fire.
        if (TravelguideConfig.getInstance().isResetPasswordEnabled) {
            findViewById<TextView>(R.id.txtvForgotPassword).setOnClickListener(this)
        } else {
            findViewById<TextView>(R.id.txtvForgotPassword).visibility = View.GONE
        }

        findViewById<CustomFontEditText>(R.id.etxtEmail).addTextChangedListener(this)
        findViewById<CustomFontEditText>(R.id.etxtPassword).setOnKeyListener(this)
    }

    override fun updateView() {
        // The three branches cover not-yet-loaded, logged-out and logged-in, and each one makes
        // exactly one of the three containers visible.
        if (!dataLoaded) {
            findViewById<View>(android.R.id.background).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.rlLogin).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.rlLoggedIn).visibility = View.GONE
        } else if (syncUser == null) {
            findViewById<View>(android.R.id.background).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.rlLogin).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.rlLoggedIn).visibility = View.GONE
        } else {
            findViewById<View>(android.R.id.background).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.rlLogin).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.rlLoggedIn).visibility = View.VISIBLE

            // The !! relies on this branch only running when syncUser was just checked to be
            // non-null.
            findViewById<CustomFontTextView>(R.id.txtvUsername).text = syncUser!!.uid
        }
        if (isLoading) {
            findViewById<ProgressBar>(R.id.pbLoadingSmall).visibility = View.VISIBLE
        } else {
            findViewById<ProgressBar>(R.id.pbLoadingSmall).visibility = View.GONE
        }
    }

    override fun afterTextChanged(s: Editable) {
        // Once the email matches the pattern, clear the pending validation error
        if (emailValidationPending) {
            if (findViewById<CustomFontEditText>(R.id.etxtEmail).text.toString().matches(EMAIL_REGEX.toRegex())) {
                emailValidationPending = false
                findViewById<CustomTextInputLayout>(R.id.tilEmail).isErrorEnabled = false
            }
        }
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
    }

    override fun onClick(view: View) {
        // Each branch looks the view up again and compares it with the clicked view, so a click on
        // a view not listed here falls through to else.
        when (view) {
            findViewById<CustomFontButton>(R.id.btnRegister) -> {
                startActivity(TravelguideConfig.getInstance().getRegisterUserIntent(this))
            }
            findViewById<CustomFontButton>(R.id.btnLogin) -> {
                loginUser()
            }
            findViewById<CustomFontButton>(R.id.btnDeveloper) -> {
                startActivity(Intent(applicationContext, DeveloperActivity::class.java))
            }
            findViewById<TextView>(R.id.txtvForgotPassword) -> {
                // With no custom URL configured, tapping the link does nothing.
                if (TravelguideConfig.getInstance().getCustomForgotPasswordUrl() != null) {
                    val uri = Uri.parse(TravelguideConfig.getInstance().getCustomForgotPasswordUrl())
                    startActivity(Intent(Intent.ACTION_VIEW, uri))
                }
            }
            findViewById<TextView>(R.id.txtvLogout) -> {
                // Finishing right after logout closes the screen rather than switching it to the
                // login form.
                logout()
                finish()
            } else -> {
            // Do nothing
            }
        }
    }

    fun loginUser() {
        isLoading = true
        updateView()
        // Sends the current field texts; the callback may arrive off the main thread, which is why
        // the view update is wrapped in runOnUiThread.
        doEmailPasswordLogin(
            findViewById<CustomFontEditText>(R.id.etxtEmail).text.toString(),
            findViewById<CustomFontEditText>(R.id.etxtPassword).text.toString()
        ) { success ->
            isLoading = false
            runOnUiThread {
                updateView()

                if (success) {
                    finish()
                } else {
                    AlertDialog.Builder(this)
                        .setMessage(R.string.login_error_auth)
                        .setPositiveButton(R.string.ok, null)
                        .show()
                }
            }
        }
    }

    override fun onKey(view: View, keyCode: Int, event: KeyEvent): Boolean {
        // Checking ACTION_DOWN means one Enter press, which sends both down and up events, starts
        // only one login; returning true consumes the key.
        return if (view == findViewById<CustomFontEditText>(R.id.etxtPassword)
            && event.action == KeyEvent.ACTION_DOWN
            && keyCode == KeyEvent.KEYCODE_ENTER) {
            loginUser()
            true
        } else {
            false
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar up arrow closes the screen; any other item goes to the base class.
        return if (item.itemId == android.R.id.home) {
            finish()
            true
        } else super.onOptionsItemSelected(item)
    }
}
