/*
 * Shows a lost-property search widget in a WebView that fills the activity. setupView builds one
 * HTML string from three parts: a shared SDK loader script, a widget block chosen by the device
 * language, and closing tags. It then loads that string with JavaScript enabled. The up arrow in
 * the action bar finishes the activity, and updateView and setupData do nothing.
 */
package nl.selvoto.travelguide.app.customersupport

import android.util.DisplayMetrics
import android.webkit.WebView
import nl.selvoto.travelguide.app.R
import nl.selvoto.travelguide.ui.activity.TravelguideBaseActivity
import java.util.Locale

class ILostWebViewActivity : TravelguideBaseActivity() {

    /**
     * Created lazily with the activity as its context, so the first access in setupView both
     * builds the view and sets it as the content.
     */
    val webview by lazy { WebView(this) }

    /**
     * Going up closes this screen and returns to whatever screen started it; no parent activity is
     * opened.
     */
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    override fun setupView() {
        setContentView(webview)
        val webSettings = webview.settings
        // The widget is made entirely by the embedded script tags, so without JavaScript the page
        // would show only the static form markup.
        webSettings.javaScriptEnabled = true
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        displayMetrics.heightPixels = 1920
        //Set action bar
        supportActionBar?.apply {
            setTitle(R.string.lost_property)
            setDisplayHomeAsUpEnabled(true)
        }
        //Ilost widget
        var widget = """  <!-- Load iLost SDK for JavaScript -->
<script>(function(i,s,o,g,r,a,m){i['iLostObject']=r;i[r]=i[r]||function(){(i[r].q=i[r].q||[]).push(arguments);},i[r].l=1*new Date();a=s.createElement(o),m=s.getElementsByTagName(o)[0];a.async=1;a.src=g;m.parentNode.insertBefore(a,m);})(window,document,'script','https://ilost.co/widget/sdk.js?locale=nl&version=v3','ilostsdk');
ilostsdk('organization', 'syntus');</script>

"""

        val locale = Locale.getDefault()
        // Only an exact "en" language code selects the English block. Any other language, for
        // example "de" or "fr", gets the Dutch block.
        widget += if(locale.language == "en") {
            """<div class="ilost-widget" data-height=1920 data-type="searchframe"><form accept-charset="utf-8"><a href="https://ilost.co/org/htm-personenvervoer" title="Found items at CityTransit on iLost" target="_blank"><img src="https://ilost.co/static/widget/ilost-button-new.png" alt="Found items at CityTransit on iLost"></a><input name="q" placeholder="What have you lost?" type="text"><button class="ilost-widget__search_button" type="submit" value="search"></button></form></div><script>(function(i,s,o,g,r,a,m){i['iLostObject']=r;i[r]=i[r]||function(){(i[r].q=i[r].q||[]).push(arguments);},i[r].l=1*new Date();a=s.createElement(o),m=s.getElementsByTagName(o)[0];a.async=1;a.src=g;m.parentNode.insertBefore(a,m);})(window,document,'script','https://ilost.co/widget/sdk.js?locale=en&version=v3.2','ilostsdk');
ilostsdk('organization', 'htm-personenvervoer');</script>"""
        } else {
            """<div class="ilost-widget" data-height=1920 data-type="searchframe"><form accept-charset="utf-8"><a href="https://ilost.co/nl/org/htm-personenvervoer" title="Gevonden voorwerpen bij CityTransit op iLost" target="_blank"><img src="https://ilost.co/static/widget/ilost-button-new.png" alt="Gevonden voorwerpen bij CityTransit op iLost"></a><input name="q" placeholder="Wat ben je verloren?" type="text"><button class="ilost-widget__search_button" type="submit" value="zoek"></button></form></div><script>(function(i,s,o,g,r,a,m){i['iLostObject']=r;i[r]=i[r]||function(){(i[r].q=i[r].q||[]).push(arguments);},i[r].l=1*new Date();a=s.createElement(o),m=s.getElementsByTagName(o)[0];a.async=1;a.src=g;m.parentNode.insertBefore(a,m);})(window,document,'script','https://ilost.co/widget/sdk.js?locale=nl&version=v3.2','ilostsdk');
ilostsdk('organization', 'htm-personenvervoer');</script>"""
        }
        widget += "\n" +
                "</body>\n" +
                "</html>\n"
        // Passing a null encoding leaves the choice of character encoding to the WebView.
        webview.loadData(widget, "text/html", null)
    }

    /**
     * The page is fixed once setupView has loaded it, so there is nothing to refresh here.
     */
    override fun updateView() {
    }

    override fun setupData() {
    }
}
