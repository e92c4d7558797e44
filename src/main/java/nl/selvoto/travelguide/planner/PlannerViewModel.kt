/*
 * Fetches trip plans from a planning backend and turns them into the app's itinerary models.
 * getPlans clears the shared `plan` LiveData, then sends a regular plan request and, when flex is
 * enabled, a separate flex plan request. Both results arrive on the main thread and are merged
 * into the one Planner held in `plan`, in whichever order they come. getItineraryFor and
 * indexOfItineraryClosestToTime read that stored Planner, so they give useful results only after a
 * regular plan has arrived. getWalkPolylines stands apart and hands decoded walking lines to a
 * callback, falling back to a straight segment.
 */
package nl.selvoto.travelguide.planner

import androidx.lifecycle.MutableLiveData

import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.PolyUtil

import io.reactivex.android.schedulers.AndroidSchedulers

import nl.selvoto.travelguide.BaseViewModel
import nl.selvoto.travelguide.TravelguideApplication
import nl.selvoto.travelguide.data.TravelguideConfig
import nl.selvoto.travelguide.model.GooglePlace
import nl.selvoto.travelguide.model.Itinerary
import nl.selvoto.travelguide.model.PlannerRequest
import nl.selvoto.travelguide.model.TripLeg
import nl.selvoto.travelguide.model.TripLegStop
import nl.selvoto.travelguide.model.newapi.planner.Planner
import nl.selvoto.travelguide.model.newapi.planner.Result

import timber.log.Timber

class PlannerViewModel : BaseViewModel() {
    /**
     * When true, getPlans passes "9292" as the last argument of getPlanFor; otherwise it passes
     * "nothing".
     */
    var forceSkip9292 = false
    private val webService = TravelguideApplication.daggerComponent.webService()
    /**
     * Holds the latest merged response; it is null from the start of getPlans until a response
     * arrives.
     */
    val plan = MutableLiveData<Planner>()

