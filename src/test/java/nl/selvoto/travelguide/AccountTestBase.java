/*
 * Adds account helpers for tests. login signs in through the app's own code and waits until the
 * app counts as logged in. umpGet reads account data back from the test backend with the stored
 * access token.
 */
package nl.selvoto.travelguide;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;

import kotlin.Unit;
import nl.selvoto.travelguide.data.TravelguideConfig;
import nl.selvoto.travelguide.repositories.UmpKt;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** AppTestBase with the stand-in's account: signing in as the app does, reading account state back. */
public abstract class AccountTestBase extends AppTestBase {

    protected void login() {
        // The result callback is ignored; waitFor polls the login state instead, and
        // Boolean.TRUE.equals treats a null value as not logged in.
        UmpKt.doEmailPasswordLogin("test@example.com", "secret", ok -> Unit.INSTANCE);
        waitFor("login", () -> Boolean.TRUE.equals(UmpKt.isLoggedIn().getValue()));
    }

    protected String accessToken() {
        return prefs().getString("pref_ump_access_token", null);
    }

    /** GET of an account path at the stand-in with the current token: its answer. */
    protected JsonObject umpGet(String path) {
        Request request = new Request.Builder().url(server.baseUrl() + "ump/" + path)
                .header("ApplicationName", "test")
                .header("ApplicationId", TravelguideConfig.getInstance().getAppId())
                .header("Authorization", "Bearer " + accessToken()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        } catch (IOException e) {
            // Wrapping the exception as unchecked spares test methods a throws clause.
            throw new UncheckedIOException(e);
        }
    }
}
