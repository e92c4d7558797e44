/*
 * Declares the backend's HTTP calls for Retrofit: departures, trips, routes, search, detours,
 * weather, bikes, park and ride, journey planning, and the account and notification calls. Each
 * Single method sends its request when subscribed and emits the decoded body once, or an error.
 * The two Call methods leave running the request to the caller. Account calls take the
 * Authorization header value as an argument on every call.
 */
package nl.selvoto.travelguide.dagger

import io.reactivex.Single
import nl.selvoto.travelguide.model.newapi.DepartureTimes
import nl.selvoto.travelguide.model.newapi.HeadlineResult
import nl.selvoto.travelguide.model.newapi.LineInfo
import nl.selvoto.travelguide.model.newapi.ParkAndRideInfoResult
import nl.selvoto.travelguide.model.newapi.Shape
import nl.selvoto.travelguide.model.newapi.Trip
import nl.selvoto.travelguide.model.newapi.VehiclePositions
import nl.selvoto.travelguide.model.newapi.WeatherResult
import nl.selvoto.travelguide.model.newapi.bike.BikeModel
import nl.selvoto.travelguide.model.newapi.bike.bike_drop_zones.BikeDropZones
import nl.selvoto.travelguide.model.newapi.bike_locations.BikeLocations
import nl.selvoto.travelguide.model.newapi.detour_overview.DetourOverview
import nl.selvoto.travelguide.model.newapi.detours.Detours
import nl.selvoto.travelguide.model.newapi.notifications.NotificationSettings
import nl.selvoto.travelguide.model.newapi.notifications.SetNotification
import nl.selvoto.travelguide.model.newapi.planner.FlexPlanner
import nl.selvoto.travelguide.model.newapi.planner.Planner
import nl.selvoto.travelguide.model.newapi.planner.Result
import nl.selvoto.travelguide.model.newapi.ump.AddFavoriteLine
import nl.selvoto.travelguide.model.newapi.ump.FavoriteLines
import nl.selvoto.travelguide.model.newapi.ump.UmpFavorite
import nl.selvoto.travelguide.model.newapi.ump.UmpFavoritesResult
import nl.selvoto.travelguide.model.newapi.ump.UmpLoginRequest
import nl.selvoto.travelguide.model.newapi.ump.UmpRefreshRequest
import nl.selvoto.travelguide.model.newapi.ump.UmpToken
import nl.selvoto.travelguide.search.models.LocationSearchResult
import nl.selvoto.travelguide.search.models.SearchResult
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

interface WebService {

    /**
     * Latitude and longitude go as decimal query values, for example lat=52.1&lon=5.1.
     */
    @GET("stops/nearby")
    fun getNearbyStops(@Query("lat") latitude: Double, @Query("lon") longitude: Double): Single<DepartureTimes>

    @GET("stops/{stopId}/departures")
    fun getStopDetails(@Path("stopId") stopId: String): Single<DepartureTimes>

    @GET("stops/{stopId}/departures/clustered")
    fun getStopDetailsClustered(@Path("stopId") stopId: String): Single<DepartureTimes>

    /**
     * A null linePlanningNumber leaves that query parameter out, because Retrofit skips null query
     * values.
     */
    @GET("stops/{stopId}/departures/line")
    fun getRouteDetails(
        @Path("stopId") stopId: String,
        @Query("linePlanningNumber") linePlanningsNumber: String?,
        @Query("direction") direction: String,
        @Query("dataOwner") dataOwner: String
    ): Single<DepartureTimes>

    @GET("trip")
    fun getTrip(@Query("date") date: String, @Query("tripId") tripId: String): Single<Trip>

    @GET("routes/{routeId}/line")
    fun getLineInfo(@Path("routeId") routeId: Int, @Query("direction") direction: String): Single<LineInfo>

    @GET("routes/{routeId}/vehicles")
    fun getVehiclePositions(@Path("routeId") routeId: Int): Single<VehiclePositions>

    @GET("shapes/{shapeId}")
    fun getPolyLines(@Path("shapeId") shapeId: Int): Single<Shape>

    /**
     * agencyIds may be null, which leaves the agencies parameter out; a value such as
     * getSearchAgencyIds's "CITY" is sent as agencies=CITY.
     */
    @GET("search")
    fun search(@Query("query") query: String, @Query("agencies") agencyIds: String?): Single<SearchResult>

    @GET("locations/search")
    fun searchLocations(@Query("query") query: String): Single<LocationSearchResult>

    /**
     * ids defaults to null, so a call that gives only the agency asks without the ids parameter.
     */
    @GET("detours")
    fun getDetours(@Query("agency") agency: String, @Query("ids") ids: String? = null): Single<Detours>

