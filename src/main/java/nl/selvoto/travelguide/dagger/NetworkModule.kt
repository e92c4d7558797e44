/*
 * Builds the networking stack for the Dagger graph. An interceptor adds headers, an OkHttpClient
 * uses that interceptor along with a disk cache and a token-refresh authenticator, and Retrofit
 * with Moshi runs on that client to create WebService. Requests under apiBase plus "ump/" get
 * application name and id headers, and on an auth challenge they are retried with a bearer token
 * from refreshToken. Other requests under apiBase are signed with HMAC-SHA1 over the Date header.
 * The TravelguideConfig singleton is read on each request and when Retrofit is built.
 */
package nl.selvoto.travelguide.dagger

import android.app.Application
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Base64

import com.google.android.gms.security.ProviderInstaller
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.squareup.moshi.Moshi
import com.squareup.moshi.Rfc3339DateJsonAdapter
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import dagger.Module
import dagger.Provides

import io.reactivex.schedulers.Schedulers

import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import javax.inject.Singleton

import nl.selvoto.travelguide.data.TravelguideConfig
import nl.selvoto.travelguide.repositories.refreshToken

import okhttp3.Authenticator
import okhttp3.Cache
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory

@Module
class NetworkModule(private val umpApplicationName: String) {

    /**
     * Formats the current time in UTC with English day and month names; the pattern has no zone,
     * so " GMT" is appended to give the HTTP date form.
     */
    fun currentHttpDate(): String {
        //Date: Wed, 15 Nov 1995 06:25:24 GMT
        return SimpleDateFormat("E, dd MMM yyy HH:mm:ss", Locale.US).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }.format(Date()) + " GMT"
    }

    /**
     * Keys HMAC-SHA1 with the UTF-8 bytes of key and signs the UTF-8 bytes of value; NO_WRAP keeps
     * line breaks out of the Base64 text so it fits in a header.
     */
    fun hmacSha1Base64(value: String, key: String): String {
        val secretKey = SecretKeySpec(key.toByteArray(), "HmacSHA1")
        val mac = Mac.getInstance("HmacSHA1").apply { init(secretKey) }

        return Base64.encodeToString(mac.doFinal(value.toByteArray()), Base64.NO_WRAP)
    }

    @Provides
    fun provideInterceptor(): Interceptor {
        return Interceptor { chain ->
            val request = chain.request()
            val newRequest = request.newBuilder()

            // The ump/ check must come first, since those URLs also start with apiBase and would
            // otherwise be signed instead.
            if (request.url.toString().startsWith(TravelguideConfig.getInstance().apiBase + "ump/")) {
                newRequest.addHeader("ApplicationName", umpApplicationName)
                newRequest.addHeader("ApplicationId", TravelguideConfig.getInstance().appId)
            } else if(request.url.toString().startsWith(TravelguideConfig.getInstance().apiBase)) {
                // The date is computed once, so the signed text and the Date header carry the same
                // value; the signed text is "Date: " followed by that value, matching
                // headers="Date".
                val date = currentHttpDate()
                val signature = hmacSha1Base64("Date: " + date, TravelguideConfig.getInstance().hmacKey)
                newRequest.addHeader("Authorization", "hmac username=\"" + TravelguideConfig.getInstance().hmacUsername + "\", algorithm=\"hmac-sha1\", headers=\"Date\", signature=\"" + signature + "\"")
                newRequest.addHeader("Date", date)
            }


            // Added to every request, including those outside apiBase.
            newRequest.addHeader("Accept-Language", Locale.getDefault().language)

            chain.proceed(newRequest.build())
        }
    }

    @Provides
    @Singleton
    internal fun provideOkHttpClient(application: Application, interceptor: Interceptor): OkHttpClient {

        try {
            // On Lollipop and older, the security provider is updated through Play services; a
            // failure is only printed, and the client is still built.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                ProviderInstaller.installIfNeeded(application)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val cacheSize = 10 * 1024 * 1024 // 10 MiB

        val cache = Cache(application.cacheDir, cacheSize.toLong())

        return OkHttpClient.Builder().cache(cache).addInterceptor(interceptor)
                .authenticator(object: Authenticator {
                    // OkHttp calls this after an auth challenge. For /ump/ requests it retries
                    // with a refreshed bearer token. Other requests, and a refresh that throws an
                    // IOException, get null, so the failed response is passed on.
                    override fun authenticate(route: Route?, response: Response): Request? {
                        return try {
                            if (response.request.url.toString().startsWith(TravelguideConfig.getInstance().apiBase + "ump/")) {
                                 response.request.newBuilder()
                                        .header("Authorization", "Bearer ${refreshToken()}")
                                        .build()

                            } else {
                                null
                            }

                        } catch(e: IOException) {
                            FirebaseCrashlytics.getInstance().recordException(e)
                            null
                        }
                    }
                })
                .connectTimeout(50, TimeUnit.SECONDS)
                .readTimeout(50, TimeUnit.SECONDS)
                .build()
    }


    /**
     * Moshi consults adapters in the order they were added, so GeoJsonRaw and Date use their own
     * adapters before the reflective Kotlin factory; Date values use RFC 3339 and let null pass
     * through.
     */
    @Provides
    @Singleton
    fun provideRetrofit(okHttpClient: OkHttpClient): Retrofit {
        val moshi = Moshi.Builder()
                .add(GeoJsonRawAdapter())
                .add(Date::class.java, Rfc3339DateJsonAdapter().nullSafe())
                .add(KotlinJsonAdapterFactory())
                .build()

        // Relative WebService paths resolve against apiBase plus "transit/", and Rx calls are
        // subscribed on the io scheduler.
        return Retrofit.Builder()
                .addConverterFactory(MoshiConverterFactory.create(moshi))
                .baseUrl(TravelguideConfig.getInstance().apiBase + "transit/")
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                .client(okHttpClient)
                // Calls made with enqueue answer on the main thread, as Retrofit does on a device.
                .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
                .build()

    }

    /**
     * One WebService per component, created by Retrofit from the interface.
     */
    @Provides
    @Singleton
    fun providesWebService(retrofit: Retrofit): WebService = retrofit.create(WebService::class.java)
}
