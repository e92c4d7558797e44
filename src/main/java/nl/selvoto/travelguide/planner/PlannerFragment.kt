/*
 * Keeps two text fields, from and to, in step with one shared list of location choices and one
 * list of planned itineraries. Focusing a field records it in activeField. Typing refreshes the
 * choices, and a pick stores the place in places and sets its chosen flag. plan runs only when
 * both flags are set, and a null place becomes the device's last known location before
 * PlannerViewModel is asked. Plans arrive through viewModel.plan, and tapping one pushes a detail
 * fragment on the child back stack, which a back press pops first.
 */
package nl.selvoto.travelguide.planner

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.location.LocationServices
import de.greenrobot.event.EventBus
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import nl.selvoto.travelguide.R
import nl.selvoto.travelguide.TravelguideApplication
import nl.selvoto.travelguide.adapter.PlannerOptionsListAdapter
import nl.selvoto.travelguide.event.OnBackPressedEvent
import nl.selvoto.travelguide.extensions.inflate
import nl.selvoto.travelguide.extensions.launchUrl
import nl.selvoto.travelguide.model.GooglePlace
import nl.selvoto.travelguide.model.GooglePlaceDetails
import nl.selvoto.travelguide.search.models.Location
import nl.selvoto.travelguide.ui.dialog.PlannerOptionsDialog
import nl.selvoto.travelguide.ui.fragment.ItineraryDetailFragment
import nl.selvoto.travelguide.ui.fragment.LocationResultsAdapter
import nl.selvoto.travelguide.ui.fragment.TravelguideFragment
import timber.log.Timber

/**
 * The journey planner tab: choose from and to (search results, recent places, the current
 * location), the travel options, plan, and open an itinerary.
 */
class PlannerFragment : TravelguideFragment() {

    /**
     * Scoped to this fragment and created on first use, which is the observe call in setupView.
     */
    private val viewModel by lazy { ViewModelProviders.of(this).get(PlannerViewModel::class.java) }
    private val webService by lazy { TravelguideApplication.daggerComponent.webService() }
    private val recentSearchRepository by lazy { TravelguideApplication.daggerComponent.recentSearchRepository() }
    private val optionsDialog = PlannerOptionsDialog()
    /**
     * Stays null until the options dialog reports a change, and plan then falls back to the
     * default checked options.
     */
    private var modes: List<String>? = null

    /** From (0) and to (1); null is the current location. */
    private val places = arrayOfNulls<GooglePlace>(2)
    /**
     * From starts chosen, because its field shows the current location and places[0] is null. To
     * must be picked first.
     */
    private val chosen = booleanArrayOf(true, false)
    /**
     * -1 means no field is picking, and onPlaceChosen ignores taps while it holds.
     */
    private var activeField = -1
    /**
     * True only while setFieldText runs, so the watcher can tell code from typing and neither
     * clears chosen nor starts a search.
     */
    private var settingText = false
    /**
     * The running search, if any. Each new query disposes it, so an older response can't overwrite
     * newer results.
     */
    private var search: Disposable? = null

    /**
     * onPlaceChosen compares this by identity, so this very instance must be the one listed. It is
     * lazy because getString needs an attached context.
     */
    private val currentLocation by lazy {
        GooglePlace().apply {
            mMainText = getString(R.string.screens_current_location)
            // A place without coordinates is not listed; the device's location is read when planning.
            googlePlaceDetails = GooglePlaceDetails(0.0, 0.0)
        }
    }

    private val locationAdapter = LocationResultsAdapter { onPlaceChosen(it) }
    /**
     * Itinerary rows report their index to showItinerary. A flex row passes a URL, and a null URL
     * does nothing.
     */
    private val itineraryAdapter = ItineraryAdapter({ showItinerary(it) },
        object : FlexItineraryViewHolder.OnFlexPlannerItemClickedListener {
            override fun onClicked(url: String?) {
                // The host activity must be an AppCompatActivity, or this cast throws.
                url?.let { (activity as AppCompatActivity).launchUrl(it) }
            }
        })

    /**
     * Set in setupView. showLocations, onPlaceChosen and onEvent use them, so none of these may
     * run before it.
     */
    private lateinit var fields: List<EditText>
    private lateinit var locationsView: RecyclerView

    override val screenName: String
        get() = "Reisplanner scherm"

    override fun generateView(inflater: LayoutInflater, container: ViewGroup): View {
        return container.inflate(R.layout.fragment_planner)
    }

    override fun setupData() {
    }

