/*
 * Drives the app's JSONParser, RestClient and helper classes with hand-built server JSON and
 * checks the static state they leave behind in Data, HomeActivity, shared preferences and the
 * settings database. Each parse writes into these shared statics, so every test resets or
 * overwrites the fields it asserts before reading them. Network-facing tests queue answers by
 * endpoint name through answer(), then inspect the recorded form bodies with sent() and
 * assertSent(). The rest checks the input filters, date shifts, distance maths, preference round
 * trips and the HttpRequester failure code that the parsing paths depend on.
 */
package com.dalvetia.driver;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.InputFilter;
import android.widget.EditText;

import com.dalvetia.driver.api.ApiService;
import com.dalvetia.driver.api.JSONParser;
import com.dalvetia.driver.api.RestClient;
import com.dalvetia.driver.api.StringConverter;
import com.dalvetia.driver.contants.Data;
import com.dalvetia.driver.database.Database2;
import com.dalvetia.driver.models.DriverScreenMode;
import com.dalvetia.driver.models.UserData;
import com.dalvetia.driver.module.activities.HomeActivity;
import com.dalvetia.driver.utils.DateOperations;
import com.dalvetia.driver.utils.HttpRequester;
import com.dalvetia.driver.utils.Prefs;
import com.dalvetia.driver.utils.Validation;
import com.dalvetia.driver.utils.location.MapUtils;
import com.google.android.gms.maps.model.LatLng;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.converter.ConversionException;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedInput;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** JSONParser and RestClient on server-shaped answers, and the helpers the jobs rest on. */
public class ParserTest extends AppTestBase {
    /**
     * The Robolectric application context is shared by the parsers, the "myPref" preferences and
     * Database2 in every test here.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Status and tip are spliced in as raw JSON, so a tip may be a number or a quoted string such
     * as "\"no\"". The payment block gives total_with_tax 26.7 and discount 1.5, which the
     * ride-end asserts read back.
     */
    private static String ride(int status, String tip) {
        return "{\"ride_status\":" + status + ",\"request_tip\":" + tip + ",\"tip_paid\":0,\"session_id\":\"9001\","
                + "\"user_info\":{\"user_id\":\"501\",\"user_name\":\"Jamie Lee\",\"user_image\":\"\",\"user_mobile\":\"+1-5550199\","
                + "\"user_rating\":4.6},\"pickup_latitude\":40.7,\"pickup_longitude\":-74.0,\"pickup_location_address\":\"Harbour St\","
                + "\"manual_destination_address\":\"Park Ave\",\"manual_destination_latitude\":40.75,\"manual_destination_longitude\":-73.98,"
                + "\"payment\":{\"taxes\":{\"sales_tax\":2.2,\"black_car_fund\":0.6},\"total_with_tax\":26.7,\"pay_to_driver\":19.6,"
                + "\"discount\":1.5}}";
    }

    /**
     * The object is left unclosed so each caller can append extra user_data fields, such as
     * phone_no, before closing it with its own braces.
     */
    private static final String USER = "{\"access_token\":\"tok\",\"user_name\":\"Alex\",\"user_image\":\"\",\"referral_code\":\"R1\","
            + "\"user_email\":\"alex@example.com\",\"gender\":2,\"only_request_female\":1,\"is_first_login\":0";

    /**
     * Returns the screen mode that one driver login leaves behind.
     */
    private DriverScreenMode loginWithRide(String ride) throws Exception {
        // The mode is reset first because a payload that sets no mode would otherwise report
        // whatever the previous call left in the static.
        HomeActivity.driverScreenMode = DriverScreenMode.D_INITIAL;
        new JSONParser().parseLoginDataNew(context, login("tok7", 0, ride));
        return HomeActivity.driverScreenMode;
    }

    @Test
    public void driverLoginReadsTheRideByItsStatus() throws Exception {
        // Status 1 and status 2 both map to D_START_RIDE, and only Data.isArrived tells them apart
        // (0 and then 1). The rating 4.6 is asserted as the whole number 4.
        assertEquals(DriverScreenMode.D_START_RIDE, loginWithRide(ride(1, "0")));
        assertEquals(0, Data.isArrived);
        assertEquals("Jamie Lee", Data.assignedCustomerInfo.name);
        assertEquals(4, Data.user_rating);
        assertEquals("Harbour St", Data.currentPickupAddress);
        // The access token is taken from the login wrapper ("tok7"), not from USER's "tok".
        assertEquals("tok7", context.getSharedPreferences("myPref", 0).getString("access_token", ""));
        assertEquals("Alex Morgan", Data.userData.userName);

        assertEquals(DriverScreenMode.D_START_RIDE, loginWithRide(ride(2, "0")));
        assertEquals(1, Data.isArrived);
        assertEquals(DriverScreenMode.D_IN_RIDE, loginWithRide(ride(3, "0")));
        assertEquals(DriverScreenMode.D_RIDE_END, loginWithRide(ride(4, "0")));
        // These values come from the payment block: totalFare reads total_with_tax 26.7, and
        // discount reads 1.5.
        assertEquals(26.7, HomeActivity.totalFare, 0);
        assertEquals(1.5, HomeActivity.discount, 0);
        // With ride status 4, request_tip 1 moves the mode from D_RIDE_END to D_RIDE_COMPLETE.
        assertEquals(DriverScreenMode.D_RIDE_COMPLETE, loginWithRide(ride(4, "1")));
        // a request_tip that is not a number keeps the last one
        assertEquals(DriverScreenMode.D_RIDE_COMPLETE, loginWithRide(ride(4, "\"no\"")));
        // An empty object leaves the D_INITIAL value that loginWithRide set.
        assertEquals(DriverScreenMode.D_INITIAL, loginWithRide("{}"));
    }

