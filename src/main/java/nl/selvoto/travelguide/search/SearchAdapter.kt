/*
 * Shows stop results and route results in one RecyclerView list, with all stops first and all
 * routes after them. setItems swaps both lists at once and redraws everything. getItemViewType,
 * onBindViewHolder and the click lambdas all turn a list position into an item the same way. A
 * position below stopList.size indexes stopList, and any other position has stopList.size
 * subtracted before it indexes routesList.
 */
package nl.selvoto.travelguide.search

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.search_line_result_item.view.*
import kotlinx.android.synthetic.main.search_stop_result_item.view.*
import nl.selvoto.travelguide.R
import nl.selvoto.travelguide.extensions.setModalityIcon
import nl.selvoto.travelguide.extensions.toViewHolder
import nl.selvoto.travelguide.model.newapi.Route
import nl.selvoto.travelguide.search.models.Stop
import nl.selvoto.travelguide.util.TripModeUtils

class SearchAdapter(
    private val onStopClicked: (Stop) -> Unit,
    private val onRouteClicked: (Route, String) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var routesList: List<Route> = listOf()
    /**
     * Every route lookup depends on this list's current size, because stops take the first
     * positions.
     */
    private var stopList: List<Stop> = listOf()

    /**
     * For example, 2 stops and 3 routes give 5 rows.
     */
    override fun getItemCount(): Int = routesList.size + stopList.size

    override fun getItemViewType(position: Int): Int {
        // With 2 stops, positions 0 and 1 are stops and positions 2 and up are routes.
        if (position < stopList.size) return VIEW_TYPE_STOP
        return VIEW_TYPE_ROUTE
    }

    /**
     * Any type outside 0..4, negative values included, gets R.drawable.other.
     */
    private fun getModeIconResource(type: Int):Int {
        return when (type) {
            0 -> R.drawable.tram
            1 -> R.drawable.metro
            2 -> R.drawable.rail
            3 -> R.drawable.bus
            4 -> R.drawable.ferry
            else -> R.drawable.other
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder.itemViewType == VIEW_TYPE_STOP) {
            val item = stopList[position]
            with(holder.itemView) {
                stopName.text = item.name
                stopCity.text = item.town

                // The icon is set only when type is non-null.
                item.type?.let { stopsIcon.setModalityIcon(it) }

                // Only the colors and the short name are copied into each badge Route. A null
                // entry still adds a Route whose fields are all null.
                val routes : MutableList<Route> = mutableListOf()
                item.routes?.forEach { route -> routes.add(Route(
                    routeTextColor = route?.routeTextColor,
                    routeShortName = route?.routeShortName,
                    routeColor = route?.routeColor
                ))

                }
                stopRouteNumbersView.setRoutesInterface(routes)
            }
        } else {
            // With 2 stops, position 3 maps to routesList[1].
            val item = routesList[position - stopList.size]
            with (holder.itemView) {
                // With no routeType, the mode label and icon are cleared.
                val type = item.routeType?.toInt()
                if (type != null) {
                    modeType.setText(TripModeUtils.getModeNameResource(type))
                    icon.setImageResource(getModeIconResource(type))
                } else {
                    modeType.text = null
                    icon.setImageDrawable(null)
                }
                description.text = item.routeLongName
                routeNumbersView.setRoutesInterface(listOf(Route(
                    routeTextColor = item.routeTextColor,
                    routeShortName = item.routeShortName,
                    routeColor = item.routeColor
                )))
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == VIEW_TYPE_STOP) {
            // stopList is read when the click happens, so it reflects the latest setItems.
            return parent.toViewHolder(R.layout.search_stop_result_item, { position ->
                onStopClicked(stopList[position])
            })
        } else {
            return parent.toViewHolder(R.layout.search_line_result_item, { position ->
                val item = routesList[position - stopList.size]
                // A missing short name is passed on as an empty string.
                onRouteClicked(item, item.routeShortName ?: "")
            })
        }
    }

    /**
     * Null lists become empty lists. Both lists are replaced together so the boundary between
     * stops and routes stays consistent.
     */
    fun setItems(stopList: List<Stop>?, routeList: List<Route>?) {
        this.stopList = stopList ?: listOf()
        routesList = routeList ?: listOf()
        // A full refresh is used because a new stop count moves the position of every route.
        notifyDataSetChanged()
    }

    companion object {
        const val VIEW_TYPE_STOP = 1
        const val VIEW_TYPE_ROUTE = 0
    }
}
