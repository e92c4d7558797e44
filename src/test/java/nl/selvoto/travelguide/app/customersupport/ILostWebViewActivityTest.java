/*
 * Checks that the lost property screen is declared in the manifest, starts from an explicit
 * intent, titles its action bar "Lost property" and loads an HTML search widget into a WebView
 * with JavaScript switched on.
 */
package nl.selvoto.travelguide.app.customersupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;

import nl.selvoto.travelguide.AppTestBase;

/** J16: the lost property page, declared in the manifest and started by intent. */
public class ILostWebViewActivityTest extends AppTestBase {

    @Test
    public void showsTheLostPropertySearchWidget() {
        Intent intent = new Intent(app, ILostWebViewActivity.class);
        // resolveActivity gives null when no manifest entry matches the intent, so a missing
        // declaration fails here before Robolectric builds the activity.
        assertNotNull(app.getPackageManager().resolveActivity(intent, 0));
        ILostWebViewActivity activity = Robolectric.buildActivity(ILostWebViewActivity.class, intent).setup().get();

        assertEquals("Lost property", activity.getSupportActionBar().getTitle().toString());
        WebView web = activity.getWebview();
        assertTrue(web.getSettings().getJavaScriptEnabled());
        // The shadow records the HTML last handed to loadData, so the page is checked as a string
        // without rendering it.
        String page = shadowOf(web).getLastLoadData().data;
        assertTrue(page.contains("class=\"ilost-widget\""));
        assertTrue(page.contains("<input name=\"q\""));
        assertTrue(page.contains("https://ilost.co/widget/sdk.js"));
    }
}
