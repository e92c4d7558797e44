/*
 * Lists a stop's departures in a RecyclerView, optionally with the selected line's departures
 * first and a header row after them. updateItems builds the row list, onCreateViewHolder picks a
 * layout by row type, and onBindViewHolder fills departure rows. Tapping a departure row flags its
 * model as selected and passes it to the click callback.
 */
package nl.selvoto.travelguide.stop

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import me.moop.kit.view.CustomFontTextView
import nl.selvoto.travelguide.R
import nl.selvoto.travelguide.extensions.toViewHolder
import nl.selvoto.travelguide.ui.view.RouteNumberView
import nl.selvoto.travelguide.util.ItineraryUtils
import nl.selvoto.travelguide.util.TimeUtils
import nl.selvoto.travelguide.util.TripModeUtils
import nl.selvoto.travelguide.view.ColoredImageView

class StopDetailsAdapter(private val onItemClicked: (stopDetailsModel: StopDetailsModel) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Type 1 marks a header row with no model; type 0 marks a departure row.
     */
    var items: List<Item> = emptyList()

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int) = items[position].type

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = holder.itemView
        val stopDetailsModel = items[position].stopDetailsModel
        // Header rows and rows without a model are left as inflated.
        if (items[position].type == 1 || stopDetailsModel == null) return
        // Cleared first so a recycled row does not keep an earlier route number view.
        itemView.findViewById<FrameLayout>(R.id.modalityNumberContainer).removeAllViews()
        stopDetailsModel.icon?.toInt()?.let {
            itemView.findViewById<ImageView>(R.id.icon).setImageResource(TripModeUtils.getModeIconResource(it))
            itemView.findViewById<CustomFontTextView>(R.id.txtvModalityType).setText(TripModeUtils.getModeNameResource(it))
            // Copies the stop side code onto the route object before RouteNumberView receives it.
            stopDetailsModel.route?.stopsideCode = stopDetailsModel.stopsideCode
            val routeNumberView = RouteNumberView(itemView.context)
            itemView.findViewById<FrameLayout>(R.id.modalityNumberContainer).addView(routeNumberView)
            routeNumberView.route = stopDetailsModel.route
        }
        itemView.findViewById<ColoredImageView>(R.id.imgvWheelchair).visibility = if (stopDetailsModel.wheelchairAccessible) View.VISIBLE else View.GONE
        itemView.findViewById<CustomFontTextView>(R.id.txtvDirection).text = itemView.context.getString(R.string.direction_to, stopDetailsModel.headSign)
        // The divider is hidden on the last row and on a row directly above a header, so each
        // group ends without a separator.
        itemView.findViewById<View>(R.id.vwDivider).visibility = if (position == items.size - 1 || items[position + 1].type == 1) View.INVISIBLE else View.VISIBLE
        itemView.findViewById<ImageView>(R.id.occupancy).setImageResource(ItineraryUtils.getDrawableForOccupancy(stopDetailsModel.occupancy, null))

        TimeUtils.fillTimeUntil(itemView.findViewById(R.id.txtvTimeUntil),
                stopDetailsModel.departureTime,
                stopDetailsModel.realtimeDepartureTime,
                stopDetailsModel.stopTimeScheduleRelationship,
                stopDetailsModel.scheduleRelationship)

        TimeUtils.fillDepartureTime(itemView.findViewById(R.id.txtvDepartureTime),
                stopDetailsModel.arrivalTime,
                stopDetailsModel.departureTime,
                stopDetailsModel.realtimeArrivalTime,
                stopDetailsModel.realtimeDepartureTime,
                false)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType != 1) {
            parent.toViewHolder(R.layout.station_route_direction_list_item, { position: Int ->
                if (position < items.size) {
                    items[position].stopDetailsModel?.let {
                        // The flag is set on the model stored in items, so it stays set after the
                        // callback.
                        it.lineSelected = true
                        onItemClicked.invoke(it)
                    }
                }
            })
        } else {
            parent.toViewHolder(R.layout.station_route_direction_list_header)
        }
    }

    fun updateItems(newItems: List<StopDetailsModel>, selectedName: String?, stopId: String?) {
        items = if (selectedName != null) {
            // Sorting by a Boolean descending puts matching short names first, and the stable sort
            // keeps input order within each group; names [5, 12, 5] with selected 5 give [5, 5,
            // 12].
            val result = newItems.sortedByDescending { it.route?.routeShortName == selectedName }.map { Item(it) }.toMutableList()
            // In that example the last match is index 1, so the header goes in at index 2; with no
            // match no header is added.
            result.indexOfLast { it.stopDetailsModel?.route?.routeShortName == selectedName }.takeIf { it >= 0 }?.let {
                result.add(it + 1, Item(null, 1))
            }
            result
        } else {
            newItems.map { Item(it) }
        }
        // Everything is rebound because row count, types and neighbouring dividers can all change.
        notifyDataSetChanged()
    }

    inner class Item(val stopDetailsModel: StopDetailsModel?, val type: Int = 0)
}
