/*
 * Shows a route's short name as a coloured badge. Assigning route sets the text and picks the
 * styling. When the route has neither colour, it gets a default background and theme-coloured
 * text. Otherwise, hex colours are parsed and applied to the text and to the background drawable,
 * with fallbacks for whichever colour is missing. Every constructor applies the same padding.
 */
package nl.selvoto.travelguide.ui.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.ShapeDrawable
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import nl.selvoto.travelguide.R
import nl.selvoto.travelguide.extensions.toPx
import nl.selvoto.travelguide.model.RouteInterface

class RouteNumberView: AppCompatTextView {

    // reading before a route was set fails with a cast exception
    var route: RouteInterface? = null
        get() = field as RouteInterface
        set(value) {
            // A null assignment is ignored, so the previous route, text and styling stay as they
            // were.
            if (value == null) return

            field = value

            text = value.shortName

            // The default look is used only when both colours are null; if just one is set, the
            // missing background falls back to the theme colour and the missing text colour to
            // white.
            if (value.textColor == null && value.color == null) {
                setBackgroundResource(R.drawable.default_number_background)
                setTextColor(ContextCompat.getColor(context, R.color.theme_color_main))
            } else {
                val color = value.color?.let {
                    // Colours are stored without a leading '#', so for example "FF0000" becomes
                    // "#FF0000"; Color.parseColor throws IllegalArgumentException for a string it
                    // cannot parse.
                    Color.parseColor("#${it}")
                } ?: ContextCompat.getColor(context, R.color.theme_color_main)

                val textColor = value.textColor?.let {
                    Color.parseColor("#${it}")
                } ?: ContextCompat.getColor(context, android.R.color.white)

                setTextColor(textColor)
                // The tint is applied after this call so that background holds the
                // number_background drawable; a drawable of any type not listed below keeps its
                // own colour.
                setBackgroundResource(R.drawable.number_background)
                val drawable = background
                when (drawable) {
                    is ShapeDrawable -> {
                        drawable.paint.color = color
                    }
                    is GradientDrawable -> {
                        drawable.setColor(color)
                        // A 1dp stroke in the same colour keeps the outline matching the fill.
                        drawable.setStroke(1.toPx, color)
                    }
                    is ColorDrawable -> {
                        drawable.color = color
                    }
                }
            }

            invalidate()
        }

    constructor(context: Context): super(context) {
        applyPadding()
    }

    constructor(context: Context, attrs: AttributeSet): super(context, attrs) {
        applyPadding()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int): super(context, attrs, defStyleAttr) {
        applyPadding()
    }

    private fun applyPadding() {
        // 4dp horizontal and 1dp vertical padding, converted to pixels by toPx.
        setPadding(4.toPx, 1.toPx, 4.toPx, 1.toPx)
    }
}
