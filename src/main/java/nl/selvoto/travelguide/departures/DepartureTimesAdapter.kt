/*
 * Binds a mixed RecyclerView list of section headers, stops, routes, weather, nearby bike and
 * moped offers, a location-permission prompt and headlines. Each DepartureTimeModel's type ordinal
 * is its view type. onCreateViewHolder uses it to pick a layout and to attach handlers, and
 * onBindViewHolder uses it to pick a bind method, which casts the item with one of the as*
 * helpers. Handlers receive an adapter position and read `items` when they run, so they act on
 * whatever list the last updateItems call installed.
 */
package nl.selvoto.travelguide.departures

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.view.isInvisible
import androidx.recyclerview.widget.RecyclerView
import me.moop.kit.view.CustomFontTextView
import nl.selvoto.travelguide.R
import nl.selvoto.travelguide.bike.BikeLocationActivity
import nl.selvoto.travelguide.extensions.inflate
import nl.selvoto.travelguide.extensions.toPx
import nl.selvoto.travelguide.extensions.toViewHolder
import nl.selvoto.travelguide.model.RouteInterface
import nl.selvoto.travelguide.model.newapi.HeadlineContent
import nl.selvoto.travelguide.ui.view.RouteNumberView
import nl.selvoto.travelguide.ui.view.RouteNumbersView
import nl.selvoto.travelguide.util.TimeUtils
import nl.selvoto.travelguide.util.TripModeUtils

