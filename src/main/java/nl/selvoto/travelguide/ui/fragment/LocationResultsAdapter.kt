/*
 * Feeds a RecyclerView with a mix of section headers and place results, leaving out places that
 * have no details. Assigning locations rebuilds the internal list. Before dropping a place without
 * details, it logs the whole input to Timber and Crashlytics, then refreshes the view. Each item's
 * type tag becomes its view type, onCreateViewHolder turns that into a layout, and
 * onBindViewHolder fills the views according to the item's Kotlin class. Clicks look up the
 * current item by position and pass places to onItemClick, while header taps are ignored.
 */
package nl.selvoto.travelguide.ui.fragment

import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson

import me.moop.kit.view.CustomFontTextView

import nl.selvoto.travelguide.R
import nl.selvoto.travelguide.extensions.setHumanReadableTransportType
import nl.selvoto.travelguide.extensions.setModalityIcon
import nl.selvoto.travelguide.extensions.toViewHolder
import nl.selvoto.travelguide.model.GooglePlace
import nl.selvoto.travelguide.util.GooglePlaceUtils

import timber.log.Timber

class LocationResultsAdapter(val onItemClick: (GooglePlace) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Backing list for every adapter query; the locations setter replaces it as a whole.
     */
    private var items: MutableList<Item> = mutableListOf()

    var locations: List<Item>
        get() = items
        set(value) {
            // A new list is assigned rather than cleared, so a list read earlier through the
            // getter keeps its old contents.
            items = mutableListOf()
            value.forEach {
                // Headers and any other non-place item always pass; a place passes only when its
                // details are non-null. Example: [Header, place with details, place without] keeps
                // the first two.
                val hasCoordinates = (it !is GooglePlaceItem) || it.googlePlace.googlePlaceDetails != null

                if (!hasCoordinates && it is GooglePlaceItem) {
                    // The whole input list is serialized, not just the faulty place, and this
                    // repeats for each place without details in the same assignment.
                    val problemGson = Gson().toJson(value)
                    Timber.d("no coordinates: $problemGson")

                    FirebaseCrashlytics.getInstance().log(problemGson)

                    val ex = IllegalStateException("No coordinates for ${it.googlePlace.mMainText} (${it.googlePlace.placeId})")
                    Timber.e(ex)
                    FirebaseCrashlytics.getInstance().recordException(ex)
                }

                // Dropped places get no row, so every adapter position refers to the filtered
                // list.
                if (hasCoordinates) items.add(it)
            }
            // A full refresh, because the whole list has just been replaced.
            notifyDataSetChanged()
        }

    override fun getItemCount(): Int = items.size

    /**
     * 1 for places and 2 for headers, taken from the Item subclasses below.
     */
    override fun getItemViewType(position: Int): Int = items[position].type

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // Only Header and GooglePlaceItem are handled; any other Item subclass binds nothing.
        when (val item = items[position]) {
            is Header -> {
                viewHolder.itemView.findViewById<CustomFontTextView>(R.id.headerText).text = item.text
            }

            is GooglePlaceItem -> {
                val googlePlace = item.googlePlace

                with(viewHolder.itemView) {
                    when {
                        // A non-empty mainText is shown with mDescription as the second line;
                        // otherwise both lines come from splitting the place.
                        !googlePlace.mainText.isNullOrEmpty() -> {
                            findViewById<CustomFontTextView>(R.id.name).text = googlePlace.mainText
                            findViewById<CustomFontTextView>(R.id.city).text = googlePlace.mDescription
                        }

                        else -> {
                            val mainText = StringBuilder()
                            val secondaryText = StringBuilder()
                            // The two builders serve as output parameters that
                            // splitTitleAndSubtitle fills.
                            GooglePlaceUtils.splitTitleAndSubtitle(googlePlace, mainText, secondaryText)

                            findViewById<CustomFontTextView>(R.id.name).text = mainText.toString()
                            findViewById<CustomFontTextView>(R.id.city).text = secondaryText.toString()
                        }
                    }

                    // The label and icon are both derived from googlePlace.type, whichever text
                    // branch ran.
                    findViewById<CustomFontTextView>(R.id.type).setHumanReadableTransportType(googlePlace.type)
                    findViewById<ImageView>(R.id.icon).setModalityIcon(googlePlace.type)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // view type 2 is a Header, anything else a place
        val itemViewLayout = when (viewType) {
            2 -> R.layout.list_header_view
            else -> R.layout.location_list_item
        }

        // The item is looked up at click time, so the click reflects the list as it is when
        // tapped.
        return parent.toViewHolder(itemViewLayout, { position ->
            when (val item = locations[position]) {
                is Header -> Unit
                is GooglePlaceItem -> onItemClick(item.googlePlace)
            }
        })
    }

    /**
     * type is returned as the view type, so each subclass needs its own value that matches the
     * layout mapping in onCreateViewHolder.
     */
    abstract class Item(val type: Int)

    class GooglePlaceItem(val googlePlace: GooglePlace) : Item(1)

    class Header(val text: String) : Item(2)
}