    @Test
    public void userLoginTakesDefaultsAndFallsBackToFixedFares() throws Exception {
        // USER has no phone_no, so phoneNo comes back as "". No fare details are sent, so the fare
        // structure falls back to a fixed fare of 25 and 6 per km.
        new JSONParser().parseLoginData(context, "{\"user_data\":" + USER + ",\"current_user_status\":1}}");
        assertEquals("alex@example.com", Data.userData.email);
        assertEquals("", Data.userData.phoneNo);
        assertEquals("Alex", Prefs.with(context).getObject("USER_DATA", UserData.class).userName);
        assertEquals("driver", storedMode());
        assertEquals(25.0, Data.fareStructure.fixedFare, 0);
        assertEquals(6.0, Data.fareStructure.farePerKm, 0);

        // A fare details entry replaces the fallback. Fields it omits, such as a per-minute fare,
        // read as 0.0.
        JSONParser.parseFareDetails(new JSONObject("{\"activity_fare_details\":[{\"fare_fixed\":30,"
                + "\"fare_threshold_distance\":3,\"fare_per_km\":7,\"wait_time_fare_per_min\":0.5}]}"));
        assertEquals(30.0, Data.fareStructure.fixedFare, 0);
        assertEquals(0.5, Data.fareStructure.waitFarePerMin, 0);
        assertEquals(0.0, Data.fareStructure.farePerMin, 0);

        String status = "{\"flag\":1,\"active_requests\":[]}";
        // An empty string means success. The phone_no appended inside user_data is read here, and
        // a status flag of 1 with no active requests leaves the mode at D_INITIAL.
        assertEquals("", new JSONParser().parseAccessTokenLoginData(context,
                "{\"login\":{\"user_data\":" + USER + ",\"phone_no\":\"+1-5550100\"}},\"status\":" + status + "}", "tok"));
        assertEquals("+1-5550100", Data.userData.phoneNo);
        assertEquals(DriverScreenMode.D_INITIAL, HomeActivity.driverScreenMode);
    }

    /**
     * Reads the value column of the first settings row named user_mode, and closes the cursor
     * after reading it.
     */
    private String storedMode() {
        Cursor cursor = Database2.getInstance(context).getReadableDatabase()
                .rawQuery("SELECT value FROM settings WHERE name = ?", new String[]{"user_mode"});
        cursor.moveToFirst();
        String mode = cursor.getString(0);
        cursor.close();
        return mode;
    }

