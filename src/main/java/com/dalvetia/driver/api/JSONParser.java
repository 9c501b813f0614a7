/*
 * Turns server JSON from login, status and ride-data responses into the driver app's shared state:
 * the static fields of Data, the screen mode and ride counters on HomeActivity, the "myPref"
 * SharedPreferences, and the local databases. The login parsers build a UserData object and then
 * hand parts of the same response to activeRequest, parseRideData, parseFareDetails or
 * parseCurrentUserStatus. Each of these writes its results into those shared static fields. Its
 * caller reads the fields afterwards, usually HomeActivity.driverScreenMode to pick the screen.
 * parseCurrentUserStatus reports failure only by returning HttpRequester.SERVER_TIMEOUT, and
 * returns an empty string on success.
 */
package com.dalvetia.driver.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.maps.model.LatLng;
import com.dalvetia.driver.contants.Data;
import com.dalvetia.driver.database.Database;
import com.dalvetia.driver.database.Database2;
import com.dalvetia.driver.models.ApiResponseFlags;
import com.dalvetia.driver.models.CustomerInfo;
import com.dalvetia.driver.models.DriverRideRequest;
import com.dalvetia.driver.models.DriverScreenMode;
import com.dalvetia.driver.models.EndRideCustomerInfo;
import com.dalvetia.driver.models.EngagementStatus;
import com.dalvetia.driver.models.FareStructure;
import com.dalvetia.driver.models.UserData;
import com.dalvetia.driver.module.activities.HomeActivity;
import com.dalvetia.driver.notification.GCMIntentService;
import com.dalvetia.driver.utils.DateOperations;
import com.dalvetia.driver.utils.FeaturesConfigFile;
import com.dalvetia.driver.utils.HttpRequester;
import com.dalvetia.driver.utils.Log;
import com.dalvetia.driver.utils.Prefs;
import com.dalvetia.driver.utils.location.MapUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no instance fields, so an instance only gives access to the non-static parsers. Every parser
 * writes its results into global static state rather than returning it, except parseUserData and
 * parseUserDataNew.
 */
public class JSONParser {
	
	/**
	 * Values of "ride_status" in ride_data that parseRideData maps to screens. Any other value
	 * falls to its default branch and sets D_INITIAL.
	 */
	final static int ACCEPTED = 1, ARRIVED = 2, STARTED = 3, ENDED = 4;
	
	/**
	 * Reads the first element of "activity_fare_details". The four per-minute and threshold fields
	 * are optional and default to 0. fare_fixed, fare_threshold_distance and fare_per_km are
	 * required.
	 */
	public static void parseFareDetails(JSONObject jsonObject) {
		try {
			JSONArray jActivityFareDetails = jsonObject.getJSONArray("activity_fare_details");
			JSONObject jFareDetails = jActivityFareDetails.getJSONObject(0);
			double fare_per_min = 0, wait_time_fare_per_min = 0, fare_threshold_time = 0, wait_threshold_time = 0;
			if(jFareDetails.has("fare_per_min"))
				fare_per_min = jFareDetails.getDouble("fare_per_min");
			if(jFareDetails.has("wait_time_fare_per_min"))
				wait_time_fare_per_min = jFareDetails.getDouble("wait_time_fare_per_min");
			if(jFareDetails.has("fare_threshold_time"))
				fare_threshold_time = jFareDetails.getDouble("fare_threshold_time");
			if(jFareDetails.has("wait_threshold_time"))
				wait_threshold_time = jFareDetails.getDouble("wait_threshold_time");
			Data.fareStructure = new FareStructure(jFareDetails.getDouble("fare_fixed"), jFareDetails.getDouble("fare_threshold_distance"), 
					jFareDetails.getDouble("fare_per_km"), fare_per_min, wait_time_fare_per_min, fare_threshold_time, wait_threshold_time);
		} catch(Exception e){
			e.printStackTrace();
			Data.fareStructure = new FareStructure(25.0, 2.0, 6.0, 1.0, 0.0, 6.0, 0.0);
		}
	}

