/*
 * Runs a search screen for stops and routes, with an optional grid of transit lines that have
 * detours. Each edit of the search field goes through onTextChanged to StopsViewModel.search, and
 * the searchResult LiveData then fills SearchAdapter with stops and routes. A blank field shows
 * the detour layout instead. Tapping a stop, a route or a detour tile builds a model, puts it in
 * an intent extra and opens StopDetailsActivity or TripDetailsActivity. onCreate must call
 * setContentView before any synthetic view is touched.
 */
package nl.selvoto.travelguide.search

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.content.res.AppCompatResources
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.android.synthetic.main.activity_search.*
import nl.selvoto.travelguide.R
import nl.selvoto.travelguide.data.TravelguideConfig
import nl.selvoto.travelguide.departures.StopModel
import nl.selvoto.travelguide.detours.DetoursViewModel
import nl.selvoto.travelguide.model.newapi.Location
import nl.selvoto.travelguide.model.newapi.Route
import nl.selvoto.travelguide.search.models.Stop
import nl.selvoto.travelguide.stop.StopDetailsActivity
import nl.selvoto.travelguide.stop.StopDetailsModel
import nl.selvoto.travelguide.tripdetails.TripDetailsActivity
import nl.selvoto.travelguide.ui.activity.TravelguideBaseActivity
import timber.log.Timber

class SearchActivity : TravelguideBaseActivity(), TextWatcher {

    /**
     * Lazy, so ViewModelProviders.of(this) first runs inside onCreate, after the activity is
     * attached; the provider returns the same instance across configuration changes.
     */
    private val stopsViewModel: StopsViewModel by lazy {
        ViewModelProviders.of(this).get(StopsViewModel::class.java)
    }

    private val detoursViewModel: DetoursViewModel by lazy {
        ViewModelProviders.of(this).get(DetoursViewModel::class.java)
    }

    /**
     * Stop taps open stop details; route taps open trip details for that route, titled with its
     * short name.
     */
    private val searchAdapter = SearchAdapter({ stop ->
        openStopDetails(stop)
    }, { route, routeShortName ->
        openTripDetails(route, routeShortName)
    })

    override fun setupView() {
        // Nothing to do here
    }

    override fun setupData() {
        // Nothing to do here
    }

    override fun updateView() {
        // Nothing to do here
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)

        // Detours are refreshed on DetoursViewModel at every creation, whether or not the detour
        // grid is later shown.
        detoursViewModel.refreshDetours()

        toolbar.title = getString(R.string.action_bar_search_description)

        setSupportActionBar(toolbar)
        supportActionBar?.let {
            it.title = getString(R.string.action_bar_search_description)
            it.setDisplayHomeAsUpEnabled(true)
        }

        // Fades the content to full opacity; this only has a visible effect if the layout starts
        // with alpha below 1.
        constraintLayout.animate().alpha(1f)

        recyclerView.adapter = searchAdapter
        recyclerView.layoutManager = LinearLayoutManager(applicationContext)
        recyclerView.addItemDecoration(DividerItemDecoration(applicationContext, DividerItemDecoration.VERTICAL))

        // A null response or null results are ignored, so the adapter keeps whatever items it last
        // showed.
        stopsViewModel.searchResult.observe(this, Observer {
            it?.results?.let {
                searchAdapter.setItems(
                    it.stops,
                    it.routes
                )
            }
        })

        val searchDrawable =
            AppCompatResources.getDrawable(this, R.drawable.search)
        searchView.setCompoundDrawablesWithIntrinsicBounds(searchDrawable, null, null, null)

        // Setting empty text fires onTextChanged, which swaps back to the detour layout without
        // searching, so the old results are cleared from the adapter here.
        clear.setOnClickListener {
            searchView.setText("")
            searchAdapter.setItems(emptyList(), emptyList())
        }
        searchView.addTextChangedListener(this)