    @Test
    public void currentUserStatusForEachFlag() throws Exception {
        String requests = "{\"flag\":1,\"active_requests\":[{\"engagement_id\":\"9101\",\"user_id\":\"601\",\"pickup_latitude\":0,"
                + "\"pickup_longitude\":1,\"pickup_location_address\":\"Green Park\",\"user_name\":\"Chris\",\"user_image\":\"\","
                + "\"user_rating\":5,\"car_type\":2,\"time_left\":\"45\",\"current_time\":\"\"}]}";
        answer("get_current_user_status", requests);
        // With the driver at (0,0) and the pickup at (0,1), the expected distance is one degree of
        // longitude on the equator, about 111195 m, checked to within 1 m.
        Data.latitude = 0;
        Data.longitude = 0;
        assertEquals("", new JSONParser().getUserStatus(context, "tok"));
        assertSent("access_token=tok", sent("get_current_user_status"));
        assertEquals(1, Data.driverRideRequests.size());
        assertEquals(111195, Data.driverRideRequests.get(0).distance, 1);

        // The %d is filled with the ride status. The pickup coordinates are sent as strings and
        // still come back as the LatLng (40.7, -74.0).
        String engagement = "{\"flag\":2,\"last_engagement_info\":[{\"status\":%d,\"engagement_id\":\"9001\",\"user_id\":\"501\","
                + "\"pickup_latitude\":\"40.7\",\"pickup_longitude\":\"-74.0\",\"user_name\":\"Jamie\",\"user_image\":\"\","
                + "\"phone_no\":\"+1\",\"rating_unmarkerd_svg\":4.6,\"pickup_location_address\":\"Harbour St\","
                + "\"manual_destination_address\":\"Park Ave\",\"ride_time\":90,\"wait_time\":30,\"wait_time_started\":0,"
                + "\"is_arrived\":1,\"arrival_time\":0}]}";
        JSONParser parser = new JSONParser();
        assertEquals("", parser.parseCurrentUserStatus(context, new JSONObject(String.format(engagement, 1))));
        assertEquals(DriverScreenMode.D_START_RIDE, HomeActivity.driverScreenMode);
        assertEquals(new LatLng(40.7, -74.0), Data.dCustLatLng);
        assertEquals("", parser.parseCurrentUserStatus(context, new JSONObject(String.format(engagement, 2))));
        assertEquals(DriverScreenMode.D_IN_RIDE, HomeActivity.driverScreenMode);
        // ride_time 90 is stored as 90000, a scale of 1000.
        assertEquals(90000, HomeActivity.previousRideTime);

        // Flag 3 adds up the fares of the ended users, 120.0 + 80.5 = 200.5. Both entries carry
        // ride_time "12" and wait_time "3", and the expected rideTime is "15.0".
        String ended = "{\"flag\":3,\"users\":[" + endUser(120.0) + "," + endUser(80.5) + "]}";
        assertEquals("", parser.parseCurrentUserStatus(context, new JSONObject(ended)));
        assertEquals(DriverScreenMode.D_RIDE_END, HomeActivity.driverScreenMode);
        assertEquals(200.5, HomeActivity.totalFare, 0);
        assertEquals("15.0", HomeActivity.rideTime);
        assertEquals(2, Data.endRidesCustomerInfo.size());

        // A flag of 101 with an access token error is reported as SERVER_TIMEOUT, as is flag 3
        // with an empty users list.
        answer("get_current_user_status", "{\"flag\":101,\"error\":\"invalid access token\"}");
        assertEquals(HttpRequester.SERVER_TIMEOUT, parser.getUserStatus(context, "tok"));
        assertEquals(HttpRequester.SERVER_TIMEOUT, parser.parseCurrentUserStatus(context, new JSONObject("{\"flag\":3,\"users\":[]}")));
    }

    /**
     * Only the fare changes between ended users. The remaining fields are fixed so the totals
     * above depend on the fare alone.
     */
    private static String endUser(double fare) {
        return "{\"fare\":" + fare + ",\"user_name\":\"J\",\"user_image\":\"\",\"user_id\":\"1\",\"engagement_id\":\"9\",\"to_pay\":1,"
                + "\"is_payment_successful\":1,\"payment_method\":1,\"defaulter_flag\":0,\"distance_travelled\":5.2,"
                + "\"wait_time\":\"3\",\"ride_time\":\"12\",\"discount\":0}";
    }

    @Test
    public void noRideClearsTheSavedRide() throws Exception {
        SharedPreferences pref = context.getSharedPreferences("myPref", Context.MODE_PRIVATE);
        // Seeds a saved ride so the test can show that a status with no engagement resets it.
        pref.edit().putString("total_distance", "12.5").putString("d_engagement_id", "9001").commit();
        new JSONParser().parseCurrentUserStatus(context, new JSONObject("{\"flag\":1,\"active_requests\":[]}"));
        // total_distance is reset to "-1", and d_engagement_id to an empty string instead of being
        // removed (the default "x" is not returned).
        assertEquals("-1", pref.getString("total_distance", ""));
        assertEquals("", pref.getString("d_engagement_id", "x"));
    }

    @Test
    public void restClientRebuildsWhenTheServerChanges() {
        // getApiService returns the same instance while SERVER_URL is unchanged and builds a new
        // one after it changes, even when the location service getter runs in between.
        Data.SERVER_URL = "http://one.example";
        RestClient.getLocationApiService(context);
        ApiService first = RestClient.getApiService();
        assertSame(first, RestClient.getApiService());
        Data.SERVER_URL = "http://two.example";
        ApiService second = RestClient.getApiService();
        assertNotSame(first, second);
        // the location service's getter running first does not keep the main one on the old server
        Data.SERVER_URL = "http://three.example";
        RestClient.getLocationApiService(context);
        assertNotSame(second, RestClient.getApiService());
        assertNotNull(RestClient.getDistanceMatrixApiService());
        assertNotNull(RestClient.getAutoCompleteSearchResult());
        assertNotNull(RestClient.getSearchResultsFromPlaceId());
        assertNotNull(RestClient.getDirectionsUrl());
        assertNotNull(RestClient.getCoordTollApi());
    }

