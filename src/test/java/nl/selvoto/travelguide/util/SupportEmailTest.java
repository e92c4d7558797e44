/*
 * Checks SupportEmail.Builder. send throws a RuntimeException when only a recipient is set, and
 * build turns the fields into an ACTION_SENDTO mailto intent with no subject. The expected body
 * fixes the order: sex, first name, inserts, surname and e-mail, then a blank line and the
 * message, then another blank line with the Android version, device, app version and user token.
 */
package nl.selvoto.travelguide.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import android.content.Intent;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SupportEmailTest {

    @Test
    public void fillsTheMailTextInTheResourceOrder() {
        assertThrows(RuntimeException.class, new SupportEmail.Builder().to("support@transit.example")::send);

        Intent intent = new SupportEmail.Builder().message("Hello").userToken("token-1").email("jan@mail.example").surname("Vries")
                .nameInserts("de").firstName("Jan").sex(true).buildConfigVersionName("4.8.0").to("support@transit.example")
                .build(RuntimeEnvironment.getApplication()).intent;
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
        assertEquals("mailto", intent.getScheme());
        assertEquals("support@transit.example", intent.getData().getSchemeSpecificPart());
        assertFalse(intent.hasExtra(Intent.EXTRA_SUBJECT));
        // sex(true) appears in the text as "man".
        assertEquals("Sex: man\nFirst name: Jan\nInserts: de\nSurname: Vries\nE-mail: jan@mail.example\n\nHello\n\nAndroid version: "
                + Build.VERSION.RELEASE + "\nDevice: " + Build.MANUFACTURER + " " + Build.MODEL + "\nApp version: 4.8.0\nUser: token-1",
                intent.getStringExtra(Intent.EXTRA_TEXT));
    }
}
