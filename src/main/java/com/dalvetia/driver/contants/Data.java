package com.dalvetia.driver.contants;

import android.content.Context;
import android.graphics.Typeface;
import android.os.SystemClock;

import com.google.android.gms.maps.model.LatLng;
import com.dalvetia.driver.models.CustomerInfo;
import com.dalvetia.driver.models.DriverRideRequest;
import com.dalvetia.driver.models.EndRideCustomerInfo;
import com.dalvetia.driver.models.FareStructure;
import com.dalvetia.driver.models.Trips;
import com.dalvetia.driver.models.UserData;
import com.dalvetia.driver.utils.location.LocationFetcher;

import java.util.ArrayList;

/**
 * The app's shared state: the server, the signed-in driver, the ride in progress, what the
 * registration steps collected, the device, and the fonts.
 */
public class Data {

    public static String SERVER_URL = "http://server.example:3005";
    public static String PREVIOUS_URL = "";

    public static final String D_START_RIDE = "D_START_RIDE", D_IN_RIDE = "D_IN_RIDE", D_RIDE_END = "D_RIDE_END";
    public static final float DIALOG_DIM_AMOUNT = 0.6f;

    public static UserData userData;
    public static String accessToken = "", deviceToken = "";

    // What the registration and recovery steps collect before the account exists.
    public static String userName = "", lastName = "", emailId = "", password = "", phoneNo = "";

    // The ride in progress, and the requests waiting for the driver.
    public static String dEngagementId = "", dCustomerId = "";
    public static String currentPickupAddress = "", manualDestinationAddress = "";
    public static LatLng dCustLatLng, dDestinationLatLng, startRidePreviousLatLng;
    public static CustomerInfo assignedCustomerInfo;
    public static FareStructure fareStructure;
    public static int user_rating, isArrived, requestTip, isWaitStart;
    public static double tipPaid;
    public static ArrayList<DriverRideRequest> driverRideRequests = new ArrayList<>();
    public static ArrayList<EndRideCustomerInfo> endRidesCustomerInfo = new ArrayList<>();
    public static ArrayList<Trips> tripsArrayList = new ArrayList<>();

    // The alert date the schedule screen opens at; "" for none.
    public static String currentScheduleDate = "";
    public static String currentLanguage = "";

    public static LocationFetcher locationFetcher;
    public static double latitude, longitude;

    public static boolean isOpenGooglePlay = false;

    // The device, filled by BaseActivity.
    public static String uniqueDeviceId = "", deviceName = "", osVersion = "", country = "", packageName = "";
    public static int appVersion;

    private static Typeface font, fontMedium, fontBold;
    private static long lastTapTime;

    public static Typeface getFont(Context context) {
        if (font == null) {
            font = Typeface.createFromAsset(context.getAssets(), "fonts/helvetica_neue_regular.ttf");
        }
        return font;
    }

    public static Typeface getFontMedium(Context context) {
        if (fontMedium == null) {
            fontMedium = Typeface.createFromAsset(context.getAssets(), "fonts/helvetica_neue_medium.ttf");
        }
        return fontMedium;
    }

    public static Typeface getFontBold(Context context) {
        if (fontBold == null) {
            fontBold = Typeface.create(getFontMedium(context), Typeface.BOLD);
        }
        return fontBold;
    }

    /** Guards against double taps: false for a tap within a second of the last accepted one. */
    public static boolean isTapable() {
        long now = SystemClock.elapsedRealtime();
        if (lastTapTime != 0 && now - lastTapTime < 1000) {
            return false;
        }
        lastTapTime = now;
        return true;
    }
}