	/**
	 * Requires both "active_requests" and "ride_data" keys: each is fetched with getJSONObject,
	 * which throws when the key is absent, and the exception reaches the caller.
	 */
	public void parseLoginDataNew(Context context, String jsonString) throws Exception {
		JSONObject jsonObject = new JSONObject(jsonString);
		JSONObject jUserData = jsonObject.getJSONObject("login").getJSONObject("driver_data");
		// Must run before the token is saved below, because that step reads
		// Data.userData.accessToken.
		Data.userData = parseUserDataNew(jUserData);
		// activeRequest sets D_INITIAL when it queues a request, and parseRideData runs
		// afterwards. A non-empty ride_data therefore decides the final screen mode.
		activeRequest(context, jsonObject);
		parseRideData(context, jsonObject);
		// saving access token in SP
		try {
			SharedPreferences pref = context.getSharedPreferences("myPref", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("access_token", Data.userData.accessToken);
			editor.apply();
		}catch (Exception e) {
			e.printStackTrace();
		}
		Prefs.with(context).save("DEVICE_TOKEN", Data.deviceToken);
	}

	/**
	 * All ten fields are required. Any missing key or non-integer flag throws JSONException to the
	 * caller and leaves Data.userData unchanged.
	 */
	public UserData parseUserDataNew(JSONObject jUserData) throws Exception {
		UserData userData = new UserData(jUserData.getString("access_token")
				,jUserData.getString("driver_name")
				,jUserData.getString("driver_image")
				,jUserData.getString("driver_email")
				,jUserData.getString("driver_mobile")
				,jUserData.getString("referral_code")
				,jUserData.getInt("is_available")
				,jUserData.getInt("gender")
				,jUserData.getInt("only_request_female")
				,jUserData.getInt("is_first_login")
		);

		return userData;

	}

	/**
	 * An empty ride_data object leaves all state untouched. A missing ride_data key throws
	 * JSONException.
	 */
	public static void parseRideData(Context context,JSONObject jObj)throws JSONException {
		if(jObj.getJSONObject("ride_data").length() != 0){
			String userName="",userImage="",userPhone="";
			JSONObject jRideData = jObj.getJSONObject("ride_data");
			int rideStatus = jRideData.getInt("ride_status");
			// Only an integer value updates Data.requestTip. Any other JSON type keeps the
			// previous value, and the ENDED branch later uses that value to choose between the two
			// end screens.
			if(jRideData.get("request_tip") instanceof Integer)
				Data.requestTip = jRideData.getInt("request_tip");
			Data.tipPaid = jRideData.getDouble("tip_paid");

			// Statuses 1 to 3 copy the customer and pickup details into Data. Status 1 maps to
			// D_START_RIDE with isArrived 0, status 2 to D_START_RIDE with isArrived 1, and status
			// 3 to D_IN_RIDE. Status 4 reads the payment totals instead.
			switch (rideStatus) {
				case ACCEPTED: // ACCEPTED STATUS
					JSONObject juserInfo = jRideData.getJSONObject("user_info");
					userName = juserInfo.getString("user_name");
					userImage = juserInfo.getString("user_image");
					userPhone = juserInfo.getString("user_mobile");
					String userId = juserInfo.getString("user_id");
					// Stays 4 when user_rating is missing or not numeric, because the exception is
					// caught below. Data.user_rating is only updated when parsing succeeds.
					double userRating = 4;
					try{
						userRating = juserInfo.getDouble("user_rating");
						// The cast truncates, so a rating of 4.7 is stored as 4 in
						// Data.user_rating, while the CustomerInfo keeps 4.7.
						Data.user_rating = (int) userRating;

					}catch(Exception e){
						e.printStackTrace();
					}
					if (userName == null) {
						userName = "";
					}
					if (userImage == null) {
						userImage = "http://i68.tinypic.com/2hr2zwp.jpg";
					}
					if (userPhone == null) {
						userPhone = "";
					}
					double latitude = jRideData.getDouble("pickup_latitude");
					double longitude = jRideData.getDouble("pickup_longitude");
					Data.dEngagementId = jRideData.getString("session_id");
					Data.currentPickupAddress = jRideData.getString("pickup_location_address");
					Data.manualDestinationAddress = jRideData.getString("manual_destination_address");
					Data.dDestinationLatLng = new LatLng(jRideData.getDouble("manual_destination_latitude"),
							jRideData.getDouble("manual_destination_longitude"));

					if(jRideData.has("is_scheduled") && jRideData.getInt("is_scheduled") == 1 && jRideData.has("pickup_time"))
						jRideData.getString("pickup_time");

					Data.dCustLatLng = new LatLng(latitude, longitude);
					int free_ride = 0;
					if(jRideData.has("free_ride"))
						free_ride = jRideData.getInt("free_ride");
					// isArrived is only written when the arrived state feature is on; otherwise it
					// keeps whatever value it had.
					if(FeaturesConfigFile.isArrivedStateEnable)
						Data.isArrived = 0;

					Data.dCustomerId = userId;
					Data.assignedCustomerInfo = new CustomerInfo(userId, userName, userImage,userPhone, userRating, free_ride);
					HomeActivity.driverScreenMode = DriverScreenMode.D_START_RIDE;
					break;

				case ARRIVED: // ARRIVED STATUS

					JSONObject juserInfo1 = jRideData.getJSONObject("user_info");
					userName = juserInfo1.getString("user_name");
					userImage = juserInfo1.getString("user_image");
					userPhone = juserInfo1.getString("user_mobile");
					String userId2 = juserInfo1.getString("user_id");
					double userRating2 = 4;
					try{
						userRating2 = juserInfo1.getDouble("user_rating");
						Data.user_rating = (int) userRating2;

					}catch(Exception e){
						e.printStackTrace();
					}
					if (userName == null) {
						userName = "";
					}
					if (userImage == null) {
						userImage = "http://i68.tinypic.com/2hr2zwp.jpg";
					}
					if (userPhone == null) {
						userPhone = "";
					}
					double latitude1 = jRideData.getDouble("pickup_latitude");
					double longitude1 = jRideData.getDouble("pickup_longitude");
					Data.dEngagementId = jRideData.getString("session_id");
					Data.currentPickupAddress = jRideData.getString("pickup_location_address");
					Data.manualDestinationAddress = jRideData.getString("manual_destination_address");
					Data.dDestinationLatLng = new LatLng(jRideData.getDouble("manual_destination_latitude"),
							jRideData.getDouble("manual_destination_longitude"));

					if(jRideData.has("is_scheduled") && jRideData.getInt("is_scheduled") == 1 && jRideData.has("pickup_time"))
						jRideData.getString("pickup_time");

					Data.dCustLatLng = new LatLng(latitude1, longitude1);
					int free_ride1 = 0;
					if(jRideData.has("free_ride"))
						free_ride1 = jRideData.getInt("free_ride");
					if(FeaturesConfigFile.isArrivedStateEnable)
						Data.isArrived = 1;

					Data.dCustomerId = userId2;
					Data.assignedCustomerInfo = new CustomerInfo(Data.dCustomerId, userName, userImage,userPhone, userRating2, free_ride1);
					HomeActivity.driverScreenMode = DriverScreenMode.D_START_RIDE;
					break;

				case STARTED: // STARTED STATUS
					JSONObject juserInfo2 = jRideData.getJSONObject("user_info");
					userName = juserInfo2.getString("user_name");
					userImage = juserInfo2.getString("user_image");
					userPhone = juserInfo2.getString("user_mobile");
					String userId3 = juserInfo2.getString("user_id");
					double userRating3 = 4;
					try{
						userRating3 = juserInfo2.getDouble("user_rating");
						Data.user_rating = (int) userRating3;

					}catch(Exception e){
						e.printStackTrace();
					}
					if (userName == null) {
						userName = "";
					}
					if (userImage == null) {
						userImage = "http://i68.tinypic.com/2hr2zwp.jpg";
					}
					if (userPhone == null) {
						userPhone = "";
					}
					double latitude2 = jRideData.getDouble("pickup_latitude");
					double longitude2 = jRideData.getDouble("pickup_longitude");
					Data.dEngagementId = jRideData.getString("session_id");
					Data.currentPickupAddress = jRideData.getString("pickup_location_address");
					Data.manualDestinationAddress = jRideData.getString("manual_destination_address");
					Data.dDestinationLatLng = new LatLng(jRideData.getDouble("manual_destination_latitude"),
							jRideData.getDouble("manual_destination_longitude"));
					// Restores the last location saved to preferences so distance tracking can
					// continue from it after a restart. When nothing is saved, both strings
					// default to "0" and the point becomes (0, 0).
					SharedPreferences pref = context.getSharedPreferences("myPref", Context.MODE_PRIVATE);
					String lastLatitude = pref.getString("last_latitude", "0");
					String lastLongitude = pref.getString("last_longitude", "0");
					Data.startRidePreviousLatLng = new LatLng(Double.parseDouble(lastLatitude), Double.parseDouble(lastLongitude));

					if(jRideData.has("is_scheduled") && jRideData.getInt("is_scheduled") == 1 && jRideData.has("pickup_time"))
						jRideData.getString("pickup_time");
					Data.dCustLatLng = new LatLng(latitude2, longitude2);
					int free_ride2 = 0;
					if(jRideData.has("free_ride"))
						free_ride2 = jRideData.getInt("free_ride");
					if(FeaturesConfigFile.isArrivedStateEnable)
						Data.isArrived = 1;
					Data.dCustomerId = userId3;
					Data.assignedCustomerInfo = new CustomerInfo(Data.dCustomerId, userName, userImage,userPhone, userRating3, free_ride2);
					HomeActivity.driverScreenMode = DriverScreenMode.D_IN_RIDE;
					break;

				case ENDED: // ENDED STATUS
					JSONObject juserInfo3 = jRideData.getJSONObject("user_info");
					userName = juserInfo3.getString("user_name");
					userImage = juserInfo3.getString("user_image");
					userPhone = juserInfo3.getString("user_mobile");
					String userId4 = juserInfo3.getString("user_id");
					// The ENDED branch never reads user_rating and always passes 4 into
					// CustomerInfo.
					double userRating4 = 4;
					int free_ride4 = 0;
					if(jRideData.has("free_ride"))
						free_ride4 = jRideData.getInt("free_ride");

					Data.dEngagementId = jRideData.getString("session_id");
					Data.dCustomerId = userId4;
					Data.assignedCustomerInfo = new CustomerInfo(Data.dCustomerId, userName, userImage,userPhone, userRating4, free_ride4);
					JSONObject jPaymentObj = jRideData.getJSONObject("payment");
					JSONObject jTaxObj = jPaymentObj.getJSONObject("taxes");
					jTaxObj.getDouble("sales_tax");
					jTaxObj.getDouble("black_car_fund");
					jPaymentObj.getDouble("total_with_tax");
					jPaymentObj.getDouble("pay_to_driver");
					// Both values are required: getDouble throws if "payment" lacks total_with_tax
					// or discount.
					HomeActivity.totalFare = jPaymentObj.getDouble("total_with_tax");
					HomeActivity.discount = jPaymentObj.getDouble("discount");
					// A requestTip of 0 shows the ride-end screen. Any other value shows the
					// ride-complete screen.
					if (Data.requestTip == 0) {
						HomeActivity.driverScreenMode = DriverScreenMode.D_RIDE_END;
					} else {
						HomeActivity.driverScreenMode = DriverScreenMode.D_RIDE_COMPLETE;
					}
					break;
				default:
					HomeActivity.driverScreenMode = DriverScreenMode.D_INITIAL;
					break;
			}
		}
	}

	/**
	 * Reads the top-level "user_data" object, stores the parsed UserData in memory and in Prefs,
	 * and then parses fare details from that same object.
	 */
	public void parseLoginData(Context context, String jsonString) throws Exception {
		JSONObject jsonObject = new JSONObject(jsonString);
		JSONObject jUserData = jsonObject.getJSONObject("user_data");
		Data.userData = parseUserData(context, jUserData);
		Prefs.with(context).save("USER_DATA", Data.userData);
		// saving access token in SP
		try {
			SharedPreferences pref = context.getSharedPreferences("myPref", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("access_token", Data.userData.accessToken);
			editor.apply();
		}catch (Exception e) {
			e.printStackTrace();
		}
		// On login, start in driver mode
		try {
			// A missing or non-integer current_user_status is caught, so the user mode and screen
			// mode are then left unchanged.
			if(jUserData.getInt("current_user_status") == 1){
				Database2.getInstance(context).updateUserMode("driver");
				HomeActivity.driverScreenMode = DriverScreenMode.D_INITIAL;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		parseFareDetails(jUserData);
	} 

	/**
	 * Optional flags default to 0, except isAvailable and gcmIntent, which default to 1.
	 * access_token, user_name, user_image, referral_code, user_email, gender, only_request_female
	 * and is_first_login are required and throw when missing.
	 */
	public UserData parseUserData(Context context, JSONObject jUserData) throws Exception {
		int canSchedule = 0, canChangeLocation = 0, schedulingLimit = 0, isAvailable = 1,
				gcmIntent = 1, is_exceptional_driver = 0, christmasIconEnable = 0,
				nukkadEnable = 0;
		String phoneNo = "";
		
		if(jUserData.has("can_schedule")) {
			canSchedule = jUserData.getInt("can_schedule");
		}
		
		if(jUserData.has("can_change_location")) {
			canChangeLocation = jUserData.getInt("can_change_location");
		}
		
		if(jUserData.has("scheduling_limit")) {
			schedulingLimit = jUserData.getInt("scheduling_limit");
		}
		
		if(jUserData.has("is_available")) {
			isAvailable = jUserData.getInt("is_available");
		}

		if(jUserData.has("exceptional_driver")) {
			is_exceptional_driver = jUserData.getInt("exceptional_driver");
		}

		try {
			// When present, gcm_intent is also written to Database2. Errors here are caught so a
			// database problem does not abort the login parse.
			if (jUserData.has("gcm_intent")) {
				gcmIntent = jUserData.getInt("gcm_intent");
				Database2.getInstance(context).updateDriverGcmIntent(gcmIntent);
				Database2.getInstance(context).close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try{
			if(jUserData.has("christmas_icon_enable"))
				christmasIconEnable = jUserData.getInt("christmas_icon_enable");
		} catch (Exception e) {
			e.printStackTrace();
		}

		if(jUserData.has("phone_no"))
			phoneNo = jUserData.getString("phone_no");


		try{
			if(jUserData.has("nukkad_enable")) {
				nukkadEnable = jUserData.getInt("nukkad_enable");
			}
		} catch(Exception e) {
			e.printStackTrace();
		}

		UserData userData = new UserData(jUserData.getString("access_token")
				, jUserData.getString("user_name")
				, jUserData.getString("user_image")
				, jUserData.getString("referral_code")
				, phoneNo
				, jUserData.getString("user_email")
				, canSchedule
				, canChangeLocation
				, schedulingLimit
				, isAvailable
				, is_exceptional_driver
				, gcmIntent
				, christmasIconEnable
				, nukkadEnable
				, jUserData.getInt("gender")
				, jUserData.getInt("only_request_female")
				,jUserData.getInt("is_first_login")
		);

		return userData;
		
	}
	
	/**
	 * Expects "login.user_data" and a sibling "status" object. The user mode is set to "driver"
	 * unconditionally, and the return value is whatever parseCurrentUserStatus gives: empty on
	 * success, SERVER_TIMEOUT on error.
	 */
	public String parseAccessTokenLoginData(Context context, String jsonString, String accessToken) throws Exception {
		JSONObject jsonObject = new JSONObject(jsonString);

		JSONObject jLogin = jsonObject.getJSONObject("login");
		JSONObject jUserData = jLogin.getJSONObject("user_data");
		Data.userData = parseUserData(context, jUserData);
		Prefs.with(context).save("USER_DATA", Data.userData);
		parseFareDetails(jUserData);
		
		Database2.getInstance(context).updateUserMode("driver");
	
		JSONObject jData = jsonObject.getJSONObject("status");
		return parseCurrentUserStatus(context, jData);
	}

	/**
	 * Fetches current status with the access token as the only parameter. Every failure path,
	 * including a thrown exception, returns SERVER_TIMEOUT so callers need only one error check.
	 */
	public String getUserStatus(Context context, String accessToken) {
		try {
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("access_token", accessToken));
			String result = new HttpRequester().getJSONFromUrlParams(
					"get_current_user_status", params, context);
			Log.e("result of = user_status", "=" + result);
			// Matches the timeout marker by substring, so a response containing it anywhere counts
			// as a timeout.
			if(result.contains(HttpRequester.SERVER_TIMEOUT)){
				return HttpRequester.SERVER_TIMEOUT;
			}
			JSONObject jData = new JSONObject(result);
			return parseCurrentUserStatus(context, jData);
		} catch (Exception e) {
			e.printStackTrace();
			return HttpRequester.SERVER_TIMEOUT;
		}
	}
	
	/**
	 * Appends one pending request to Data.driverRideRequests without clearing the list first. An
	 * empty object returns immediately. A missing "active_requests" key throws to the caller
	 * because it is read outside the try block.
	 */
	public static void activeRequest(Context context,JSONObject jObj)throws JSONException{
		String sessionId="",customerId="";
		if(jObj.getJSONObject("active_requests").length()==0)
			return;
		JSONObject jActiveRequest = jObj.getJSONObject("active_requests");
		try {
			sessionId = jActiveRequest.getString("session_id");
			customerId = jActiveRequest.getString("user_id");
			double latitude = jActiveRequest.getDouble("pickup_latitude");
			double longitude = jActiveRequest.getDouble("pickup_longitude");
			jActiveRequest.getString("start_time");
			String landmark = jActiveRequest.getString("pickup_location_address");
			String carTypeName = jActiveRequest.getString("car_name");
			Data.manualDestinationAddress = jActiveRequest.getString("manual_destination_address");
			Data.dDestinationLatLng = new LatLng(jActiveRequest.getDouble("manual_destination_latitude"),
					jActiveRequest.getDouble("manual_destination_longitude"));
			int car_type = jActiveRequest.getInt("car_type");
			JSONObject juserInfo = jActiveRequest.getJSONObject("user_info");
			String name = juserInfo.getString("user_name");
			String user_image_url = juserInfo.getString("user_image");
			// follow the redirect to get the final image url
			if (user_image_url.contains("http://graph.facebook")) {
				HttpURLConnection con = (HttpURLConnection) new URL(user_image_url).openConnection();
				con.setInstanceFollowRedirects(false);
				URL secondURL = new URL(con.getHeaderField("Location"));
				URLConnection con2 = secondURL.openConnection();
				con2.connect();
				user_image_url = secondURL.toString();
				Log.e("parsed url mein b mach gyi", ""+ secondURL);
				Log.e("user_image_url mein mach gyi", ""+ user_image_url);
			}

			// Required here, unlike in parseRideData: getInt throws when the rating is missing.
			// The catch below then skips adding the request.
			int user_rating = juserInfo.getInt("user_rating");
			Data.user_rating = user_rating;

			DateOperations dateOps = new DateOperations();
			String requestStartTime = dateOps.getSixtySecAfterCurrentTime();

			// The distance argument is the fixed value 20 here, whereas parseCurrentUserStatus
			// computes a real distance from the driver's position.
			Data.driverRideRequests.add(new DriverRideRequest(sessionId,
					customerId, new LatLng(latitude, longitude), requestStartTime,
					landmark, name,
					user_image_url, user_rating, 20, car_type, carTypeName));

			HomeActivity.driverScreenMode = DriverScreenMode.D_INITIAL;
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Dispatches on "flag" and fills Data and HomeActivity for the matching case. It then turns
	 * engagement_status into a screen mode: -1 or an unlisted status gives D_INITIAL and clears
	 * saved ride preferences. It returns SERVER_TIMEOUT when the response has an "error" key or
	 * any parse step throws, and "" otherwise.
	 */
	public String parseCurrentUserStatus(Context context, JSONObject jData) {
		int engagement_status=-1;
		String dEngagementId = "", dCustomerId = "", customerName = "", customerImage = "", customerPhone = ""
				, dLatitude = "", dLongitude = "", schedulePickupTime = "" ;

		double customerRating = 0.0;
		long engagementTimer = 0;

		int freeRide = 0;

		try {
			if(jData.has("error"))
				return HttpRequester.SERVER_TIMEOUT;

			int flag = jData.getInt("flag");

			if(ApiResponseFlags.ACTIVE_REQUESTS.getOrdinal() == flag) {
				JSONArray jActiveRequest = jData.getJSONArray("active_requests");
				// The list is rebuilt from scratch on each status poll, so requests missing from
				// this response are dropped.
				Data.driverRideRequests.clear();


				for (int i = 0; i < jActiveRequest.length(); i++) {
					JSONObject jObject = jActiveRequest.getJSONObject(i);
					String requestEngagementId = jObject.getString("engagement_id");
					String requestCustomerId = jObject.getString("user_id");
					double latitude = jObject.getDouble("pickup_latitude");
					double longitude = jObject.getDouble("pickup_longitude");
					String landmark = jObject.getString("pickup_location_address");
					String name = jObject.getString("user_name");
					String user_image_url = jObject.getString("user_image");
					// follow the redirect to get the final image url
					if (user_image_url.contains("http://graph.facebook")) {
						HttpURLConnection con = (HttpURLConnection) new URL(user_image_url).openConnection();
						con.setInstanceFollowRedirects(false);
						URL secondURL = new URL(con.getHeaderField("Location"));
						URLConnection con2 = secondURL.openConnection();
						con2.connect();
						user_image_url = secondURL.toString();
						Log.e("parsed url mein b mach gyi", ""+ secondURL);
						Log.e("user_image_url mein mach gyi", ""+ user_image_url);
					}
					int user_rating = jObject.getInt("user_rating");
					Data.user_rating = user_rating;
					int car_type = jObject.getInt("car_type");
					// time_left arrives as a string and is parsed. An unparseable value throws and
					// the whole call returns SERVER_TIMEOUT.
					int time_left = Integer.parseInt(jObject.getString("time_left"));
					Calendar cal = Calendar.getInstance();
					// Shifts now by time_left minus 60 seconds. For example, a time_left of 45
					// gives a time 15 seconds in the past and 90 gives 30 seconds ahead. It is
					// formatted in UTC and passed to getSixtySecAfterStartTime.
					cal.add(Calendar.SECOND, (time_left - 60));
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

					sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

					DateOperations dateOps = new DateOperations();
					String requestStartTime = dateOps.getSixtySecAfterStartTime(sdf.format(cal.getTime()));
					Log.i("current_time", "==" + jObject.getString("current_time"));


					Log.i("requestStartTime", "requestStartTime = "
							+ requestStartTime);

					// Distance is measured from the driver's last known position in Data to the
					// pickup point.
					LatLng d_latLng_a = new LatLng(Data.latitude, Data.longitude);
					LatLng d_latLng_b = new LatLng(latitude, longitude);

					Data.driverRideRequests.add(new DriverRideRequest(
							requestEngagementId, requestCustomerId, new LatLng(
									latitude, longitude), requestStartTime, landmark, name,
							user_image_url, user_rating, MapUtils.distance(
									d_latLng_a, d_latLng_b, context), car_type, ""));

					Log.i("inserter in db", "insertDriverRequest = "
							+ requestEngagementId);

				}

				Database2.getInstance(context).close();

				// With no pending requests left, any ringing request alert is stopped.
				if (jActiveRequest.length() == 0) {
					GCMIntentService.stopRing();
				}

				// -1 matches no EngagementStatus check below, so this branch always ends in
				// D_INITIAL and clears the saved ride preferences.
				engagement_status = -1;

			} else if(ApiResponseFlags.ENGAGEMENT_DATA.getOrdinal() == flag) {
				JSONArray jEngagementInfo = jData.getJSONArray("last_engagement_info");
				// Only the first engagement is used. An empty array throws and the method returns
				// SERVER_TIMEOUT.
				JSONObject jObject = jEngagementInfo.getJSONObject(0);
				engagement_status = jObject.getInt("status");
				// Statuses other than ACCEPTED and STARTED copy no fields. An ENDED status still
				// leads to D_RIDE_END below.
				if ((EngagementStatus.ACCEPTED.getOrdinal() == engagement_status) || (EngagementStatus.STARTED.getOrdinal() == engagement_status)) {
					dEngagementId = jObject.getString("engagement_id");
					dCustomerId = jObject.getString("user_id");
					dLatitude = jObject.getString("pickup_latitude");
					dLongitude = jObject.getString("pickup_longitude");
					customerName = jObject.getString("user_name");
					customerImage = jObject.getString("user_image");
					customerPhone = jObject.getString("phone_no");
					customerRating = jObject.getDouble("rating_unmarkerd_svg");


					Data.currentPickupAddress = jObject.getString("pickup_location_address");
					Data.manualDestinationAddress = jObject.getString("manual_destination_address");

					// ride_time comes in seconds and is stored in milliseconds. For example, 90
					// becomes 90000.
					engagementTimer = jObject.getInt("ride_time") * 1000;

					HomeActivity.previousWaitTime = jObject.getInt("wait_time") * 1000;
					Data.isWaitStart = jObject.getInt("wait_time_started");

					if(jObject.has("is_scheduled") && jObject.getInt("is_scheduled") == 1 && jObject.has("pickup_time"))
						schedulePickupTime = jObject.getString("pickup_time");

					if(jObject.has("free_ride"))
						freeRide = jObject.getInt("free_ride");

					// is_arrived and arrival_time are required only when the arrived state feature
					// is enabled.
					if(FeaturesConfigFile.isArrivedStateEnable) {
						Data.isArrived = jObject.getInt("is_arrived");
						HomeActivity.timeTillArrived = jObject.getInt("arrival_time") * 1000;
					}
				}
			} else if(ApiResponseFlags.DRIVER_END_RIDE_SCREEN.getOrdinal() == flag) {
				// Rebuilds the list and re-sums totalFare. For example, fares of 120.5 and 80 give
				// a totalFare of 200.5.
				Data.endRidesCustomerInfo.clear();
				HomeActivity.totalFare = 0;
				for (int i = 0; i < jData.getJSONArray("users").length(); i++) {
					JSONObject juserObject = jData.getJSONArray("users")
							.getJSONObject(i);
					HomeActivity.totalFare = HomeActivity.totalFare + juserObject.getDouble("fare");
					Data.endRidesCustomerInfo.add(new EndRideCustomerInfo(juserObject.getString("user_name"), 
							juserObject.getString("user_image"), juserObject.getString("user_id"), 
							juserObject.getString("engagement_id"), juserObject.getDouble("to_pay"), juserObject.getInt("is_payment_successful"), juserObject.getInt("payment_method"),
							juserObject.getInt("defaulter_flag")));
				}
				// Distance, wait time, ride time and discount come from the first user only. An
				// empty "users" array throws here and returns SERVER_TIMEOUT, after the list has
				// already been cleared and totalFare reset to 0.
				HomeActivity.totalDistance = jData.getJSONArray("users").getJSONObject(0).getDouble("distance_travelled");
				HomeActivity.waitTime = jData.getJSONArray("users").getJSONObject(0).getString("wait_time");
				// Stored as a string sum of ride and wait time. For example, "12" and "3" give
				// "15.0".
				HomeActivity.rideTime = ""
						+ (Double.parseDouble(jData.getJSONArray("users")
								.getJSONObject(0).getString("ride_time")) + Double.parseDouble(jData
								.getJSONArray("users").getJSONObject(0)
								.getString("wait_time")));
			    HomeActivity.discount = jData.getJSONArray("users")
	                    .getJSONObject(0).getDouble("discount");
				// The end-ride screen is forced regardless of any status field in the response.
				engagement_status = EngagementStatus.ENDED.getOrdinal();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return HttpRequester.SERVER_TIMEOUT; 
		}

		Log.e("engagementStatus after parsing", "=" + engagement_status
				);
		String driverScreenMode = "";
		if (EngagementStatus.ACCEPTED.getOrdinal() == engagement_status) {
			driverScreenMode = Data.D_START_RIDE;
		} else if (EngagementStatus.STARTED.getOrdinal() == engagement_status) {
			driverScreenMode = Data.D_IN_RIDE;
		} else if (EngagementStatus.ENDED.getOrdinal() == engagement_status) {
			driverScreenMode = Data.D_RIDE_END;
		}

		// An empty mode means the server reported no ride in progress, so leftover ride data in
		// preferences is cleared.
		if ("".equalsIgnoreCase(driverScreenMode)) {
			HomeActivity.driverScreenMode = DriverScreenMode.D_INITIAL;
			clearSPData(context);
		} else if (Data.D_START_RIDE.equalsIgnoreCase(driverScreenMode)) {
			HomeActivity.driverScreenMode = DriverScreenMode.D_START_RIDE;
			Data.dEngagementId = dEngagementId;
			Data.dCustomerId = dCustomerId;
			// dLatitude and dLongitude hold values only when the engagement branch ran with
			// ACCEPTED or STARTED, which is the only way to reach this mode.
			Data.dCustLatLng = new LatLng(Double.parseDouble(dLatitude), Double.parseDouble(dLongitude));
			Data.assignedCustomerInfo = new CustomerInfo(dCustomerId, customerName,
					customerImage,customerPhone, customerRating, freeRide);
			Data.assignedCustomerInfo.schedulePickupTime = schedulePickupTime;
		} else if (Data.D_IN_RIDE.equalsIgnoreCase(driverScreenMode)) {
			SharedPreferences pref = context.getSharedPreferences("myPref", Context.MODE_PRIVATE);
			HomeActivity.driverScreenMode = DriverScreenMode.D_IN_RIDE;
			Data.dEngagementId = dEngagementId;
			Data.dCustomerId = dCustomerId;
			Data.dCustLatLng = new LatLng(Double.parseDouble(dLatitude), Double.parseDouble(dLongitude));
			Data.assignedCustomerInfo = new CustomerInfo(dCustomerId, customerName, customerImage,customerPhone, customerRating, freeRide);
			
			// A default of "-1" matches what clearSPData writes, so the same value appears when no
			// distance has been saved.
			HomeActivity.totalDistance = Double.parseDouble(pref.getString("total_distance", "-1"));
			Long.parseLong(pref.getString("ride_start_time", ""+ System.currentTimeMillis()));
			
			Log.i("ride_time diff", "==" + engagementTimer);
			
			// Uses the server's ride time so the in-ride timer resumes from it. Zero or negative
			// values start the timer at 0.
			if(engagementTimer > 0)
				HomeActivity.previousRideTime = engagementTimer;
			else
				HomeActivity.previousRideTime = 0;
			HomeActivity.waitStart = 2;
			// Restores the last saved position so distance tracking resumes from that point. It
			// falls back to (0, 0) when nothing was saved.
			String lastLatitude = pref.getString("last_latitude", "0");
			String lastLongitude = pref.getString("last_longitude", "0");
			Data.startRidePreviousLatLng = new LatLng(Double.parseDouble(lastLatitude), Double.parseDouble(lastLongitude));
			

			Log.e("Data on app restart", "-----");
			Log.i("HomeActivity.totalDistance", "=" + HomeActivity.totalDistance
					);
			Log.i("Data.startRidePreviousLatLng", "=" + Data.startRidePreviousLatLng
					);
			Log.e("----------", "-----");

			// Writes the restored values to the path log for this engagement, keyed by the
			// engagement id set above.
			Log.writePathLogToFile(Data.dEngagementId, "Got from SP totalDistance = " + HomeActivity.totalDistance);
			Log.writePathLogToFile(Data.dEngagementId, "Got from SP Data.startRidePreviousLatLng = "+ Data.startRidePreviousLatLng);

		} else if (Data.D_RIDE_END.equalsIgnoreCase(driverScreenMode)) {
			HomeActivity.driverScreenMode = DriverScreenMode.D_RIDE_END;
		} else {
			HomeActivity.driverScreenMode = DriverScreenMode.D_INITIAL;
		}

		Log.e("HomeActivity.driverScreenMode", "=" + HomeActivity.driverScreenMode
				);
		return "";
	}
	
	/**
	 * Resets the saved ride preferences and deletes the saved path from Database. The values
	 * written match the defaults the readers above use: "-1" for total_distance and "0" for the
	 * last coordinates. Any failure is caught and ignored.
	 */
	public void clearSPData(Context context) {
		try {
			SharedPreferences pref = context.getSharedPreferences("myPref", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("driver_screen_mode", "");
			editor.putString("d_engagement_id", "");
			editor.putString("d_customer_id", "");
			editor.putString("d_latitude", "0");
			editor.putString("d_longitude", "0");
			editor.putString("d_customer_name", "");
			editor.putString("d_customer_image", "");
			editor.putString("d_customer_phone", "");
			editor.putString("d_customer_rating", "");
			
			editor.putString("total_distance", "-1");
			editor.putString("wait_time", "0");
			editor.putString("ride_time", "0");
			// ride_start_time is reset to the current time rather than to an empty value, so a
			// later Long.parseLong on it still succeeds.
			editor.putString("ride_start_time", ""+ System.currentTimeMillis());
			
			editor.putString("last_latitude", "0");
			editor.putString("last_longitude", "0");
			editor.apply();
			
			Database.getInstance(context).deleteSavedPath();
			Database.getInstance(context).close();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
