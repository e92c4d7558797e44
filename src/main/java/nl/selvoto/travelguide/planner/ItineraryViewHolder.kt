/*
 * Fills one RecyclerView row for a planned itinerary: departure and arrival times, transfer count,
 * duration, line-number chips, web-ticket hint, occupancy icon and fare. bind reads an
 * ItinerariesItem and writes every view, handing each time view to updateTimeView, which picks
 * colour, strike-through and timestamp. A row click reports the holder's adapter position to the
 * optional callback. Because holders are recycled, bind resets most views (chips, fare, paint
 * flags) before setting them.
 */
package nl.selvoto.travelguide.planner

import android.annotation.SuppressLint
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import me.moop.kit.view.CustomFontTextView
import nl.selvoto.travelguide.R
import nl.selvoto.travelguide.data.TravelguideConfig
import nl.selvoto.travelguide.extensions.inflate
import nl.selvoto.travelguide.model.newapi.planner.ItinerariesItem
import nl.selvoto.travelguide.util.ItineraryUtils
import nl.selvoto.travelguide.util.LineNumberUtils
import nl.selvoto.travelguide.util.TimeUtils

/**
 * The layout is inflated into the parent's context without attaching, as RecyclerView requires;
 * with no click callback the row gets no listener at all.
 */
class ItineraryViewHolder(parent: ViewGroup, onItemClick: ((Int) -> Unit)? = null) :
    RecyclerView.ViewHolder(LayoutInflater.from(parent.context)
        .inflate(R.layout.itinerary_list_item, parent, false)) {

    /**
     * "H:mm" gives a 24-hour time without a leading zero, e.g. 9:05 or 14:30, in the default time
     * zone.
     */
    val timeFormat = SimpleDateFormat("H:mm", Locale.getDefault())
    val config = TravelguideConfig.getInstance()

    init {
        onItemClick?.let {
            itemView.setOnClickListener { _ ->
                it.invoke(adapterPosition)
            }
        }
    }

    /**
     * Three cases. Cancelled: realtime colour, strike-through added and the planned time shown.
     * "Offset" with a non-zero realtime value: realtime colour and realtime time. Otherwise: dark
     * colour, showing the realtime time when non-zero, else the planned time. The last two assign
     * paintFlags outright, which clears any strike-through left by a recycled row.
     */
    fun updateTimeView(txtvTime: TextView, realtimeState: String?, realtimeTime: Long?, normalTime: Long, cancelled: Boolean) {
        // bind always passes false for cancelled, so from there this branch fires only when the
        // cancellations string equals "Cancelled".
        if(cancelled || "Cancelled" == realtimeState) {
            txtvTime.setTextColor(ContextCompat.getColor(itemView.context, R.color.realtime_color))
            txtvTime.paintFlags = txtvTime.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            txtvTime.text = timeFormat.format(Date(normalTime))
        } else if("Offset" == realtimeState && realtimeTime != null && realtimeTime != 0L) {
            txtvTime.setTextColor(ContextCompat.getColor(itemView.context, R.color.realtime_color))
            txtvTime.paintFlags = Paint.ANTI_ALIAS_FLAG
            txtvTime.text = timeFormat.format(Date(realtimeTime))
        } else {
            txtvTime.setTextColor(ContextCompat.getColor(itemView.context, R.color.text_color_dark))
            txtvTime.paintFlags = Paint.ANTI_ALIAS_FLAG
            txtvTime.text = timeFormat.format(Date(if(realtimeTime == null || realtimeTime == 0L) normalTime else realtimeTime))
        }
    }

    @SuppressLint("SetTextI18n")
    fun bind(item: ItinerariesItem?) {
        // A null item leaves every view as it was.
        item?.run {
            val legs = legs?.filterNotNull() ?: emptyList()
            val firstLeg = legs.firstOrNull()
            val lastLeg = legs.lastOrNull()
            // Transfers are legs with a route short name minus one, floored at zero: walk, bus,
            // walk, train gives 2 transit legs, so 1 transfer; a walking-only trip gives -1, shown
            // as 0.
            val numOfTransfers = legs.filter { !it.routeShortName.isNullOrEmpty() }.size.minus(1).coerceAtLeast(0)

            with(itemView) {
                // A missing leg or realtime value becomes 0, which updateTimeView treats as "no
                // realtime" and so falls back to the planned time.
                updateTimeView(findViewById(R.id.fromTime),
                    item.realtimeInfo?.cancellations,
                    firstLeg?.realtimeStartTime ?: 0,
                    firstLeg?.startTime ?: 0,
                    false)

                updateTimeView(findViewById(R.id.toTime),
                    item.realtimeInfo?.cancellations,
                    lastLeg?.realtimeEndTime ?: 0,
                    lastLeg?.endTime ?: 0,
                    false)

                findViewById<CustomFontTextView>(R.id.txtvTransferTimes).apply {
                    text = numOfTransfers.toString()
                }

                val startTimeMillis = firstLeg?.startTime
                val endTimeMillis = lastLeg?.endTime
                // Duration uses planned times only; if either end leg is absent the duration view
                // is not touched.
                if(endTimeMillis != null && startTimeMillis != null) {
                    val timeDifferenceString = TimeUtils.getHourMinuteDifferenceString(startTimeMillis, endTimeMillis)
                    findViewById<CustomFontTextView>(R.id.txtvDuration).apply {
                        text = timeDifferenceString
                    }
                }

                // Cleared first so chips from a previously bound item do not pile up in a reused
                // row.
                findViewById<LinearLayout>(R.id.llModalityNumbers).removeAllViews()
                var hasSupportedWebTicket = false
                legs.forEach {
                    if(it.routeShortName?.isNotEmpty() == true) {
                        val textView = findViewById<LinearLayout>(R.id.llModalityNumbers).inflate(R.layout.textview_modality_number) as TextView
                        var lineNumberStripped = LineNumberUtils.shortenRailName(context.resources, it.routeShortName)
                        if(lineNumberStripped == "Intercity direct") lineNumberStripped = "ic direct"
                        textView.text = lineNumberStripped
                        findViewById<LinearLayout>(R.id.llModalityNumbers).addView(textView)
                    }
                    // Any single leg run by the configured agency, matched by short or long name,
                    // is enough to set the flag.
                    if(it.agencyId == config.agencyName || it.agencyId == config.agencyLongName) {
                        hasSupportedWebTicket = true
                    }
                }

                findViewById<CustomFontTextView>(R.id.txtvEticketCosts).apply {
                    // Shown only when both a matching leg exists and the config supports web
                    // tickets.
                    visibility = if(!hasSupportedWebTicket || !config.hasWebTicketSupport()) View.GONE else View.VISIBLE
                    text = context.getString(R.string.web_ticket_cost)
                }

                findViewById<ImageView>(R.id.occupancy).apply {
                    setImageResource(
                        ItineraryUtils.getDrawableForOccupancy(item.occupancy, null)
                    )
                }

                itemView.findViewById<CustomFontTextView>(R.id.txtvCosts).text = null // no fare, no price
                item.fare?.fareDetails?.regular?.cents?.let {
                    itemView.findViewById<CustomFontTextView>(R.id.txtvCosts).apply {
                        // The regular fare in cents is divided by 100 and formatted in the default
                        // locale's currency, e.g. 1250 becomes 12.50 with the currency symbol.
                        text = DecimalFormat.getCurrencyInstance().format(it.toDouble() / 100)
                    }
                }

                // Strike through itineraries for realtime cancellations too
                item.realtimeInfo?.let {
                    // Runs after updateTimeView, so whenever realtimeInfo is present it has the
                    // last say on strike-through for both time views.
                    itemView.findViewById<CustomFontTextView>(R.id.fromTime).setStrikeThrough(item.hasCancellations())
                    itemView.findViewById<CustomFontTextView>(R.id.toTime).setStrikeThrough(item.hasCancellations())
                }
            }
        }
    }

}
