/*
 * Shows a single detour item that arrives as a Serializable intent extra under EXTRA_ITEM. It
 * renders the item's header, its HTML body with clickable web links, its start and end dates, a
 * last-update line and its route numbers. All binding happens once in onCreate, and the base-class
 * hooks setupData, setupView and updateView are left empty. The item is read lazily on first
 * access, so starting the activity without that extra fails as soon as onCreate binds the views.
 * The home button closes the screen.
 */
package nl.selvoto.travelguide.detours

import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.util.Linkify
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources

import nl.selvoto.travelguide.R
import nl.selvoto.travelguide.ui.activity.TravelguideBaseActivity
import nl.selvoto.travelguide.ui.view.RouteNumbersView

class DetoursDetailActivity : TravelguideBaseActivity() {

    /**
     * Read once, on first access in onCreate, and cached after that; the cast throws if the extra
     * is missing or is not a DetoursAdapter.Item.
     */
    private val item: DetoursAdapter.Item by lazy { intent.getSerializableExtra(EXTRA_ITEM) as DetoursAdapter.Item }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_detours_detail)

        supportActionBar?.run {
            title = getString(R.string.title_detour)
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(AppCompatResources.getDrawable(this@DetoursDetailActivity, R.drawable.ic_close))
        }

        findViewById<TextView>(R.id.header).text = item.header
        // Html.fromHtml with a flags argument exists only from API 24 (N), so older devices fall
        // back to the one-argument form.
        findViewById<TextView>(R.id.text).text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml(item.text, Html.FROM_HTML_MODE_LEGACY) else Html.fromHtml(item.text)
        // Runs after the text is set because Linkify scans the text the view currently holds,
        // turning bare web URLs into clickable spans.
        Linkify.addLinks(findViewById<TextView>(R.id.text), Linkify.WEB_URLS)

        // Each icon goes in the start (left) slot, leaving the other three drawables empty.
        findViewById<TextView>(R.id.detourFromDate).setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(this@DetoursDetailActivity, R.drawable.date), null, null, null)
        findViewById<TextView>(R.id.detourToDate).setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(this@DetoursDetailActivity, R.drawable.arrow_right), null, null, null)


        // Missing values are handled differently: with no start time its view is hidden, with no
        // end time the view shows the "unknown" string, and with no update time the last-update
        // line is hidden; otherwise that time is formatted into R.string.last_update.
        item.startTime?.let { findViewById<TextView>(R.id.detourFromDate).text = it } ?: run { findViewById<TextView>(R.id.detourFromDate).visibility = View.GONE }
        item.endTime?.let { findViewById<TextView>(R.id.detourToDate).text = it } ?: findViewById<TextView>(R.id.detourToDate).setText(R.string.unknown)
        item.lastTimeUpdate?.let { findViewById<TextView>(R.id.detourLastUpdate).text = getString(R.string.last_update, it) } ?: run { findViewById<TextView>(R.id.detourLastUpdate).visibility = View.GONE }


        findViewById<RouteNumbersView>(R.id.routeNumbersView).setRoutesInterface(item.routes)
    }

    override fun setupData() {

    }

    override fun setupView() {

    }

    override fun updateView() {

    }

    /**
     * The home/up arrow, shown with the close icon, finishes this activity and consumes the event;
     * any other item goes to the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    companion object {
        /**
         * The same key is used by DetoursOverviewActivity when it starts this screen.
         */
        const val EXTRA_ITEM = "item"
    }
}