    /**
     * Throws IllegalArgumentException when no plan is stored or the entry at position is null; a
     * position out of range throws from list indexing.
     */
    fun getItineraryFor(position: Int, from: GooglePlace?, to: GooglePlace?): Itinerary {
        val itineraries = plan.value?.result?.plan?.itineraries ?: throw IllegalArgumentException()
        val apiItinerary = itineraries[position] ?: throw IllegalArgumentException()
         val  legs = mutableListOf<TripLeg>()


        for (apiLeg in apiItinerary.legs ?: emptyList()) {
            // Null legs are skipped, so the result can have fewer legs than the response.
            apiLeg ?: continue

            val leg = TripLeg()
            // The realtime states come from the first and last intermediate stops; they are null
            // when that list is missing or empty.
            leg.mRealtimeStateStartTime = apiLeg.intermediateStops?.firstOrNull()?.realtimeState
            leg.mRealtimeStateEndTime = apiLeg.intermediateStops?.lastOrNull()?.realtimeState
            // A missing start or end time or coordinate throws NullPointerException here, which
            // fails the whole conversion.
            leg.mStartTime = apiLeg.startTime!!
            leg.mEndTime = apiLeg.endTime!!
            leg.mRealtimeStartTime = apiLeg.realtimeStartTime
            leg.mRealtimeEndTime = apiLeg.realtimeEndTime
            leg.mRouteShortName = apiLeg.routeShortName
            leg.mMode = apiLeg.mode
            leg.occupancy = apiLeg.occupancy
            // The match ignores case, so an API name of "Origin" becomes from's description, or
            // null when from is null.
            leg.mTripLegFromName = if (apiLeg.from?.name.equals("origin", true)) from?.mDescription else apiLeg.from?.name
            leg.mTripLegToName = if (apiLeg.to?.name.equals("destination", true)) to?.mDescription else apiLeg.to?.name
            leg.mFromLat = apiLeg.from?.lat!!
            leg.mFromLon = apiLeg.from!!.lon!!
            leg.mToLat = apiLeg.to?.lat!!
            leg.mToLon = apiLeg.to!!.lon!!
            leg.mLegGeometryPoints = apiLeg.legGeometry?.points

            leg.mFrom = apiLeg.from
            leg.mTo = apiLeg.to
            leg.mLegGeometry = apiLeg.legGeometry

            leg.remarks = apiLeg.remarks
            leg.mAgencyId = apiLeg.agencyId
            leg.mRouteShortName = apiLeg.routeShortName
            leg.mHeadSign = apiLeg.headsign
            leg.mIntermediateStops = mutableListOf<TripLegStop>()
            for (apiStop in apiLeg.intermediateStops ?: emptyList()) {
                val stop = TripLegStop()
                apiStop ?: continue

                stop.mRealtimeState = apiStop.realtimeState
                stop.mName = apiStop.name
                // Missing stop coordinates default to 0.0.
                stop.mLat = apiStop.lat ?: 0.0
                stop.mLon = apiStop.lon ?: 0.0
                apiStop.arrival?.let {
                    stop.mArrivalTime = it.toLong()
                }
                apiStop.departure?.let {
                    stop.mDepartureTime = it.toLong()
                }
                stop.mRealtimeArrival = apiStop.realtimeArrival
                stop.mRealtimeDeparture = apiStop.realtimeDeparture
                stop.mPlatformCode = apiStop.platformCode
                leg.mIntermediateStops.add(stop)
            }

            // For these two planners, the leg's own endpoints are added as the first and last
            // stop, so 3 intermediate stops become 5. Other planners keep only the stops the API
            // sent.
            val planner = plan.value?.planner
            if(planner=="plannerstack" || planner == "otp2") {
                val legFrom = TripLegStop()
                legFrom.mName = leg.mTripLegFromName
                legFrom.mLat = leg.mFromLat
                legFrom.mLon = leg.mFromLon
                legFrom.mDepartureTime = leg.mStartTime
                legFrom.mRealtimeDeparture = leg.mRealtimeStartTime
                legFrom.mPlatformCode = apiLeg.from!!.platformCode

                val legTo = TripLegStop()
                legFrom.mArrivalTime = leg.mStartTime
                legTo.mName = leg.mTripLegToName
                legTo.mLat = leg.mToLat
                legTo.mLon = leg.mToLon
                legTo.mArrivalTime = leg.mEndTime
                legTo.mRealtimeArrival = leg.mRealtimeEndTime
                legTo.mPlatformCode = apiLeg.to!!.platformCode

                leg.mIntermediateStops.add(0, legFrom)
                leg.mIntermediateStops.add(legTo)
            }

            legs += leg

        }

        val itinerary = Itinerary()
        itinerary.mLegs = legs
        // A missing emission or fare gives 0.
        itinerary.mEmission = apiItinerary.emission?.co2?.toInt()?:0
        itinerary.mFullFareCents = apiItinerary.fare?.fareDetails?.regular?.cents?:0

        val plannerRequest = PlannerRequest()
        // A null place marks that end as the current location.
        plannerRequest.setDepartureIsCurrentLocation(from == null)
        plannerRequest.mFrom = from
        plannerRequest.setArrivalIsCurrentLocation(to == null)
        plannerRequest.mTo = to
        itinerary.setPlannerRequest(plannerRequest)

        return itinerary
    }