    /**
     * fields must exist before setFieldText, which indexes them. The current location text goes in
     * before the watchers are added, so it never counts as typing.
     */
    override fun setupView() {
        val view = requireView()
        fields = listOf(view.findViewById(R.id.etxtFrom), view.findViewById(R.id.etxtTo))
        setFieldText(0, currentLocation.mMainText)
        fields.forEachIndexed { index, field ->
            field.setOnFocusChangeListener { _, hasFocus -> if (hasFocus) { activeField = index; showLocations(field.text.toString()) } }
            field.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable) {
                    if (!settingText) chosen[index] = false // a changed text waits for a new pick
                    // Only the focused field refreshes the shared list.
                    if (!settingText && field.hasFocus()) showLocations(s.toString())
                }
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            })
        }

        locationsView = view.findViewById(R.id.rvLocations)
        locationsView.layoutManager = LinearLayoutManager(context)
        locationsView.adapter = locationAdapter
        val itineraries = view.findViewById<RecyclerView>(R.id.rvItineraries)
        itineraries.layoutManager = LinearLayoutManager(context)
        itineraries.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        itineraries.adapter = itineraryAdapter

        // Each checkbox change replaces modes with the dialog's getOTPValues, so plan sends the
        // latest state.
        optionsDialog.setOnCheckChangedListener { modes = optionsDialog.getOTPValues() }
        view.findViewById<View>(R.id.btnOptions).setOnClickListener { optionsDialog.show(childFragmentManager, "options") }
        view.findViewById<View>(R.id.btnPlan).setOnClickListener { plan() }

        // Tied to the view's lifecycle, so updates stop once the view is destroyed. A null plan
        // empties the list.
        viewModel.plan.observe(viewLifecycleOwner, Observer { planner ->
            if (planner == null) {
                itineraryAdapter.clear()
                return@Observer
            }
            // Null itineraries are dropped, and a missing result or plan gives an empty list.
            val items = planner.result?.plan?.itineraries?.filterNotNull() ?: emptyList()
            itineraryAdapter.setItems(items)
            planner.result?.flexPlan?.let { itineraryAdapter.setFlexItem(it) }
            // A shown flex banner is the row above the itineraries.
            itineraries.scrollToPosition(viewModel.indexOfItineraryClosestToTime(System.currentTimeMillis()) + itineraryAdapter.itemCount - items.size)
        })
    }

    override fun updateView() {
    }

    /**
     * Raises settingText around setText, so the watcher treats this change as code rather than
     * typing.
     */
    private fun setFieldText(index: Int, text: String?) {
        settingText = true
        fields[index].setText(text)
        settingText = false
    }

    /**
     * Empty text lists the current location and the recent places, other text the search results.
     */
    private fun showLocations(query: String) {
        // Disposed first, so even switching to the local list cancels a pending search.
        search?.dispose()
        locationsView.visibility = View.VISIBLE
        // Under two characters, or the exact current location text, shows local choices without a
        // request: "A" shows the local list, while "Am" searches.
        if (query.length < 2 || query == currentLocation.mMainText) {
            // Recent places appear in reverse of the repository's order, after the current
            // location row and a header.
            locationAdapter.locations = listOf<LocationResultsAdapter.Item>(LocationResultsAdapter.GooglePlaceItem(currentLocation),
                LocationResultsAdapter.Header(getString(R.string.screens_recent_places))) +
                recentSearchRepository.load().items.reversed().map { LocationResultsAdapter.GooglePlaceItem(it) }
            return
        }
        // Results land on the main thread as a stops header with transit rows, then an addresses
        // header with general rows. A null group leaves only its header, and an error is just
        // logged, keeping the old list.
        search = webService.searchLocations(query)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                locationAdapter.locations =
                    listOf<LocationResultsAdapter.Item>(LocationResultsAdapter.Header(getString(R.string.screens_stops))) +
                    (result.transit ?: emptyList()).map { item(it.stopid, it.name, it.city, it.type, it.location) } +
                    LocationResultsAdapter.Header(getString(R.string.screens_addresses)) +
                    (result.general ?: emptyList()).map { item(null, it.name, it.country, it.type, it.location) }
            }, { Timber.e(it) })
    }

    /**
     * Stops pass their stopid as placeId, and addresses pass null. Coordinates are set only when
     * both are present. Name Plein with city Delft gives "Plein, Delft", and a null city gives
     * "Plein".
     */
    private fun item(id: String?, name: String?, description: String?, type: String?, location: Location?) =
        LocationResultsAdapter.GooglePlaceItem(GooglePlace().apply {
            placeId = id
            mMainText = name
            // As a place search describes it: the name, then the city or country.
            mDescription = listOfNotNull(name, description).joinToString(", ")
            this.type = type
            if (location?.latitude != null && location.longitude != null) {
                googlePlaceDetails = GooglePlaceDetails(location.latitude, location.longitude)
            }
        })

    /**
     * Ignores picks when no field is active. The current location is stored as null so plan reads
     * the device, and it is never saved as recent. chosen is set before setFieldText, whose guard
     * stops the watcher from clearing it.
     */
    private fun onPlaceChosen(place: GooglePlace) {
        if (activeField < 0) return
        val index = activeField
        places[index] = if (place === currentLocation) null else place
        chosen[index] = true
        if (place !== currentLocation) recentSearchRepository.store(place)
        setFieldText(index, place.mMainText)
        // A later pick is ignored until a field gains focus again.
        activeField = -1
        fields[index].clearFocus()
        (requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(fields[index].windowToken, 0)
        locationsView.visibility = View.GONE
    }

    /**
     * Does nothing until both fields hold a pick. Each null place, including the initial from,
     * takes the device location. The 0.0 pair of currentLocation never gets here, because picking
     * it stores null.
     */
    private fun plan() {
        if (!chosen[0] || !chosen[1]) return
        val device = deviceLocation()
        val coordinates = places.map { place ->
            place?.googlePlaceDetails?.let { it.mLatitude to it.mLongitude }
                ?: device?.let { it.latitude to it.longitude }
        }
        // Without a device location, for example with no permission, a pair stays null, so
        // planning stops with a message.
        if (coordinates.any { it == null }) {
            Toast.makeText(context, R.string.error_no_location_found, Toast.LENGTH_LONG).show()
            return
        }
        // Both pairs are non-null past the check above, so the !! below can't throw.
        val (from, to) = coordinates
        // The planner takes its time in seconds.
        viewModel.getPlans(from!!.first, from.second, to!!.first, to.second, System.currentTimeMillis() / 1000, false,
            modes ?: PlannerOptionsListAdapter(resources).getCheckedAsOTPValues(), "true")
    }

    /**
     * Returns null without location permission or a connected client, and getLastLocation may
     * itself return null when no location is known.
     */
    private fun deviceLocation(): android.location.Location? {
        val client = (requireActivity().application as TravelguideApplication).googleApiClient
        val permitted = ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        return if (permitted && client.isConnected) LocationServices.FusedLocationApi.getLastLocation(client) else null
    }

    /**
     * Passes the raw places, where null stands for the current location.
     */
    private fun showItinerary(index: Int) {
        val itinerary = viewModel.getItineraryFor(index, places[0], places[1])
        // The back stack entry lets onEvent's popBackStackImmediate close the detail before
        // anything else.
        childFragmentManager.beginTransaction()
            .replace(R.id.detailContainer, ItineraryDetailFragment.newInstance(itinerary))
            .addToBackStack(null)
            .commit()
    }

    /**
     * Registered only while resumed, and onPause undoes it, so back presses arrive only in that
     * span.
     */
    override fun onResume() {
        super.onResume()
        EventBus.getDefault().register(this)
    }

    override fun onPause() {
        EventBus.getDefault().unregister(this)
        super.onPause()
    }

    /**
     * Stops the search so its callback can't write to the list after the view is gone.
     */
    override fun onDestroyView() {
        search?.dispose()
        super.onDestroyView()
    }

    /**
     * Back closes an open itinerary or the location list first, then the app.
     */
    fun onEvent(event: OnBackPressedEvent) {
        // Ignores back presses meant for another page, and a missing argument reads as -1.
        if (event.selectedPage != arguments?.getInt(ARG_SECTION_NUMBER, -1)) return
        when {
            // True when a detail fragment was popped, which uses up the press.
            childFragmentManager.popBackStackImmediate() -> Unit
            // Closes an open location list and removes focus from both fields, leaving typed text
            // and chosen flags as they are.
            locationsView.visibility == View.VISIBLE -> {
                activeField = -1
                fields.forEach { it.clearFocus() }
                locationsView.visibility = View.GONE
            }
            else -> activity?.finish()
        }
    }

    companion object {
        const val ARG_SECTION_NUMBER = "section_number"

        @JvmStatic
        fun newInstance(sectionNumber: Int) = PlannerFragment().apply {
            arguments = Bundle().apply { putInt(ARG_SECTION_NUMBER, sectionNumber) }
        }
    }
}