class DepartureTimesAdapter(
    val onStopOrRouteSelected: (StopModel) -> Unit,
    val onHeadlineSelected: (HeadlineContent) -> Unit,
    val onDeleteStopOrRoute: (StopModel) -> Unit,
    val onRequestPermissionClicked: () -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Starts empty and is replaced as a whole only by updateItems; it is never changed in place.
     */
    private var items = listOf<DepartureTimeModel>()

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int {
        // onCreateViewHolder and onBindViewHolder compare against the same TYPE ordinals, so a
        // type with no branch there makes onCreateViewHolder throw.
        return items[position].type.ordinal
    }

    private fun bindBike(position: Int, holder: RecyclerView.ViewHolder) {
        val bikeItem = items[position].asBike()
        val bike = bikeItem.item
        with(holder.itemView) {
            // The text is built from the bike's operatorTypes list, which gives a phrase such as
            // "Bicycles and mopeds around me".
            findViewById<TextView>(R.id.bikeText).text = constructBikesMopedsWatertaxiAroundText(context, bike)
            findViewById<TextView>(R.id.bikeDistance).text = bike.distance
            findViewById<ImageView>(R.id.bikeIcon).setImageResource(bike.icon)
        }
    }

    // Adds one route number view; it stays invisible when there is no route
    private fun addRouteNumberView(
        routeNumberModalityViewLayout: ViewGroup,
        route: RouteInterface?
    ) {
        // addView runs before the params cast because a LinearLayout turns a child's params into
        // LinearLayout.LayoutParams when it adds it, so the cast needs a LinearLayout parent such
        // as the one bindStop passes.
        routeNumberModalityViewLayout.inflate(R.layout.modality_number).apply {
            routeNumberModalityViewLayout.addView(this)
            layoutParams = (this.layoutParams as LinearLayout.LayoutParams).apply {
                height = LinearLayout.LayoutParams.WRAP_CONTENT
                topMargin = 2.toPx
            }
            // INVISIBLE keeps the empty slot's space, so each number view stays level with its
            // time field in the stop row.
            this.isInvisible = route == null
            findViewById<RouteNumberView>(R.id.modalityTextView).route = route
        }
    }

    private fun fillDepartureTime(
        departureTimeTextView: TextView,
        departureInfo: DepartureInfo
    ) {
        // A missing scheduled time is passed as 0L, and the real-time value and both schedule
        // relationships are handed to TimeUtils unchanged.
        TimeUtils.fillTimeUntil(
             departureTimeTextView,
             departureInfo.departureTime ?: 0L,
             departureInfo.realTimeDepartureTime,
             departureInfo.stopTimeScheduleRelationship,
             departureInfo.tripScheduleRelationship,
             false
         )
    }

    private fun bindHeader(position: Int, holder: RecyclerView.ViewHolder) {
        val header = items[position].asHeader()
        with(holder.itemView) {
            findViewById<CustomFontTextView>(R.id.headerText).text = header.text
            // GONE removes the spinner's space when the header is not busy.
            findViewById<ProgressBar>(R.id.busySpinner).visibility = if (header.showBusy) View.VISIBLE else View.GONE
        }
    }

    private fun bindRoute(position: Int, holder: RecyclerView.ViewHolder) {
        val routeItem = items[position].asRoute()
        val route = routeItem.item
        with(holder.itemView) {
            findViewById<ImageView>(R.id.routeWarning).visibility = if (route.disruptionActive) View.VISIBLE else View.GONE
            findViewById<CustomFontTextView>(R.id.routeTitle).text = route.name
            // A null distance yields null text, so the field shows empty instead of "(nullm)".
            findViewById<CustomFontTextView>(R.id.distance).text = route.distance?.let {
                "(${it}m)"
            }
            val timeUntilViews = listOf(
                findViewById<CustomFontTextView>(R.id.txtvTime1),
                findViewById<CustomFontTextView>(R.id.txtvTime2),
                findViewById<CustomFontTextView>(R.id.txtvTime3)
            )
            // Recycled holders keep earlier text, so all three fields are cleared first and only
            // those with a departure are filled again.
            timeUntilViews.forEach { it.text = "" }
            val firstDeparture = route.departures.firstOrNull()
            // The first departure alone supplies the route number, mode name and "direction to"
            // headsign.
            if (firstDeparture != null) {
                findViewById<RouteNumberView>(R.id.routeNumber)
                    .apply {
                        this.route = firstDeparture.route
                    }
                findViewById<CustomFontTextView>(R.id.routeType)
                    .setText(TripModeUtils.getModeNameResource(firstDeparture.routeType))

                findViewById<CustomFontTextView>(R.id.subTitle).text =
                    context.getString(R.string.direction_to, firstDeparture.headSign)
            } else {
                findViewById<CustomFontTextView>(R.id.routeType).text = ""
                findViewById<CustomFontTextView>(R.id.subTitle).text = ""
            }

            // With five departures only the first three are shown. With one departure only
            // txtvTime1 is filled and the other two stay blank.
            route.departures.take(timeUntilViews.size).forEachIndexed { index, routeDepartureTime ->
                fillDepartureTime(timeUntilViews[index], routeDepartureTime)
            }
        }
    }

    private fun bindStop(position: Int, holder: RecyclerView.ViewHolder) {
        val stopItem = items[position].asStop()
        val stop = stopItem.item
        with(holder.itemView) {
            findViewById<ImageView>(R.id.stopWarning).visibility = if (stop.disruptionActive) View.VISIBLE else View.GONE
            findViewById<CustomFontTextView>(R.id.title).text = stop.name
            if (stop.distance == null) {
                findViewById<CustomFontTextView>(R.id.distance).text = ""
            } else {
                // With 1500 the text is "1.5 km", where the decimal separator follows the default
                // locale. With 999 it is "(999m)".
                stop.distance?.let { distanceInt ->
                    if (distanceInt >= 1000) {
                        findViewById<CustomFontTextView>(R.id.distance).text = String.format("%.1f km", distanceInt / 1000f)
                    } else {
                        findViewById<CustomFontTextView>(R.id.distance).text = "(${distanceInt}m)"
                    }
                }
            }
            findViewById<RouteNumbersView>(R.id.lineNumbers).setRoutesInterface(stop.routes)

            val timeUntilViews =
                listOf<CustomFontTextView>(
                    findViewById(android.R.id.text1),
                    findViewById(android.R.id.text2),
                    findViewById(R.id.text3)
                )
            // All three time fields are reset before any departure is written, so a recycled row
            // shows no stale times.
            timeUntilViews.forEach { TimeUtils.resetField(it) }

            val layout = findViewById<LinearLayout>(R.id.routeNumberModalityViewLayout)
            // A recycled row would otherwise keep the number views added in its earlier bind, and
            // each new bind would add three more.
            layout.removeAllViews()

            // The loop always adds three number views, one per time field. With two departures the
            // third view is invisible and the third time field stays reset.
            timeUntilViews.indices.forEach { idx ->
                val time = stop.departures.getOrNull(idx)
                addRouteNumberView(layout, time?.route)
                time?.let {
                    fillDepartureTime(timeUntilViews[idx], it)
                }
            }
        }
    }

    private fun bindWeather(position: Int, holder: RecyclerView.ViewHolder) {
        val weatherItem = items[position].asWeather()
        val weather = weatherItem.item
        with (holder.itemView) {
            findViewById<TextView>(R.id.txtvDescription).text = weather.text
            // Each optional weather field is set only when it is present.
            weather.icon?.let {
                findViewById<ImageView>(R.id.imgvWeatherStatus).setImageResource(it)
            }
            weather.weatherIcon?.let {
                findViewById<ImageView>(R.id.imgvWeatherIcon).setImageResource(it)
            }
            weather.temperature?.let {
                // %d needs an integer temperature; 12 gives "12°".
                findViewById<TextView>(R.id.txtvDegrees).text = String.format("%d°", it)
            }
        }
    }

    private fun bindNoLocation(holder: RecyclerView.ViewHolder) {
        with (holder.itemView) {
            // The app name is inserted into the permission explanation string.
            findViewById<TextView>(R.id.text).text =
                context.getString(R.string.location_permission_text_list, context.getString(R.string.app_name))
        }
    }

    private fun bindHeadline(position: Int, holder: RecyclerView.ViewHolder) {
        val headlineItem = items[position].asHeadline()
        val headline = headlineItem.item
        with (holder.itemView) {
            findViewById<TextView>(R.id.txtvTitle).text = headline.title
            findViewById<TextView>(R.id.txtvIntro).text = headline.intro

            val type = headline.type
            // The chevron is shown only for the "hyperlink" and "message" headline types, and
            // hidden for any other value, including null.
            findViewById<ImageView>(R.id.chevron).visibility = when (type == "hyperlink" || type == "message") {
                true -> View.VISIBLE
                false -> View.GONE
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewType = getItemViewType(position)
        // A view type with no branch is not bound.
        when {
            viewType == TYPE.HEADER.ordinal -> bindHeader(position, holder)
            viewType == TYPE.STOP.ordinal -> bindStop(position, holder)
            viewType == TYPE.ROUTE.ordinal -> bindRoute(position, holder)
            viewType == TYPE.WEATHER_INFO.ordinal -> bindWeather(position, holder)
            viewType == TYPE.BIKE.ordinal -> bindBike(position, holder)
            viewType == TYPE.NO_LOCATION_INFO.ordinal -> bindNoLocation(holder)
            viewType == TYPE.HEADLINE.ordinal -> bindHeadline(position, holder)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when {
            viewType == TYPE.HEADER.ordinal -> parent.toViewHolder(R.layout.list_header_view)
            // The first handler selects the stop. The second deletes it, but only when the stop is
            // saved.
            viewType == TYPE.STOP.ordinal -> parent.toViewHolder(R.layout.stop_search_list_item, {
                onStopOrRouteSelected(items[it].asStop().item)
            }, {
                if (items[it].asStop().savedStop) {
                    onDeleteStopOrRoute(items[it].asStop().item)
                }
            })
            // Unlike stops, routes are passed to onDeleteStopOrRoute without a saved check.
            viewType == TYPE.ROUTE.ordinal -> parent.toViewHolder(R.layout.route_direction_stop_combination_list_item, {
                onStopOrRouteSelected(items[it].asRoute().item)
            }, {
                onDeleteStopOrRoute(items[it].asRoute().item)
            })
            viewType == TYPE.WEATHER_INFO.ordinal -> parent.toViewHolder(R.layout.weather_info_list_item)
            viewType == TYPE.BIKE.ordinal -> parent.toViewHolder(R.layout.bike_list_item, {
                // The bike row opens BikeLocationActivity itself, using the item's location as an
                // extra, instead of calling back to the adapter's owner.
                val intent = Intent(parent.context, BikeLocationActivity::class.java)
                intent.putExtra(BikeLocationActivity.EXTRA_LAT_LNG, items[it].asBike().item.location)
                parent.context.startActivity(intent)
            })
            viewType == TYPE.NO_LOCATION_INFO.ordinal -> parent.toViewHolder(R.layout.no_location_permission, {
                onRequestPermissionClicked()
            })
            viewType == TYPE.HEADLINE.ordinal -> parent.toViewHolder(R.layout.headline_content_list_item, {
                onHeadlineSelected(items[it].asHeadline().item)
            })

            else -> throw IllegalArgumentException("not supported viewtype!")
        }
    }

    fun updateItems(newItems: List<DepartureTimeModel>) {
        this.items = newItems
        // Every row is rebound, with no diff between the old and new lists.
        notifyDataSetChanged()
    }
}

fun DepartureTimeModel.asHeader(): Header {
    // Each of these casts throws ClassCastException if the model's type and its subclass do not
    // match, so a model's type must match its subclass.
    return this as Header
}

fun DepartureTimeModel.asStop(): Stop {
    return this as Stop
}

fun DepartureTimeModel.asRoute(): Route {
    return this as Route
}

fun DepartureTimeModel.asWeather(): Weather {
    return this as Weather
}

fun DepartureTimeModel.asHeadline(): Headline {
    return this as Headline
}

fun DepartureTimeModel.asBike(): Bike {
    return this as Bike
}

fun constructBikesMopedsWatertaxiAroundText(context: Context, item: BikeInfo): String {
    // An empty list returns early, which also keeps substring(0, 1) below from running on an empty
    // buffer.
    if (item.operatorTypes.isEmpty()) {
        return ""
    }
    val buffer = StringBuilder()
    for (i in 0 until item.operatorTypes.size) {
        // Any type other than "moped" or "watertaxi" is shown with the bicycles string.
        val typeName = when (item.operatorTypes[i]) {
            "moped" -> context.getString(R.string.mopeds)
            "watertaxi" -> context.getString(R.string.watertaxi)
            else -> context.getString(R.string.bicycles)

        }
        buffer.append(typeName)
        // For three types the result is "bicycles, mopeds and watertaxi": a comma after each name
        // except the last two, which are joined by "and". A single type gets no separator.
        if (i == item.operatorTypes.size - 2) {
            buffer.append(" ${context.getString(R.string.and)} ")
        } else if (i < item.operatorTypes.size - 1) {
            buffer.append(", ")
        }
    }
    // Only the first character is upper-cased, using the default locale. The result ends with the
    // header_around_me string and a trailing space.
    return "${buffer.substring(0, 1).toUpperCase()}${buffer.substring(1)} ${context.getString(R.string.header_around_me)} "
}
