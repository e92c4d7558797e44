/*
 * Shared base for stop and route detail screens. setupAlerts fills a warning label and a
 * web-ticket button from a list of routes. Clicking the label hands the distinct alert ids to the
 * activity-scoped view model. setupView observes that view model's showAlert data and, depending
 * on how many items arrive, opens the detour detail screen directly or first shows a chooser
 * dialog.
 */
package nl.selvoto.travelguide.ui.activity

import android.content.Intent
import android.widget.Button

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import me.moop.kit.view.CustomFontTextView

import nl.selvoto.travelguide.R
import nl.selvoto.travelguide.data.TravelguideConfig
import nl.selvoto.travelguide.detours.DetoursAdapter
import nl.selvoto.travelguide.detours.DetoursDetailActivity
import nl.selvoto.travelguide.model.newapi.Route
import nl.selvoto.travelguide.stop.AlertAdapter
import nl.selvoto.travelguide.stop.StopDetailsViewModel
import nl.selvoto.travelguide.util.PixDip

abstract class BaseStopRouteDetailsActivity : TravelguideBaseActivity() {
    /**
     * Created on first access, so the provider lookup runs only once the activity exists; the
     * click handler and the observer then share this instance.
     */
    val stopDetailsViewModel by lazy {
        ViewModelProviders.of(this).get(StopDetailsViewModel::class.java)
    }

    fun showDetourChooser(list: List<DetoursAdapter.Item>) {
        val adapter = AlertAdapter(this, R.layout.alert_choose_dialog_item)
        list.forEach {
            adapter.add(it)
        }
        // The dialog rows keep the order of list, so the tapped position which indexes back into
        // the same list to pick the item sent to the detail screen.
        AlertDialog.Builder(this)
            .setTitle(R.string.title_choose_alert)
            .setAdapter(adapter) { _, which ->
                startActivity(
                    Intent(this, DetoursDetailActivity::class.java)
                        .putExtra(DetoursDetailActivity.EXTRA_ITEM, list[which])
                )
            }
            .show()
    }

    fun setupAlerts(routes: List<Route?>, isStop: Boolean, lineSelected: Boolean) {
        val alert = findViewById<CustomFontTextView>(R.id.alert)
        // Keeps routes whose disruptionActive is true, then drops null routes.
        val filteredRoutes = routes.filter { it?.disruptionActive == true }.filterNotNull()
        // Visibility is set before the early return, so a label shown for earlier routes is hidden
        // again when no route is disrupted.
        alert.isVisible = filteredRoutes.isNotEmpty()
        val names = routes.map { it?.agencyId }
        val agencyName = TravelguideConfig.getInstance().agencyName
        val agencyLongName = TravelguideConfig.getInstance().agencyLongName
        val hasWebTicketSupport = TravelguideConfig.getInstance().hasWebTicketSupport()
        // The button looks at all routes, not only disrupted ones: it appears when some agencyId
        // equals the configured short or long agency name, a line is selected and web tickets are
        // supported.
        findViewById<Button>(R.id.webTicketButton).isVisible =
            (names.contains(agencyName) || names.contains(agencyLongName)) && lineSelected && hasWebTicketSupport

        // Everything below styles and fills the label, so it is skipped while the label is hidden.
        if (filteredRoutes.isEmpty()) {
            return
        }
        alert.setCompoundDrawablesWithIntrinsicBounds(
            AppCompatResources.getDrawable(
                this,
                R.drawable.ic_warning_round
            ), null, null, null
        )
        // Half the space left after a 40dp icon in a big list-item height, e.g. 57px minus 40px is
        // 17, giving 8.
        val margin =
            (resources.getDimensionPixelSize(R.dimen.size_list_item_big) - PixDip.dipToPixel(
                40f,
                resources
            )) / 2
        alert.compoundDrawablePadding = margin
        // The remainder of the same subtraction goes to the left padding, so an odd leftover is
        // not lost: 17 gives padding 9 and drawable padding 8.
        alert.setPadding(
            margin + (resources.getDimensionPixelSize(R.dimen.size_list_item_big) - PixDip.dipToPixel(
                40f,
                resources
            )) % 2, 0, 0, 0
        )
        // Null alert lists and null ids are skipped and duplicates removed, so the count below
        // counts distinct alerts.
        val list = arrayListOf<String>().apply {
            filteredRoutes.map { it.alerts }
                .forEach {
                    it?.forEach { alertId ->
                        if (alertId != null) {
                            add(alertId)
                        }
                    }
                }
        }.distinct()
        val listSize = list.size
        // Disrupted routes may carry no alert ids; then the label keeps whatever text it had.
        if (listSize > 0) {
            val text = when {
                isStop -> getString(R.string.stop)
                else -> getString(R.string.line)
            }
            alert.text = getString(
                when (listSize) {
                    // Singular string for one alert, plural otherwise; both take the count and the
                    // stop or line word as format arguments.
                    1 -> R.string.warning_detour
                    else -> R.string.warnings_detour
                }, listSize, text
            )
        }
        alert.setOnClickListener {
            stopDetailsViewModel.onAlertClicked(list)
        }
    }

    override fun setupView() {
        // Bound to this activity's lifecycle; a null value is ignored and an empty list does
        // nothing.
        stopDetailsViewModel.showAlert.observe(this, Observer {
            if (it == null) return@Observer
            when (it.size) {
                0 -> {
                }
                1 -> {
                    startActivity(
                        Intent(
                            this,
                            DetoursDetailActivity::class.java
                        ).putExtra(DetoursDetailActivity.EXTRA_ITEM, it.first())
                    )
                }
                else -> {
                    // Two or more items need a choice before the detail screen opens.
                    showDetourChooser(it)
                }
            }
        })

    }
}
