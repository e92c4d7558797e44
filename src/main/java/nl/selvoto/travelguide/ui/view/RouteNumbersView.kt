/*
 * Lays out route badges in rows that wrap. Each call to setRoutes or setRoutesInterface replaces
 * the stored routes, drops nulls, and rebuilds the child views. One badge is inflated for each
 * route with a non-empty short name.
 */
package nl.selvoto.travelguide.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup

import com.nex3z.flowlayout.FlowLayout

import nl.selvoto.travelguide.R
import nl.selvoto.travelguide.extensions.inflate
import nl.selvoto.travelguide.extensions.toPx
import nl.selvoto.travelguide.model.RouteInterface

class RouteNumbersView : FlowLayout {

    /**
     * Holds every non-null route from the last call, including routes without a short name, which
     * get no badge.
     */
    val routes = ArrayList<RouteInterface>()

    constructor(context: Context) : super(context) {
        setupRowSpacing()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setupRowSpacing()
    }

    private fun setupRowSpacing() {
        // 2dp gap between wrapped rows.
        rowSpacing = 2.toPx.toFloat()
    }

    fun setRoutes(routes: List<RouteInterface>) {
        setRoutesInterface(routes)
    }


    fun setRoutesInterface(routes: List<RouteInterface?>?) {
        this.routes.clear()
        // A null list is treated as empty, and null entries are removed.
        this.routes.addAll(routes?.filterNotNull() ?: emptyList())

        // The old badges are removed first so that repeated calls do not stack duplicates.
        removeAllViews()

        for (route in this.routes) {
            // True only when shortName is non-null and non-empty; a null shortName yields null,
            // which is not false, so that route is skipped.
            if (route.shortName?.isNullOrEmpty() == false) {

                val viewItem = this.inflate(R.layout.modality_number)
                viewItem.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
                (viewItem.layoutParams as ViewGroup.MarginLayoutParams).rightMargin = 4.toPx
                addView(viewItem)

                val numberView = viewItem.findViewById<RouteNumberView>(R.id.modalityTextView)
                // The RouteNumberView setter applies the text and colours to the badge once it has
                // been added.
                numberView.route = route


            }
        }
        invalidate()
    }

    fun setCheckDoubleNumbers(checkDoubleNumbers: Boolean) {
        // no-op
    }

    fun setTextColor(color: Int) {
        // no-op
    }
}
