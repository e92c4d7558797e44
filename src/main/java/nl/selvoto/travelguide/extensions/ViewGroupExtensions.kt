package nl.selvoto.travelguide.extensions

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

/**
 * By default the parent is passed only for layout params and the view is not attached, as
 * RecyclerView requires.
 */
fun ViewGroup.inflate(@LayoutRes layout: Int, attachToRoot: Boolean = false): View = LayoutInflater.from(context).inflate(layout, this, attachToRoot)

// A single (trailing) lambda is the click listener, as its callers mean.
fun ViewGroup.toViewHolder(@LayoutRes layout: Int, clickListener: ((position: Int) -> Unit)?) = toViewHolder(layout, clickListener, null)

fun ViewGroup.toViewHolder(@LayoutRes layout: Int, clickListener: ((position: Int) -> Unit)? = null, longClickListener: ((position: Int) -> Unit)? = null): RecyclerView.ViewHolder {
    val view = inflate(layout)
    val holder = object : RecyclerView.ViewHolder(view) {}

    if (clickListener != null) {
        view.setOnClickListener {
            // The position is read at click time, not bind time, so it stays right after items
            // move.
            val adapterPosition = holder.adapterPosition
            if (adapterPosition != RecyclerView.NO_POSITION) {
                clickListener(adapterPosition)
            }
        }
    }

    if (longClickListener != null) {
        view.setOnLongClickListener {
            if (holder.adapterPosition != RecyclerView.NO_POSITION) {
                longClickListener(holder.adapterPosition)
            }
            // The long click is always consumed, even when no position is reported.
            true
        }
    }

    return holder
}
