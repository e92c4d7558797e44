/*
 * Binds one flex-planner banner row in a RecyclerView. Headers and remarks are rendered from HTML,
 * and departure and destination are copied in. The reserve label is shown or hidden by trip
 * availability, and a click hands the order URL to an optional listener. The holder inflates its
 * own layout from the parent, so callers pass only the parent and the listener.
 */
package nl.selvoto.travelguide.planner

import android.annotation.SuppressLint
import android.os.Build
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import nl.selvoto.travelguide.R
import nl.selvoto.travelguide.model.newapi.planner.FlexPlanner

class FlexItineraryViewHolder constructor(parent: ViewGroup, val clickListener: OnFlexPlannerItemClickedListener? = null) :
    RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.planner_flex_banner, parent, false)
    ) {

    /**
     * Receives the banner's order URL on click; the URL is null when the planner or its orderUrl
     * is null.
     */
    interface OnFlexPlannerItemClickedListener {
        fun onClicked(url: String?)
    }

    @SuppressLint("SetTextI18n")
    fun bind(flexPlanner: FlexPlanner?) {
        // API 24 and up take the FROM_HTML_MODE_LEGACY flag, while older releases use the
        // single-argument fromHtml. Both branches parse the same string resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            itemView.findViewById<TextView>(R.id.flexHeader).text =
                Html.fromHtml(itemView.context.getString(R.string.planner_flex_header).toUpperCase(), Html.FROM_HTML_MODE_LEGACY)
            itemView.findViewById<TextView>(R.id.flexOtherHeader).text =
                Html.fromHtml(itemView.context.getString(R.string.planner_other_header).toUpperCase(), Html.FROM_HTML_MODE_LEGACY)
            // With null or empty remarks the remark view is not touched and keeps whatever text it
            // already had.
            if (!TextUtils.isEmpty(flexPlanner?.remarks)) {
                itemView.findViewById<TextView>(R.id.flexRemark).text = Html.fromHtml(flexPlanner?.remarks, Html.FROM_HTML_MODE_LEGACY) ?: ""
            }
        } else {
            itemView.findViewById<TextView>(R.id.flexHeader).text =
                Html.fromHtml(itemView.context.getString(R.string.planner_flex_header).toUpperCase())
            itemView.findViewById<TextView>(R.id.flexOtherHeader).text =
                Html.fromHtml(itemView.context.getString(R.string.planner_other_header).toUpperCase())
            if (!TextUtils.isEmpty(flexPlanner?.remarks)) {
                itemView.findViewById<TextView>(R.id.flexRemark).text = Html.fromHtml(flexPlanner?.remarks) ?: ""
            }
        }
        itemView.findViewById<TextView>(R.id.flexDeparture).text = flexPlanner?.departure
        itemView.findViewById<TextView>(R.id.flexDestination).text = flexPlanner?.destination
        // flexPlanner and its tripAvailable must be non-null here, or !! throws. False gives
        // INVISIBLE, which keeps the label's space in the layout.
        itemView.findViewById<TextView>(R.id.flexReserve).visibility =
            if (!flexPlanner?.tripAvailable!!) View.INVISIBLE else View.VISIBLE
        // Without a listener no click handler is set, so the row does nothing when tapped.
        if (clickListener != null) {
            itemView.setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Pass the order URL to the listener
                        clickListener?.onClicked(flexPlanner?.orderUrl)
                    }

                }
            )
        }
    }
}