    @GET("detours/overview")
    fun getDetoursOverview(@Query("agency") agency: String): Single<DetourOverview>

    @GET("headline")
    fun getHeadline(@Query("agency") agency: String): Single<HeadlineResult>

    /**
     * The app parameter carries an application name, such as the one getApplicationName returns.
     */
    @GET("weather")
    fun getWeather(
        @Query("lat") latitude: Double,
        @Query("lon") longitude: Double,
        @Query("app") applicationName: String
    ): Single<WeatherResult>

    @GET("bikes/nearby")
    fun getNearbyBikes(@Query("location") latLng: String): Single<BikeModel>

    /**
     * The two corners of the visible area, passed as text, bound the bike locations returned.
     */
    @GET("bikes/locations")
    fun getBikeLocations(@Query("southwest") southwest: String, @Query("northeast") northeast: String): Single<BikeLocations>

    @GET("bikes/dropzones")
    fun getBikeDropzones(): Single<BikeDropZones>

    @GET
    fun downloadData(@Url url: String): Call<ResponseBody>

    @GET("parkandride")
    fun getParkAndRideInfo(@Query("location") latLng: String): Single<ParkAndRideInfoResult>

    /**
     * Booleans are sent as text, so arriveBy becomes arriveBy=true or arriveBy=false; modes and
     * skip each go as a single string.
     */
    @GET("plan")
    fun getPlanFor(
        @Query("from") from: String,
        @Query("to") to: String,
        @Query("time") time: Long,
        @Query("arriveBy") arriveBy: Boolean,
        @Query("modes") modes: String,
        @Query("skip") skip: String
    ): Single<Planner>

    @GET("plan/walk")
    fun getWalkPlanFor(@Query("from") from: String, @Query("to") to: String): Single<Result>

    @GET("plan/flex")
    fun getFlexPlan(
        @Query("from") from: String,
        @Query("to") to: String,
        @Query("time") time: Long,
        @Query("arriveBy") arriveBy: Boolean,
        @Query("modes") modes: String,
        @Query("flex") flex: String
    ): Single<FlexPlanner>

    /**
     * A path starting with "../" resolves one level above the base's last folder, so with a base
     * ending in transit/ it reaches ump/login beside it.
     */
    @POST("../ump/login")
    fun umpLogin(@Body request: UmpLoginRequest): Single<UmpToken>

    /**
     * Returns a Call rather than a Single, so the caller can run the refresh directly, for
     * instance by blocking on execute.
     */
    @POST("../ump/refresh")
    fun umpRefreshToken(@Body request: UmpRefreshRequest): Call<UmpToken>

    @GET("../ump/favorites")
    fun umpGetFavorites(@Header("Authorization") authorization: String): Single<UmpFavoritesResult>

    @POST("../ump/favorites")
    fun umpAddFavorite(@Header("Authorization") authorization: String, @Body favorite: UmpFavorite): Single<UmpFavorite>

    /**
     * A path starting with "/" resolves from the host root and drops the base path entirely, so
     * this reaches ump/favorites/{id} at the host's top level.
     */
    @DELETE("/ump/favorites/{id}")
    fun umpRemoveFavorite(@Header("Authorization") authorization: String, @Path("id") id: Int): Single<ResponseBody>

    @POST("../ump/notifications/clients")
    fun createNotificationSettings(
        @Header("Authorization") authorization: String,
        @Body settings: SetNotification
    ): Single<NotificationSettings>

    @GET("/ump/notifications/clients/{clientId}")
    fun getNotificationSettings(
        @Header("Authorization") authorization: String,
        @Path("clientId") clientId: Int
    ): Single<NotificationSettings>

    /**
     * PUT sends the whole settings body for one client id, whereas create posts the body without
     * an id.
     */
    @PUT("/ump/notifications/clients/{clientId}")
    fun updateNotificationSettings(
        @Header("Authorization") authorization: String,
        @Path("clientId") clientId: Int,
        @Body settings: SetNotification
    ): Single<NotificationSettings>

    @GET("../ump/notifications/favorite-lines")
    fun getFavoriteLinesForNotifications(@Header("Authorization") authorization: String): Single<FavoriteLines>

    /**
     * Create and update both send the complete favorite-line list in the body and get a
     * FavoriteLines result back.
     */
    @POST("../ump/notifications/favorite-lines")
    fun createFavoriteLineFor(
        @Header("Authorization") authorization: String,
        @Body favoriteLines: List<AddFavoriteLine>
    ): Single<FavoriteLines>

    @PUT("../ump/notifications/favorite-lines")
    fun updateFavoriteLineFor(
        @Header("Authorization") authorization: String,
        @Body favoriteLines: List<AddFavoriteLine>
    ): Single<FavoriteLines>
}
