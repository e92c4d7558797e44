/*
 * A read-only screen listing TravelguideConfig values as "label: value" lines in a single
 * TextView. Nothing loads or changes while it is open, so setupData and updateView stay empty and
 * the text is built once in setupView.
 */
package nl.selvoto.travelguide.ui.activity

import android.view.MenuItem
import android.widget.TextView
import nl.selvoto.travelguide.R
import nl.selvoto.travelguide.data.TravelguideConfig

/**
 * Shows this build's settings, read-only. Opened from the developer button of ProfileActivity.
 */
class DeveloperActivity : TravelguideBaseActivity() {

    override fun setupData() {
    }

    override fun setupView() {
        setContentView(R.layout.activity_developer)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        val config = TravelguideConfig.getInstance()
        // The values have mixed types. The string template prints booleans as true or false and a
        // null value as the word null. Example: a build without bikes shows "Bikes: false".
        findViewById<TextView>(R.id.settings).text = listOf(
            "API" to config.apiBase,
            "Agency" to "${config.agencyName} / ${config.agencyLongName}",
            "App id" to config.appId,
            "HMAC user" to config.hmacUsername,
            "Bikes" to config.hasBikesSupport(),
            "Weather" to config.showWeatherInfo(),
            "Detours in search" to config.shouldShowDetours(),
            "Park and ride" to config.hasOVBikeAndPR(),
            "Web ticket" to config.hasWebTicketSupport(),
            "Flex planner" to config.isFlexAvailable(),
            "Coloured subway" to config.hasColoredSubway(),
            "Agency filter" to config.filterOnAgency,
            "Map style" to config.styleMap(),
            "Reset password" to config.isResetPasswordEnabled,
            "Anonymous login" to config.hasAnonymousLogin(),
            "9292" to config.has9292Support()
        ).joinToString("\n") { "${it.first}: ${it.second}" }
    }

    override fun updateView() {
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // finish goes through TravelguideBaseActivity, which plays the close transition when
            // an animation was set.
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
