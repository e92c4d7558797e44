/*
 * A RecyclerView adapter that shows a banner, one header per transport type and detour rows, and
 * picks each row's layout from its item's type field. setItemHeaders rebuilds the list as the
 * banner plus the headers. setItems then appends rows and re-sorts the whole list.
 * onCreateViewHolder inflates a layout per view type, and onBindViewHolder fills it from the item
 * at that position. Header and row clicks pass the item at the clicked position to onItemClicked.
 */
package nl.selvoto.travelguide.detours

import android.app.Application
import android.os.Build
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.AppCompatDelegate
import androidx.recyclerview.widget.RecyclerView
import java.io.Serializable
import me.moop.kit.view.CustomFontTextView
import nl.selvoto.travelguide.R
import nl.selvoto.travelguide.TravelguideApplication
import nl.selvoto.travelguide.extensions.toViewHolder
import nl.selvoto.travelguide.model.RouteInterface
import nl.selvoto.travelguide.ui.view.RouteNumbersView

class DetoursAdapter(private val onItemClicked: (DetoursAdapter.Item) -> Unit) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val application: Application
    private val items: MutableList<Item>

    /**
     * The order of this list sets the header order. Types 0 and 6 may be skipped by
     * setItemHeaders. Type 5 is never given a header.
     */
    val transportTypes: List<Int> by lazy {
        listOf(0, 1, 2, 3, 4, 6)
    }

    init {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)

        application = TravelguideApplication.daggerComponent.application()
        items = mutableListOf()
    }

    /**
     * Any key outside 0 to 5 falls back to the general name; for example, transport type 6 gets
     * it.
     */
    fun getModalityName(key: Int): String {
        return when (key) {
            0 -> application.getString(R.string.detour_my_routes)
            1 -> application.getString(R.string.modality_name_bus)
            2 -> application.getString(R.string.modality_name_tram)
            3 -> application.getString(R.string.modality_name_subway)
            4 -> application.getString(R.string.modality_name_ferry)
            5 -> application.getString(R.string.modality_name_elevator)
            else -> application.getString(R.string.modality_name_general)
        }
    }


    /**
     * Unknown keys return 0, which onBindViewHolder treats as "no icon" and hides the header
     * image.
     */
    fun getModalityIcon(key: Int): Int {
        return when (key) {
            0 -> R.drawable.ic_menu_notification
            1 -> R.drawable.ic_detours_bus
            2 -> R.drawable.ic_detours_tram
            3 -> R.drawable.ic_detours_subway
            4 -> R.drawable.ic_detours_ferry
            5 -> R.drawable.ic_detours_elevator
            else -> 0
        }
    }

    data class Item(
        val header: String,
        val text: String = "",
        val routes: List<RouteInterface>? = listOf(),
        val type: Int = 1,
        val icon: Int? = null,
        val transportType: Int? = null,
        val startTime: String? = null,
        val endTime: String? = null,
        val lastTimeUpdate: String? = null,
        val detours: MutableList<Item> = mutableListOf(),
    ) : Serializable, Comparable<Item> {
        /**
         * Compares the short names of the first routes. If this item has no first-route short
         * name, it compares equal to anything. If only the other item lacks one, this name is
         * compared against an empty string.
         */
        override fun compareTo(other: Item): Int {
            val shortName = routes?.firstOrNull()?.shortName ?: return 0
            val otherShortname = other.routes?.firstOrNull()?.shortName ?: ""
            return shortName.compareTo(otherShortname)
        }
    }

    override fun getItemCount() = items.size

    /**
     * The item's type doubles as the view type. Item's default type 1 is not a named constant, so
     * it reaches the else branches as a detour row.
     */
    override fun getItemViewType(position: Int): Int {
        return items[position].type
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]

        val itemView = holder.itemView

        when (getItemViewType(position)) {
            TYPE_HEADER -> {
                item.icon?.let {
                    itemView.findViewById<ImageView>(R.id.headerDrawable).setImageResource(it)
                }

                itemView.findViewById<CustomFontTextView>(R.id.headerTitle).text = item.header

                // Fills the count of detours collected under this header into the localized format
                // string.
                itemView.findViewById<CustomFontTextView>(R.id.detours).text =
                    String.format(
                        itemView.context.getString(R.string.amount_of_detours),
                        item.detours.size.toString(),
                    )

                // Only an icon of exactly 0 hides the image. A null icon leaves it visible without
                // setting an image.
                itemView.findViewById<ImageView>(R.id.headerDrawable).visibility =
                    if (item.icon == 0) {
                        View.GONE
                    } else {
                        View.VISIBLE
                    }
            }

            TYPE_EMPTY_FOOTER, TYPE_BANNER -> {
            }

            else -> {
                itemView.findViewById<CustomFontTextView>(R.id.title).text = item.header

                item.routes?.let { routes ->
                    itemView.findViewById<RouteNumbersView>(R.id.routeNumbersView)
                        .setRoutesInterface(routes)
                }

                // FROM_HTML_MODE_LEGACY needs API 24, so older devices use the deprecated
                // one-argument overload.
                itemView.findViewById<CustomFontTextView>(R.id.text1).text =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        Html.fromHtml(item.text, Html.FROM_HTML_MODE_LEGACY)
                    } else {
                        @Suppress("DEPRECATION")
                        Html.fromHtml(item.text)
                    }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_BANNER -> parent.toViewHolder(R.layout.detour_list_banner_view)
            // The click lambda receives an adapter position, and that position is used to look up
            // the item.
            TYPE_HEADER -> parent.toViewHolder(R.layout.detour_list_header_view) { position ->
                onItemClicked.invoke(items[position])
            }

            TYPE_EMPTY_FOOTER -> parent.toViewHolder(R.layout.detour_list_item_empty_view)

            else -> parent.toViewHolder(R.layout.alert_list_item) { position ->
                onItemClicked.invoke(items[position])
            }
        }
    }

    /**
     * The banner is always the first entry, even when the map is null and no headers follow.
     */
    fun setItemHeaders(newItemsMap: Map<Int, MutableList<Item>>?) {
        items.clear()
        items.add(
            Item(
                header = "",
                type = TYPE_BANNER,
            )
        )

        if (newItemsMap == null) {
            return
        }

        newItemsMap.let { map ->
            transportTypes.forEach { transportType ->
                val data = map[transportType]

                val skip0and6 = transportType == 0 ||
                        transportType == 6

                // A type is skipped only when it is 0 or 6 and its list is present but empty. A
                // missing key still adds a header with an empty detour list. For example, a map
                // without key 0 still yields a "my routes" header.
                if (skip0and6 && data != null && data.isEmpty()) {
                    return@forEach
                }

                val header = getModalityName(transportType)
                val icon = getModalityIcon(transportType)

                items.add(
                    Item(
                        header = header,
                        type = TYPE_HEADER,
                        icon = icon,
                        detours = data ?: mutableListOf(),
                    )
                )
            }
        }

        notifyDataSetChanged()
    }

    /**
     * Appends to whatever setItemHeaders left, without clearing. Repeated calls therefore
     * accumulate rows.
     */
    fun setItems(newItems: MutableList<Item>) {

        // Add all items to list
        items.addAll(newItems)

        // Sort list
        items.sortWith(compareBy<Item> {
            // Sorting by short-name length first puts "9" before "10". Items without routes have a
            // null key, which compareBy places first. The stable sort keeps the banner and headers
            // in their existing order.
            it.routes?.firstOrNull()?.shortName?.length
        }.then(naturalOrder()))
        notifyDataSetChanged()
    }

    /**
     * Type 1, the Item default, is deliberately absent here and is handled as a regular detour
     * row.
     */
    companion object {
        const val TYPE_HEADER: Int = 0
        const val TYPE_BANNER = 3
        const val TYPE_EMPTY_FOOTER = 2
    }
}
