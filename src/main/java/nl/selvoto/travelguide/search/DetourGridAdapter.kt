/*
 * Feeds a RecyclerView grid with detour lines grouped into subway, tram, bus and ferry sections,
 * each led by an icon header. Each update method dedupes and pads its list in place, puts a header
 * in front, stores the list, and then calls rebuildItems. rebuildItems joins all four sections and
 * refreshes the whole grid. Hidden filler cells keep every section a whole number of rows. A
 * separate set of spinner positions can swap any cell for a busy view. Line cells are coloured
 * either by enabled state or by disruption type, depending on hasEnableStates.
 */
package nl.selvoto.travelguide.search

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import nl.selvoto.travelguide.R
import nl.selvoto.travelguide.extensions.toViewHolder

/**
 * span is the row width used for padding sections. onHeaderIconClicked may be null, and then
 * header taps do nothing.
 */
class DetourGridAdapter(
    context: Context,
    private val span: Int,
    private val hasEnableStates: Boolean,
    private val onHeaderIconClicked: ((item: DetourItem, position: Int) -> Unit)?,
    private val onItemClicked: (item: DetourItem, position: Int) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var busDetours: List<DetourItem> = emptyList()
    private var tramDetours: List<DetourItem> = emptyList()
    private var ferryDetours: List<DetourItem> = emptyList()
    private var subwayDetours: List<DetourItem> = emptyList()

    /**
     * Bottom padding for hidden cells, in pixels: four times the grid padding dimension, truncated
     * to Int.
     */
    private val hiddenItemPadding = (context.resources.getDimension(R.dimen.detour_grid_padding) * 4).toInt()

    /**
     * Keeps the first item for each linePlanningsNumber. It then appends span - rest - 1 hidden
     * items so that, once the header is added, the section length is a multiple of span. Example
     * with span 4: 5 distinct items give rest 1, two fillers and 7 items, or 8 with the header. 4
     * distinct items give rest 0 and three fillers.
     */
    private fun deduplicateAndPad(detours: MutableList<DetourItem>) {
        val distinctRouteNumbers = HashSet<String>()
        val distinctDetours = ArrayList<DetourItem>()
        detours.forEach {
            if (!distinctRouteNumbers.contains(it.linePlanningsNumber)) {
                distinctRouteNumbers.add(it.linePlanningsNumber)
                distinctDetours.add(it)
            }
        }
        // The list is cleared and refilled rather than replaced, because the update method goes on
        // to keep this same instance.
        detours.clear()

        detours.addAll(distinctDetours)
        // pad detours to have adequate layout
        val rest = detours.size % span
        // When span - rest is below 2 the range is empty, so span 1 adds no fillers.
        for (i in 2..span - rest) {
            // routeType -1 matches none of the section route types.
            detours.add(DetourItem(VIEW_TYPE_HIDDEN, routeType = -1))
        }
    }

    /**
     * An empty list clears the section, so no header is shown without lines under it. The header
     * goes in at index 0 after padding, which is why the padding leaves one cell for it.
     */
    fun updateBusDetours(busDetours: MutableList<DetourItem>) {
        if (busDetours.size > 0) {
            deduplicateAndPad(busDetours)
            busDetours.add(0, DetourItem(VIEW_TYPE_HEADER, icon = R.drawable.ic_bus_round_black, routeType = 3))
            this.busDetours = busDetours
        } else {
            this.busDetours = emptyList()
        }
        rebuildItems()
    }

    /**
     * Same steps as updateBusDetours, with the tram header.
     */
    fun updateTramDetours(tramDetours: MutableList<DetourItem>) {
        if (tramDetours.size > 0) {
            deduplicateAndPad(tramDetours)
            tramDetours.add(0, DetourItem(VIEW_TYPE_HEADER, icon = R.drawable.ic_tram_round_black, routeType = 0))
            this.tramDetours = tramDetours
        } else {
            this.tramDetours = emptyList()
        }
        rebuildItems()
    }

    fun updateSubwayDetours(subwayDetours: MutableList<DetourItem>) {
        if (subwayDetours.size > 0) {
            deduplicateAndPad(subwayDetours)
            subwayDetours.add(0, DetourItem(VIEW_TYPE_HEADER, icon = R.drawable.ic_subway_round_black, routeType = 1))
            this.subwayDetours = subwayDetours
        } else {
            this.subwayDetours = emptyList()
        }
        rebuildItems()
    }

    fun updateFerryDetours(ferryDetours: MutableList<DetourItem>) {
        if (ferryDetours.size > 0) {
            deduplicateAndPad(ferryDetours)
            ferryDetours.add(0, DetourItem(VIEW_TYPE_HEADER, icon = R.drawable.ic_ferry_round_black, routeType = 4))
            this.ferryDetours = ferryDetours
        } else {
            this.ferryDetours = emptyList()
        }
        rebuildItems()
    }

    var items: List<DetourItem> = emptyList()

    /**
     * Sections are always joined as subway, tram, bus, ferry, whatever order the update methods
     * are called in. Positions can shift for every cell, so the whole set is refreshed.
     */
    private fun rebuildItems() {
        items = mutableListOf<DetourItem>()
            .plus(subwayDetours)
            .plus(tramDetours)
            .plus(busDetours)
            .plus(ferryDetours)

        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    /**
     * Adapter positions that currently show the busy view instead of their item. The same position
     * may be added more than once.
     */
    private val spinnerPositions = arrayListOf<Int>()

    /**
     * A busy position overrides the item's own type, so onCreateViewHolder inflates the busy
     * layout there.
     */
    override fun getItemViewType(position: Int) = if(spinnerPositions.contains(position)) VIEW_TYPE_BUSY else items[position].type

    fun showSpinnerForPosition(position: Int) {
        spinnerPositions.add(position)
        notifyItemChanged(position)
    }

    fun hideSpinnerForPosition(position: Int) {
        // Removes one occurrence of the value, so a position shown twice needs two hides.
        spinnerPositions.remove(position)
        notifyItemChanged(position)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]

        holder.itemView.let {
            // Uses getItemViewType rather than item.type, so that busy positions skip item
            // binding.
            val viewType = getItemViewType(position)

            when (viewType) {
                VIEW_TYPE_HIDDEN -> {
                    it.visibility = View.INVISIBLE
                    // The filler stays invisible but keeps its grid cell, with hiddenItemPadding
                    // added below it.
                    it.setPadding(it.paddingLeft, it.paddingTop, it.paddingRight, hiddenItemPadding)
                }

                else -> {
                    it.visibility = View.VISIBLE
                    when (viewType) {
                        // Busy cells bind nothing. The item stays in items for when the spinner is
                        // hidden again.
                        VIEW_TYPE_BUSY -> {}
                        VIEW_TYPE_HEADER -> {
                            it.findViewById<ImageView>(R.id.icon).setImageResource(
                                item.icon
                            )
                        }
                        else -> {
                            // With enable states, the colour follows item.enabled and no
                            // description is set.
                            if (hasEnableStates) {
                                val color = if (item.enabled) {
                                    R.color.line_notifications_enabled
                                } else {
                                    R.color.line_notifications_disabled
                                }
                                it.findViewById<TextView>(R.id.lineNumber).setBackgroundColor(ContextCompat.getColor(it.context, color))
                            } else {
                                // A null or unknown disruption falls to else, the same as
                                // TYPE_UNKNOWN: no_disruption colour and an empty description.
                                val color = item.disruption.let { type ->
                                    when (type) {
                                        "EXPECTED" -> R.color.expected_disruption
                                        "UNEXPECTED" -> R.color.unexpected_disruption
                                        "TYPE_UNKNOWN" -> R.color.no_disruption
                                        else -> R.color.no_disruption
                                    }
                                }.let { res -> ContextCompat.getColor(it.context, res) }

                                val description = item.disruption.let { type ->
                                    when (type) {
                                        "EXPECTED" -> it.context.getString(R.string.disruption_change)
                                        "UNEXPECTED" -> it.context.getString(R.string.disruption_disturbance)
                                        "TYPE_UNKNOWN" -> ""
                                        else -> ""
                                    }
                                }

                                it.findViewById<TextView>(R.id.lineNumber).setBackgroundColor(color)
                                it.findViewById<TextView>(R.id.description).text = description
                            }

                            // The line number is set in both colour modes.
                            it.findViewById<TextView>(R.id.lineNumber).text = items[position].lineNumber
                        }
                    }
                }
            }
        }
    }

    companion object {
        /**
         * getItemViewType returns an item's type as it is, so DetourItem.type has to be one of
         * these three values.
         */
        const val VIEW_TYPE_HEADER = 0
        const val VIEW_TYPE_ITEM = 1
        const val VIEW_TYPE_HIDDEN = 2

        /**
         * Kept far from the item types 0 to 2 so it cannot clash with an item's own type.
         */
        const val VIEW_TYPE_BUSY = 10001
    }

    /**
     * Hidden cells reuse the header layout and, like busy cells, get no click handler. Any other
     * view type throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = when(viewType) {
        VIEW_TYPE_HEADER -> parent.toViewHolder(R.layout.detour_grid_header_item) { it?.let {
                // The position handed to the click lambda may be null or outside items, so it is
                // checked before the lookup.
                position -> if(position in items.indices) onHeaderIconClicked?.invoke(items[position], position)
        } }
        VIEW_TYPE_ITEM -> parent.toViewHolder(R.layout.detour_grid_item) { it?.let {
                position -> if(position in items.indices) onItemClicked(items[position], position) }
        }
        VIEW_TYPE_HIDDEN -> parent.toViewHolder(R.layout.detour_grid_header_item)
        VIEW_TYPE_BUSY -> parent.toViewHolder(R.layout.detour_grid_busy_item)
        else -> throw IllegalArgumentException()
    }
}
