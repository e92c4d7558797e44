/*
 * Checks which headers the NetworkModule interceptor adds to each kind of URL, how the full client
 * ends a refused call, and how the injected WebService refreshes an expired token. The sent helper
 * places the app's interceptor in front of a capturing interceptor that answers 204 itself, so the
 * request is recorded exactly as modified and never reaches the network. The server, login, prefs
 * and accessToken helpers come from AccountTestBase.
 */
package nl.selvoto.travelguide.dagger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import io.reactivex.Single;

import org.junit.Test;

import nl.selvoto.travelguide.AccountTestBase;
import nl.selvoto.travelguide.TravelguideApplication;
import nl.selvoto.travelguide.data.TravelguideConfig;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import retrofit2.HttpException;

public class NetworkModuleTest extends AccountTestBase {

    /** The request as the app's interceptor hands it on (answered here, not sent). */
    private static Request sent(String url) throws Exception {
        AtomicReference<Request> sent = new AtomicReference<>();
        // Order matters: the app's interceptor runs first, so the capturing one sees its headers.
        // The capturing one never calls proceed, so nothing is sent.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new NetworkModule("Travelguide").provideInterceptor())
                .addInterceptor(chain -> {
                    sent.set(chain.request());
                    // Response.Builder requires a request, protocol, code and message; the body is
                    // empty.
                    return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(204).message("")
                            .body(ResponseBody.create("", null)).build();
                })
                .build();
        // Closing the response releases its body; the captured request is already stored by then.
        client.newCall(new Request.Builder().url(url).build()).execute().close();
        return sent.get();
    }

    @Test
    public void signsTransitCallsAndNamesTheAppOnAccountCalls() throws Exception {
        TravelguideConfig config = TravelguideConfig.getInstance();
        // A transit path on the test server's base URL is expected to be signed.
        Request transit = sent(server.baseUrl() + "transit/headline?agency=CITY");
        String date = transit.header("Date");
        // The Date header must parse as RFC 1123 and lie within a minute of now, in either
        // direction.
        assertTrue(Duration.between(ZonedDateTime.parse(date, DateTimeFormatter.RFC_1123_DATE_TIME), ZonedDateTime.now()).abs().getSeconds() < 60);
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(config.getHmacKey().getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        // Recomputes the HMAC-SHA1 of the string "Date: " plus the header value with the
        // configured key and Base64-encodes it. The Authorization header must match this exactly.
        String signature = Base64.getEncoder().encodeToString(mac.doFinal(("Date: " + date).getBytes(StandardCharsets.UTF_8)));
        assertEquals("hmac username=\"" + config.getHmacUsername() + "\", algorithm=\"hmac-sha1\", headers=\"Date\", signature=\""
                + signature + "\"", transit.header("Authorization"));
        // Transit calls carry the signature but not the app headers.
        assertNull(transit.header("ApplicationName"));
        assertEquals(Locale.getDefault().getLanguage(), transit.header("Accept-Language"));

        // An account path gets the application name and id, with no signature and no Date.
        Request account = sent(server.baseUrl() + "ump/login");
        assertEquals("Travelguide", account.header("ApplicationName"));
        assertEquals(config.getAppId(), account.header("ApplicationId"));
        assertNull(account.header("Authorization"));
        assertNull(account.header("Date"));

        // A foreign host gets only the Accept-Language header.
        Request other = sent("https://tiles.example/1/2/3.png");
        assertNull(other.header("Authorization"));
        assertNull(other.header("ApplicationName"));
        assertNotNull(other.header("Accept-Language"));
    }

    /** A transit call that the backend refuses (here unsigned: the API base names another host) ends in its 401, asked once. */
    @Test
    public void aRefusedTransitCallEndsInIts401() throws Exception {
        NetworkModule module = new NetworkModule("Travelguide");
        OkHttpClient client = module.provideOkHttpClient$Travelguide_release(app, module.provideInterceptor());
        String url = server.baseUrl() + "transit/headline?agency=CITY";
        // The API base changes after the client is built, so this URL no longer counts as an API
        // call and is sent unsigned.
        TravelguideConfig.getInstance().setApiBase("https://api.backend.example/");
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            assertEquals(401, response.code());
            // No prior response means the client did not retry or re-authenticate after the 401.
            assertNull(response.priorResponse());
        }
    }

    @Test
    public void anExpiredTokenIsRefreshedAndARefusedRefreshEndsInThe401() {
        login();
        String refresh = prefs().getString("pref_ump_refresh_token", null);
        // commit writes synchronously, so the next call reads the expired token.
        prefs().edit().putString("pref_ump_access_token", "expired").commit();
        WebService webService = TravelguideApplication.daggerComponent.webService();
        // The call succeeds only after a refresh; the new access token replaces "expired".
        assertEquals(1, webService.getFavoriteLinesForNotifications("Bearer expired").blockingGet().getData().size());
        assertNotEquals("expired", accessToken());
        // The default argument makes a removed refresh token compare equal and fail, so a new
        // token must have been stored.
        assertNotEquals(refresh, prefs().getString("pref_ump_refresh_token", refresh));

        // two calls at once on an expired token: one refresh, both answered
        prefs().edit().putString("pref_ump_access_token", "expired").commit();
        Single<?> call = webService.getFavoriteLinesForNotifications("Bearer expired");
        // zip subscribes to the same Single three times at once, and each subscription makes its
        // own call. blockingGet throws if any of them fails, so all three must be answered.
        Single.zip(call, call, call, (a, b, c) -> a).blockingGet();

        // An unknown refresh token makes the refresh fail, and the original 401 must reach the
        // caller as an HttpException.
        prefs().edit().putString("pref_ump_access_token", "expired").putString("pref_ump_refresh_token", "unknown").commit();
        try {
            webService.getFavoriteLinesForNotifications("Bearer expired").blockingGet();
            fail("no 401");
        } catch (HttpException e) {
            assertEquals(401, e.code());
        }
    }
}
