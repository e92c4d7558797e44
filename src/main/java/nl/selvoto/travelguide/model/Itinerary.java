/*
 * Carries one planned journey, with its request attached afterwards through the setter.
 */
package nl.selvoto.travelguide.model;

import java.util.List;

/**
 * A planned journey as the itinerary details show it: its legs, CO2 emission in grams, the full
 * fare in cents, and the request it answers.
 */
public class Itinerary {
    public List<TripLeg> mLegs;
    public int mEmission;
    public int mFullFareCents;
    /**
     * Null until setPlannerRequest is called.
     */
    private PlannerRequest mPlannerRequest;

    public PlannerRequest getPlannerRequest() {
        return mPlannerRequest;
    }

    public void setPlannerRequest(PlannerRequest plannerRequest) {
        mPlannerRequest = plannerRequest;
    }
}
