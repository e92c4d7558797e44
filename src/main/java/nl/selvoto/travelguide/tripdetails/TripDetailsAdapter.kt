/*
 * Binds a fixed list of TripModel stops to rows of trip_details_list_item. Every branch sets its
 * view both ways, bold or normal, visible or gone, town or empty. Rows are recycled, and a row
 * would otherwise keep the previous stop's state.
 */
package nl.selvoto.travelguide.tripdetails

import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import me.moop.kit.view.CustomFontTextView
import nl.selvoto.travelguide.R
import nl.selvoto.travelguide.extensions.toViewHolder
import nl.selvoto.travelguide.util.ItineraryUtils
import nl.selvoto.travelguide.util.TimeUtils

/**
 * The stops of a trip or line direction: name, town, time (for a trip) and occupancy, the
 * requested stop in bold. Rows are clickable only when onItemClicked is given.
 */
class TripDetailsAdapter(
    private val items: List<TripModel>,
    private val onItemClicked: ((TripModel) -> Unit)?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount() = items.size

    /**
     * Without onItemClicked, a null listener goes to toViewHolder. With it, the clicked position
     * is looked up in items at the moment of the click.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        parent.toViewHolder(R.layout.trip_details_list_item, onItemClicked?.let { onClick ->
            { position: Int -> onClick(items[position]) }
        })

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        with(holder.itemView) {
            findViewById<TextView>(R.id.tripStopName).apply {
                text = item.name
                setTypeface(null, if (item.highlight) Typeface.BOLD else Typeface.NORMAL)
            }
            findViewById<TextView>(R.id.tripStopTown).text = item.town ?: ""

            // A line without a trip has no times; the last stop of a trip has only an arrival.
            val time = findViewById<CustomFontTextView>(R.id.tripStopTime)
            // The time is shown when either time is positive. Example: a final stop with arrival
            // 3600 and departure 0 is shown, and the last argument, departureTime <= 0, is then
            // true.
            if (item.departureTime > 0 || item.arrivalTime > 0) {
                time.visibility = View.VISIBLE
                TimeUtils.fillDepartureTime(time, item.arrivalTime, item.departureTime,
                    item.realtimeArrivalTime, item.realtimeDepartureTime, item.departureTime <= 0)
                TimeUtils.handleScheduleRelationship(time, item.tripScheduleRelationship,
                    item.stopScheduleRelationship, false)
            } else {
                time.visibility = View.GONE
            }

            // Occupancy may be null; turning it into a drawable is left entirely to
            // getDrawableForOccupancy.
            findViewById<ImageView>(R.id.tripStopOccupancy)
                .setImageResource(ItineraryUtils.getDrawableForOccupancy(item.occupancy, null))
        }
    }
}