        // With detours enabled, focus is requested only if the config asks for it, and the
        // keyboard is never forced open; without detours the field always takes focus and the soft
        // keyboard is shown.
        if (TravelguideConfig.getInstance().shouldShowDetours()) {
            if (TravelguideConfig.getInstance().focusSearchField()) {
                searchView.requestFocus()
            }
            setupDetoursOverview()
            detoursHeader.visibility = View.VISIBLE
        } else {
            searchView.requestFocus()
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(searchView, 0)
        }
    }

    /**
     * The toolbar's up arrow behaves like back, returning to the previous screen.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * Only type, short name and colour are copied into the new Route. A null routeId becomes -1
     * and a null long name becomes an empty string. routeShortName goes in the model's second
     * slot, alongside zeros, nulls and "0" for the remaining fields.
     */
    private fun openTripDetails(route: Route,routeShortName: String) {
        val item = StopDetailsModel(
            "",
            routeShortName,
            null,
            0,
            0,
            0L,
            null,
            0L,
            null,
            null,
            Route(
                routeType = route.routeType,
                routeShortName = route.routeShortName,
                routeColor = route.routeColor
            ),
            route.routeId ?: -1,
            "0",
            false,
            route.routeLongName ?: "",
            null,
            null,
            null,
            null
        )
        val intent = Intent(this, TripDetailsActivity::class.java)
        intent.putExtra(TripDetailsActivity.EXTRA_ITEM, item)
        startActivity(intent)
    }

    /**
     * Coordinates that are missing default to 0.0 each and missing routes to an empty list;
     * routeId -1, null direction and an empty head sign fill the fields a search stop cannot
     * supply.
     */
    private fun openStopDetails(stop: Stop) {
        Timber.d("route clicked: ${stop.name}")

        val item = StopModel(
            stop.stopid!!,
            stop.name!!,
            Location(
                stop.location?.latitude ?: 0.0,
                stop.location?.longitude ?: 0.0
            ),
            null,
            stop.routes ?: listOf(),
            routeId = -1, direction = null, occupancy = null, headSign = ""
        )
        val intent = Intent(this, StopDetailsActivity::class.java)
        intent.putExtra(StopDetailsActivity.EXTRA_ITEM, item)
        startActivity(intent)
    }

    private fun setupDetoursOverview() {
        // Five columns, the same count that is passed to DetourGridAdapter below.
        detoursRecyclerView.layoutManager = GridLayoutManager(this, 5)
        // The tap handler builds the same StopDetailsModel shape as openTripDetails, but takes the
        // item's lineNumber as the second field and requires routeId to be non-null.
        val adapter =
            DetourGridAdapter(applicationContext, 5, false,
                null, { item, _ ->
                    val stopDetailsModel = StopDetailsModel(
                        "",
                        item.lineNumber,
                        null,
                        0,
                        0,
                        0L,
                        null,
                        0L,
                        null,
                        null,
                        Route(
                            routeType = item.routeType,
                            routeShortName = item.routeShortName,
                            routeColor = item.routeColor
                        ),
                        item.routeId!!,
                        "0",
                        false,
                        item.routeLongName ?: "",
                        null,
                        null,
                        null,
                        null
                    )
                    startActivity(Intent(this, TripDetailsActivity::class.java).apply {
                        putExtra(TripDetailsActivity.EXTRA_ITEM, stopDetailsModel)
                    })
                })
        detoursRecyclerView.adapter = adapter

        // Each transport type arrives on its own LiveData; null emissions are skipped, and each
        // list is copied into a new mutable list before it reaches the adapter.
        stopsViewModel.busDetours.observe(this, Observer { detours ->
            detours?.let {
                adapter.updateBusDetours(it.toMutableList())
            }
        })

        stopsViewModel.tramDetours.observe(this, Observer { detours ->
            detours?.let {
                adapter.updateTramDetours(it.toMutableList())
            }
        })

        stopsViewModel.ferryDetours.observe(this, Observer { detours ->
            detours?.let {
                adapter.updateFerryDetours(it.toMutableList())
            }
        })

        stopsViewModel.subwayDetours.observe(this, Observer { detours ->
            detours?.let {
                adapter.updateSubwayDetours(it.toMutableList())
            }
        })

        // Called after all four observers are registered; their LiveData would still deliver a
        // value set earlier to these observers.
        stopsViewModel.updateDetours()
    }

    override fun afterTextChanged(s: Editable?) {
        // Nothing to do here
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        // Nothing to do here
    }

    /**
     * A null, empty or whitespace-only query shows detourLayout and hides the results without
     * searching. Any other text, for example "centraal", starts a search on every change, with no
     * debounce. detourLayout is toggled even when detours are disabled, while detoursHeader and
     * the grid depend on that setting. INVISIBLE keeps the hidden view's space in the layout.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        if (s.isNullOrBlank()) {
            detourLayout.visibility = View.VISIBLE
            recyclerView.visibility = View.INVISIBLE
        } else {
            detourLayout.visibility = View.INVISIBLE
            recyclerView.visibility = View.VISIBLE
            stopsViewModel.search(s.toString())
        }
    }
}
