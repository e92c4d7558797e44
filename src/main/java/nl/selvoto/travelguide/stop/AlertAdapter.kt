/*
 * Fills list rows for alert items, reusing a recycled view or inflating the given layout, then
 * showing a localized cause name as the title and the alert header as text.
 */
package nl.selvoto.travelguide.stop

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import nl.selvoto.travelguide.detours.DetoursAdapter
import nl.selvoto.travelguide.extensions.inflate
import nl.selvoto.travelguide.util.AlertUtils

class AlertAdapter(context: Context, val layout: Int) : ArrayAdapter<DetoursAdapter.Item>(context, layout) {
    override fun getView(position: Int, view: View?, parent: ViewGroup): View {
        // The layout must contain views with android.R.id.title and android.R.id.text1.
        val inflated = view ?: parent.inflate(layout)
        val alert = getItem(position)!!
        inflated.findViewById<TextView>(android.R.id.title).text = context.getString(AlertUtils.getStringFromCause(alert.type))
        inflated.findViewById<TextView>(android.R.id.text1).text = alert.header
        return inflated
    }
}
