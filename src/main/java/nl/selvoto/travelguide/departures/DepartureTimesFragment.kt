/*
 * Shows the departures list and keeps it current while the tab is visible. onResume registers for
 * bus events, syncs the account and starts a self-repeating refresh, and onPause stops both. Each
 * refresh reads the location when allowed and asks the view model for the headline, departures and
 * weather. The observers set up in setupView push the resulting LiveData into the adapter. Taps in
 * the list come back through the adapter's callbacks.
 */
package nl.selvoto.travelguide.departures

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.gms.location.LocationServices
import de.greenrobot.event.EventBus
import nl.boydroid.grantMe
import nl.selvoto.travelguide.R
import nl.selvoto.travelguide.TravelguideApplication
import nl.selvoto.travelguide.event.OnBackPressedEvent
import nl.selvoto.travelguide.extensions.inflate
import nl.selvoto.travelguide.headline.HeadlineDetailsActivity
import nl.selvoto.travelguide.stop.StopDetailsActivity
import nl.selvoto.travelguide.ui.fragment.TravelguideFragment

/**
 * The departures tab: headline, saved stops and lines, and the stops around the device, refreshed
 * while the tab is resumed.
 */
class DepartureTimesFragment : TravelguideFragment() {

    /**
     * Created on first use and scoped to this fragment, so it survives rotation.
     */
    private val viewModel by lazy { ViewModelProviders.of(this).get(DepartureTimesViewModel::class.java) }
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Each run schedules the next one REFRESH_INTERVAL later, so once posted it repeats every 30
     * seconds until onPause removes it.
     */
    private val refresher = object : Runnable {
        override fun run() {
            refresh()
            handler.postDelayed(this, REFRESH_INTERVAL)
        }
    }

    /**
     * The lambdas read viewModel only when a row is tapped, so building the adapter here does not
     * create the view model early.
     */
    private val adapter = DepartureTimesAdapter(
        { viewModel.onStopOrRouteSelected(it) },
        { startActivity(Intent(context, HeadlineDetailsActivity::class.java).putExtra(HeadlineDetailsActivity.EXTRA_ITEM, it)) },
        { viewModel.removeSavedStop(it) },
        { askLocationPermission() }
    )

    override val screenName: String
        get() = "Vertrektijden scherm"

    override fun generateView(inflater: LayoutInflater, container: ViewGroup): View {
        return container.inflate(R.layout.fragment_departure_times)
    }

    override fun setupData() {
    }

    override fun setupView() {
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        val swipeRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        swipeRefreshLayout.setOnRefreshListener { refresh() }

        viewModel.departureTimes.observe(viewLifecycleOwner, Observer {
            // Any emission ends a pull-to-refresh spinner, whether or not the list changed.
            swipeRefreshLayout.isRefreshing = false
            adapter.updateItems(it)
        })
        viewModel.showStopOrRouteDetails.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                // Cleared, so coming back to this tab does not open it again.
                viewModel.onStopOrRouteSelected(null)
                startActivity(Intent(context, StopDetailsActivity::class.java).putExtra(StopDetailsActivity.EXTRA_ITEM, it))
            }
        })
    }

    override fun updateView() {
    }

    override fun onResume() {
        super.onResume()
        EventBus.getDefault().register(this)
        viewModel.syncUmp()
        // post runs the first refresh on the next pass of the main loop, and after that the
        // refresher keeps the 30-second rhythm.
        handler.post(refresher)
    }

    override fun onPause() {
        // Drops any pending refresh so no reload runs while the tab is paused; the next onResume
        // posts it again.
        handler.removeCallbacks(refresher)
        EventBus.getDefault().unregister(this)
        super.onPause()
    }

    private fun hasLocationPermission() =
        ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED

    /**
     * Reads the device's last location (none without permission) and reloads every section.
     */
    private fun refresh() {
        val permitted = hasLocationPermission()
        viewModel.locationEnabled = permitted
        val client = (requireActivity().application as TravelguideApplication).googleApiClient
        // There is no location when permission is missing or the client has not finished
        // connecting, and getLastLocation itself can also return null.
        val location = if (permitted && client.isConnected) LocationServices.FusedLocationApi.getLastLocation(client) else null
        viewModel.getHeadline()
        viewModel.refreshDepartureTimes(location)
        // Weather is requested only when a location is known.
        location?.let { viewModel.getWeather(context, it) }
    }

    private fun askLocationPermission() {
        // Only a grant triggers a refresh, which then reads the new location; a refusal leaves the
        // list as it is.
        grantMe(
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        ) { didGrant ->
            if (didGrant) refresh()
        }
    }

    /**
     * EventBus calls this by name. When the back press belongs to this tab's section number, the
     * activity closes; without arguments the comparison gets null and never matches.
     */
    fun onEvent(event: OnBackPressedEvent) {
        if (event.selectedPage == arguments?.getInt(ARG_SECTION_NUMBER, -1)) {
            activity?.finish()
        }
    }

    companion object {
        const val ARG_SECTION_NUMBER = "section_number"
        private const val REFRESH_INTERVAL = 30_000L

        /**
         * The section number travels in the arguments, so it is still there when the system
         * recreates the fragment.
         */
        @JvmStatic
        fun newInstance(sectionNumber: Int) = DepartureTimesFragment().apply {
            arguments = Bundle().apply { putInt(ARG_SECTION_NUMBER, sectionNumber) }
        }
    }
}