    @Test
    public void rideCallsSendTheirFormsAndTheirFile() throws Exception {
        // A no-op callback, since the test checks the recorded requests rather than the responses.
        Callback<String> ignored = new Callback<String>() {
            @Override
            public void success(String s, Response response) {
            }

            @Override
            public void failure(RetrofitError error) {
            }
        };
        RestClient.getApiService().endRideForTip("tok", "9001", "501", 40.7, -74.0, "5.2", "3", "12", ignored);
        RestClient.getApiService().verifyRideOtp("tok", "9001", "1234", ignored);
        File path = new File(context.getCacheDir(), "path.txt");
        // The bytes written here must reach the upload_file request unchanged, newline included.
        Files.write(path.toPath(), "40.7,-74.0\n40.75,-73.98".getBytes());
        RestClient.getApiService().driverUploadPathDataFileAsync("tok", "9001", new TypedFile("text/plain", path), "path", ignored);
        // The three calls take callbacks, so the recorded bodies are asserted only after settle().
        settle();
        assertSent("engagement_id=9001&customer_id=501", sent("end_ride_for_tip"));
        assertSent("session_id=9001&otp=1234", sent("verify_ride_otp"));
        assertSent("40.7,-74.0\n40.75,-73.98", sent("upload_file"));
    }

    @Test
    public void aBodyThatCannotBeReadIsAnError() {
        // A body whose stream throws on the first read. fromBody must raise a ConversionException
        // whose cause is that IOException.
        TypedInput broken = new TypedInput() {
            @Override
            public String mimeType() {
                return "application/json";
            }

            @Override
            public long length() {
                return 100;
            }

            @Override
            public InputStream in() {
                return new InputStream() {
                    @Override
                    public int read() throws IOException {
                        throw new IOException("connection reset");
                    }
                };
            }
        };
        // fail throws an AssertionError, which the ConversionException catch does not swallow.
        try {
            new StringConverter().fromBody(broken, String.class);
            fail("a failed read gave a body");
        } catch (ConversionException expected) {
            assertTrue(expected.getCause() instanceof IOException);
        }
    }

    @Test
    public void helpersTheJobsRestOn() throws Exception {
        EditText name = new EditText(context);
        // The FirstName filter drops digits and punctuation but keeps spaces, so "Ana Lee2!"
        // becomes "Ana Lee". The Password filter drops spaces instead.
        new Validation().setValidationFilter(Validation.TextType.FirstName, name);
        name.setText("Ana Lee2!");
        assertEquals("Ana Lee", name.getText().toString());
        EditText password = new EditText(context);
        new Validation().setValidationFilter(Validation.TextType.Password, password);
        password.setText("pass word");
        assertEquals("password", password.getText().toString());

        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        // 23:58:30 plus sixty seconds gives 23:59:30. An unparseable input comes back unchanged.
        assertEquals("2026-12-31 23:59:30", new DateOperations().getSixtySecAfterStartTime("2026-12-31 23:58:30"));
        assertEquals("bad", new DateOperations().getSixtySecAfterStartTime("bad"));
        // The result is parsed as UTC and has whole-second precision, so the gap from now may fall
        // up to about two seconds short of 60000 ms.
        long inAMinute = utc.parse(new DateOperations().getSixtySecAfterCurrentTime()).getTime() - new Date().getTime();
        assertTrue(inAMinute > 58000 && inAMinute <= 60000);

        // London to New York is about 5570 km, with 2 km of tolerance allowed. Identical points
        // must give exactly 0.
        assertEquals(5570222, MapUtils.distance(new LatLng(51.5074, -0.1278), new LatLng(40.7128, -74.006), context), 2000);
        assertEquals(0, MapUtils.distance(new LatLng(10, 10), new LatLng(10, 10), context), 0);

        // Saves a UserData under "USER_DATA" and reads it back, so the stored phone number and
        // female-only flag must come through the round trip.
        Prefs.with(context).save("USER_DATA", new UserData("t", "Ana", "", "a@b.c", "+1-5", "R", 1, 2, 1, 0));
        UserData back = Prefs.with(context).getObject("USER_DATA", UserData.class);
        assertEquals("+1-5", back.phoneNo);
        assertEquals(1, back.only_request_female);

        // updateUserMode writes the settings row that storedMode reads. getDriverServiceRun is
        // expected to report "yes".
        Database2.getInstance(context).updateUserMode("driver");
        assertEquals("driver", storedMode());
        assertEquals("yes", Database2.getInstance(context).getDriverServiceRun());

        // Nothing answers on this loopback port, so the failed connection must come back as
        // SERVER_TIMEOUT.
        Data.SERVER_URL = "http://127.0.0.1:1";
        assertEquals(HttpRequester.SERVER_TIMEOUT, new HttpRequester().getJSONFromUrlParams("get_current_user_status",
                Collections.singletonList(new BasicNameValuePair("access_token", "tok")), context));
    }
}
