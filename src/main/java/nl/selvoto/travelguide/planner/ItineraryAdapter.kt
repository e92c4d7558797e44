/*
 * Feeds a RecyclerView with an optional flex banner at position 0, followed by the itinerary list.
 * The banner uses view type 0 and itineraries use view type 1. When the banner is set, every
 * itinerary sits one position lower, so binding and click indices subtract one. For example, with
 * a banner and three itineraries the count is 4 and position 2 binds items[1].
 */
package nl.selvoto.travelguide.planner

import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import nl.selvoto.travelguide.model.newapi.planner.FlexPlanner
import nl.selvoto.travelguide.model.newapi.planner.ItinerariesItem

class ItineraryAdapter(
    private val clickListener: (Int) -> Unit,
    private val flexClickListener: FlexItineraryViewHolder.OnFlexPlannerItemClickedListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var flexItem: FlexPlanner? = null
    private var items: List<ItinerariesItem> = listOf()

    /**
     * The banner is dropped before setItems, so its single full refresh removes the banner as
     * well.
     */
    fun clear() {
        flexItem = null
        setItems( listOf())
    }

    fun checkEmptyView() {}

    fun getData(): List<Any> {
        return emptyList()
    }

    override fun getItemCount(): Int {
        return if (flexItem != null) {
            items.size + 1
        } else {
            items.size
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0 && flexItem != null) {
            0
        } else {
            1
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemPosition = if (flexItem != null) position - 1 else position
        when(holder.itemViewType) {
            0 -> (holder as FlexItineraryViewHolder).bind(flexItem)
            1 -> (holder as ItineraryViewHolder).bind(items[itemPosition])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> FlexItineraryViewHolder(parent, flexClickListener)
            1 -> {
                // flexItem is read when the click happens, not when the holder is made, so the
                // shift follows the current banner state.
                ItineraryViewHolder(parent) { index ->
                    clickListener(if (flexItem != null) index - 1 else index)
                }
            }
            else -> throw  IllegalArgumentException("not supported viewtype!")
        }
    }

    fun setData(data: List<Any?>) {
    }

    fun setEmptyView(view: View) {
    }

    fun setFlexItem(item: FlexPlanner) : Boolean {
        // A flex result without itineraries is rejected: the adapter keeps its current banner and
        // returns false.
        if (item.result?.plan?.itineraries.isNullOrEmpty()) return false

        flexItem = item
        notifyDataSetChanged()
        return true
    }

    fun setItems(items: List<ItinerariesItem>) {
        this.items = items
        notifyDataSetChanged()
    }

    fun setOnEasyItemClickListener(fragment: Fragment) {
    }
}
