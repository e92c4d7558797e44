/*
 * Activity helpers: one opens a URL in a Custom Tab with a visible title, a hiding URL bar and the
 * app's main theme color, the other lazily fetches an activity-scoped ViewModel.
 */
package nl.selvoto.travelguide.extensions

import android.net.Uri

import androidx.appcompat.app.AppCompatActivity
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders

import nl.selvoto.travelguide.R

fun AppCompatActivity.launchUrl(url: String) {
    CustomTabsIntent.Builder()
        .setShowTitle(true)
        .enableUrlBarHiding()
        .setToolbarColor(ContextCompat.getColor(this, R.color.theme_color_main))
        .build()
        .launchUrl(this, Uri.parse(url))
}

inline fun <reified T : ViewModel> AppCompatActivity.viewModel(): Lazy<T> =
    lazy {
        // Runs on first access only; the activity's ViewModelStore returns the same instance after
        // a configuration change.
        ViewModelProviders.of(this).get(T::class.java)
    }
