/*
 * Shows a planned itinerary in three parts: the from and to header, one list row per leg with its
 * times, and a map fragment placed in mapContainer. itinerary must be set, as newInstance does,
 * before setupView reads it. Transit legs are drawn straight from stop coordinates. Walking legs
 * wait for PlannerViewModel to supply a path and are drawn when its callback runs. Markers and the
 * camera fit wait until the map reports it is initialized.
 */
package nl.selvoto.travelguide.ui.fragment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import nl.selvoto.travelguide.R
import nl.selvoto.travelguide.app.model.other.ItinerarySummaryOvMilesStyler
import nl.selvoto.travelguide.data.TravelguideConfig
import nl.selvoto.travelguide.extensions.inflate
import nl.selvoto.travelguide.model.GooglePlace
import nl.selvoto.travelguide.model.Itinerary
import nl.selvoto.travelguide.model.TripLeg
import nl.selvoto.travelguide.model.other.ItinerarySummaryStyler
import nl.selvoto.travelguide.planner.PlannerViewModel
import nl.selvoto.travelguide.util.TripModeUtils

/**
 * One planned itinerary: its legs, this build's summary, and the legs on a map (walking lines as
 * the planner walks them).
 */
class ItineraryDetailFragment : TravelguideFragment() {

    lateinit var itinerary: Itinerary
    /**
     * A public var, so a caller can swap the summary styling before setupView runs.
     */
    var summaryStyler: ItinerarySummaryStyler = ItinerarySummaryOvMilesStyler()

    private val viewModel by lazy { ViewModelProviders.of(this).get(PlannerViewModel::class.java) }
    /**
     * Leg times go into Date, which takes epoch milliseconds. H:mm gives 24-hour times without a
     * leading zero, e.g. 9:05 or 17:30.
     */
    private val timeFormat = SimpleDateFormat("H:mm", Locale.getDefault())

    override val screenName: String
        get() = "Reisadvies detail scherm"

    override fun generateView(inflater: LayoutInflater, container: ViewGroup): View {
        return container.inflate(R.layout.fragment_itinerary_detail)
    }

    override fun setupData() {
    }

    override fun setupView() {
        val view = requireView()
        val request = itinerary.plannerRequest
        view.findViewById<TextView>(R.id.txtvFrom).text = placeName(request?.mFrom)
        view.findViewById<TextView>(R.id.txtvTo).text = placeName(request?.mTo)

        val legs = itinerary.mLegs ?: emptyList()
        view.findViewById<ListView>(android.R.id.list).adapter =
            object : ArrayAdapter<TripLeg>(requireContext(), android.R.layout.simple_list_item_2, android.R.id.text1, legs) {
                override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                    val row = super.getView(position, convertView, parent)
                    val leg = legs[position]
                    // A null mode is labelled as walking. listOfNotNull drops a missing route
                    // short name or head sign, so no "null" appears in the row.
                    val line = listOfNotNull(getString(TripModeUtils.getModeNameResource(leg.mMode ?: "WALK")), leg.mRouteShortName, leg.mHeadSign)
                    row.findViewById<TextView>(android.R.id.text1).text =
                        "${time(leg.mRealtimeStartTime, leg.mStartTime)} - ${time(leg.mRealtimeEndTime, leg.mEndTime)}  ${line.joinToString(" ")}"
                    row.findViewById<TextView>(android.R.id.text2).text = "${leg.mTripLegFromName ?: ""} → ${leg.mTripLegToName ?: ""}"
                    return row
                }
            }
        summaryStyler.style(this, view)

        // Skipped for an empty leg list, since first(), last() and bounds.build() need at least
        // one leg.
        if (legs.isNotEmpty()) showOnMap(legs)
    }

    override fun updateView() {
    }

    /** The realtime time where the leg has one, as the itinerary list shows it. */
    private fun time(realtime: Long?, planned: Long) = timeFormat.format(Date(realtime?.takeIf { it != 0L } ?: planned))

    /**
     * Falls back to the current-location string when the request has no place or the place has no
     * main text.
     */
    private fun placeName(place: GooglePlace?) = place?.mMainText ?: getString(R.string.screens_current_location)

    private fun showOnMap(legs: List<TripLeg>) {
        val first = legs.first()
        val last = legs.last()
        val map = TravelguideConfig.getInstance().newMapImplementation(false, false, first.mFromLat, first.mFromLon)
        // The config's map object is cast to Fragment; the cast throws if the implementation is
        // not one.
        childFragmentManager.beginTransaction().replace(R.id.mapContainer, map as Fragment).commit()

        // Masking with 0xFFFFFF drops the alpha byte: 0xFF1A2B3C becomes 0x1A2B3C.
        val color = ContextCompat.getColor(requireContext(), R.color.theme_color_main) and 0xFFFFFF
        val bounds = LatLngBounds.Builder()
        for (leg in legs) {
            // Both ends of every leg go into the bounds, so the camera later fits the whole
            // journey.
            bounds.include(LatLng(leg.mFromLat, leg.mFromLon)).include(LatLng(leg.mToLat, leg.mToLon))
            if (leg.mMode == "WALK") {
                // The path arrives through a callback and is drawn when it comes, possibly after
                // this loop has finished.
                viewModel.getWalkPolylines(leg.mFromLat, leg.mFromLon, leg.mToLat, leg.mToLon) {
                    map.drawPolylines(it, false, color)
                }
            } else {
                // When the leg lists intermediate stops, the line runs through their coordinates.
                // When the list is null, it is a straight segment from the leg's start to its end.
                val stops = leg.mIntermediateStops?.map { LatLng(it.mLat, it.mLon) }
                    ?: listOf(LatLng(leg.mFromLat, leg.mFromLon), LatLng(leg.mToLat, leg.mToLon))
                map.drawPolylines(arrayListOf(stops), false, color)
            }
        }
        // The markers and the camera wait for initialization; by then bounds holds every leg,
        // because the loop above has already run.
        map.setOnInitializedListener {
            map.addMarker(LatLng(first.mFromLat, first.mFromLon), R.drawable.ic_from_marker, first.mTripLegFromName, 0.5f, 1.0f, false)
            map.addMarker(LatLng(last.mToLat, last.mToLon), R.drawable.ic_to_marker, last.mTripLegToName, 0.5f, 1.0f, false)
            map.moveCamera(bounds.build(), resources.getDimensionPixelSize(R.dimen.map_padding))
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(itinerary: Itinerary) = ItineraryDetailFragment().apply { this.itinerary = itinerary }
    }
}
