/*
 * Hands every screen one shared instance of fixed settings, in which only the API base can change
 * at run time. The two account links are built from the current base on each call, so they follow
 * setApiBase. Feature flags and resource ids are constants for this build.
 */
package nl.selvoto.travelguide.data;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import nl.selvoto.travelguide.R;
import nl.selvoto.travelguide.ui.activity.ProfileActivity;
import nl.selvoto.travelguide.ui.fragment.GoogleMapFragment;
import nl.selvoto.travelguide.ui.fragment.MapImplementation;
import nl.selvoto.travelguide.ui.fragment.VehiclePositionDecorator;

/**
 * This build's configuration: the agency, which features are on, and the settings shared with the
 * backend (API base, HMAC key and user name, application id). These are settings, not secrets.
 */
public class TravelguideConfig {
    /**
     * Created when the class loads; all callers share it and its mutable base.
     */
    private static final TravelguideConfig INSTANCE = new TravelguideConfig();

    private String apiBase = "https://api.backend.example/";

    public static TravelguideConfig getInstance() {
        return INSTANCE;
    }

    /** Base address of the backend, ending in "/": transit calls go to "transit/", account calls to "ump/". */
    public String getApiBase() {
        return apiBase;
    }

    /**
     * The value must end in "/", because the links below append "ump/..." straight after it: a
     * base of X/ gives X/ump/register.
     */
    public void setApiBase(String apiBase) {
        this.apiBase = apiBase;
    }

    public String getHmacKey() {
        return "travelguide-hmac-key";
    }

    public String getHmacUsername() {
        return "travelguide";
    }

    public String getAppId() {
        return "travelguide-app";
    }

    public String getAgencyName() {
        return "CITY";
    }

    public String getAgencyLongName() {
        return "CityTransit";
    }

    public String getServiceName() {
        return "CityTransit";
    }

    /**
     * Search uses the agency name as its agency filter, so this returns "CITY".
     */
    public String getSearchAgencyIds() {
        return getAgencyName();
    }

    public boolean hasBikesSupport() {
        return true;
    }

    public int getBikeIcon() {
        return R.drawable.ic_default_bike;
    }

    public boolean showWeatherInfo() {
        return true;
    }

    public boolean shouldShowDetours() {
        return true;
    }

    public boolean focusSearchField() {
        return true;
    }

    public boolean hasLineNotificationOptionsInSettings() {
        return true;
    }

    public int getNotificationsHeader() {
        return R.drawable.notifications_header;
    }

    public boolean hasOVBikeAndPR() {
        return true;
    }

    public boolean hasWebTicketSupport() {
        return true;
    }

    public boolean isFlexAvailable() {
        return true;
    }

    public boolean hasColoredSubway() {
        return true;
    }

    public boolean getFilterOnAgency() {
        return true;
    }

    public boolean styleMap() {
        return true;
    }

    public boolean isResetPasswordEnabled() {
        return true;
    }

    /**
     * Read at call time, so a base changed with setApiBase shows up in the next link.
     */
    public String getCustomForgotPasswordUrl() {
        return apiBase + "ump/forgot-password";
    }

    /**
     * Opens the registration page in whichever app handles viewing that address.
     */
    public Intent getRegisterUserIntent(Context context) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(apiBase + "ump/register"));
    }

    public boolean hasAnonymousLogin() {
        return false;
    }

    public boolean has9292Support() {
        return false;
    }

    public Class<?> getProfileActivityClass() {
        return ProfileActivity.class;
    }

    /**
     * Each call creates a fresh Google map fragment set up with the touch-listener flag.
     */
    public MapImplementation newMapImplementation(boolean enableTouchListener, boolean liteMode, double latitude, double longitude) {
        return GoogleMapFragment.newInstance(enableTouchListener);
    }

    /**
     * Returns a new decorator on every call, so callers never share one.
     */
    public VehiclePositionDecorator getVehiclePositionDecorator() {
        return new VehiclePositionDecorator();
    }
}