    /**
     * Null coordinates are written as "null" inside the "lat,lng" strings. Modes are joined with
     * commas, so ["BUS", "TRAM"] becomes "BUS,TRAM".
     */
    fun getPlans(fromLat: Double?, fromLng: Double?, toLat: Double?, toLng: Double?, timestamp: Long, arriveBy: Boolean, mode: List<String>, flex:String) {
        plan.postValue(null)
        var adjustedTs = timestamp
        // Only depart-at requests without 9292 support are shifted: 8 * 60 = 480 is subtracted, so
        // 10000 becomes 9520. Arrive-by requests keep the given time.
        if(!arriveBy && !TravelguideConfig.getInstance().has9292Support()) {
            // move the requested time back by a fixed buffer
            adjustedTs -= 8 * 60
        }
        autoDispose(
            webService.getPlanFor(
                    "$fromLat,$fromLng",
                    "$toLat,$toLng",
                    adjustedTs,
                    arriveBy,
                    mode.joinToString(separator = ","),
                if (forceSkip9292) "9292" else "nothing"
                ).observeOn(
                    AndroidSchedulers.mainThread())
                        .subscribe({
                            plan.value?.result?.flexPlan?.let { flex -> it.result?.flexPlan = flex } // a flex plan that came first stays
                            // Errors are only logged, so `plan` stays null or keeps a flex-only
                            // Planner.
                            plan.value = it
                        }, {
                            Timber.e(it)
                        })
        )

        val config = TravelguideConfig.getInstance()

        if (config.isFlexAvailable()) {
            autoDispose(
                webService.getFlexPlan(
                    "$fromLat,$fromLng",
                    "$toLat,$toLng",
                    adjustedTs,
                    arriveBy,
                    mode.joinToString(separator = ","),
                    flex
                ).observeOn(
                    AndroidSchedulers.mainThread()
                ).subscribe({
                    // If the flex plan comes first, an empty Planner is made to carry it, and the
                    // regular response later copies it over. If the flex plan comes second, it is
                    // added to the stored Planner, and setting the value again notifies observers.
                    val planner = plan.value ?: Planner(Result(null, null))
                    planner.result?.flexPlan = it
                    plan.value = planner
                }, {
                    Timber.e(it)
                })
            )
        }
    }

    fun getWalkPolylines(fromLat: Double, fromLng: Double, toLat: Double, toLng: Double, onResult: (ArrayList<List<LatLng>>) -> Unit) {
        autoDispose(
        webService.getWalkPlanFor(
                "$fromLat,$fromLng",
                "$toLat,$toLng")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    val polylines = arrayListOf<List<LatLng>>()
                    // With no itineraries, the result is a single straight line from start to end.
                    if (it.plan?.itineraries == null) {
                        polylines += arrayListOf(
                                LatLng(fromLat, fromLng),
                                LatLng(toLat, toLng)
                        )
                    } else {
                        for(itinerary in it.plan!!.itineraries!!) {
                            for(leg in itinerary?.legs ?: emptyList()) {
                                leg?.legGeometry?.let {
                                    // Each leg's encoded geometry becomes its own polyline, and a
                                    // missing points string decodes to an empty list.
                                    polylines += PolyUtil.decode(it.points ?: "")
                                }
                            }
                        }
                    }
                    onResult(polylines)
                }, {
                    // On failure the same straight-line fallback is used, so onResult is called in
                    // both cases.
                    Timber.e(it)
                    val polylines = arrayListOf<List<LatLng>>()
                    polylines += arrayListOf(
                            LatLng(fromLat, fromLng),
                            LatLng(toLat, toLng)
                    )
                    onResult(polylines)
                })
        )
    }

    /**
     * Returns the index just before the first itinerary whose first leg starts after time. For
     * start times [100, 200, 300], time 250 gives 1 and time 50 gives 0. It returns 0 when no
     * itinerary starts later or no plan is stored.
     */
    fun indexOfItineraryClosestToTime(time: Long): Int {
        val list = plan.value?.result?.plan?.itineraries ?: return 0
        var firstThatIsAfter = 0

        for(i in 0 until list.size) {
            // A missing start time counts as 0, so for a positive time it never counts as after
            // it.
            val t = list[i]?.legs?.get(0)?.startTime ?: 0
            if(t > time) {
                firstThatIsAfter = maxOf(0, i-1)
                break
            }
        }

        return firstThatIsAfter
    }
}
