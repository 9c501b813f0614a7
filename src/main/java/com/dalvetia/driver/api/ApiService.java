/*
 * Declares the app's HTTP calls as a Retrofit 1 interface, which RestClient turns into working
 * clients: each adapter's endpoint supplies the base URL, and StringConverter hands every response
 * body back as raw text. Methods ending in a Callback parameter return void, run asynchronously
 * and report through that callback, while the String-returning methods block the calling thread,
 * so on Android they must run off the main thread. Most calls are form-encoded POSTs to the app's
 * own backend that carry the session's access_token. The four GET methods on the relative path
 * /json are joined to the map-service endpoints RestClient configures, and findTollCoordApi is
 * joined to the toll endpoint. The interface holds no state, so the server a call reaches depends
 * only on which RestClient getter produced the instance.
 */
package com.dalvetia.driver.api;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedString;

public interface ApiService {

    /**
     * Synchronous catch-all: it posts every map entry as a form field to the single path segment
     * the caller names and returns the raw body. Retrofit URL-encodes the path value, so a slash
     * inside url is sent escaped rather than as a path separator.
     */
    @FormUrlEncoded
    @POST("/{url}")
    String syncCall(@Path("url") String url, @FieldMap Map<String, String> inputParams);

    /**
     * Sends the access token with device and location details. Retrofit ignores null field values,
     * so a null boxed Double for latitude or longitude is left out of the form instead of being
     * sent as text.
     */
    @FormUrlEncoded
    @POST("/access_token_login")
    void accessTokenLogin(@Field("access_token") String accessToken,
                          @Field("device_token") String deviceToken,
                          @Field("latitude") Double latitude,
                          @Field("longitude") Double longitude,
                          @Field("app_version") String appVersionId,
                          @Field("device_type") String deviceType,
                          @Field("unique_device_id") String uniqueDeviceId,
                          @Field("country") String countryCode,
                          @Field("device_name") String deviceName,
                          @Field("os_version") String osVersion,
                          Callback<String> callback);

    /**
     * The schedule argument travels as pickup_id, the same key that rejectScheduleAsync and
     * acceptScheduleAsync use, so all three calls name a schedule the same way.
     */
    @FormUrlEncoded
    @POST("/cancel_schedule")
    void cancelScheduleAsync(
            @Field("access_token") String accessToken,
            @Field("pickup_id") String scheduleId,
            Callback<String> callback);

    /**
     * Identical in shape to acceptScheduleAsync. The two differ only in path, so a swapped path
     * would silently do the opposite action.
     */
    @FormUrlEncoded
    @POST("/reject_schedule")
    void rejectScheduleAsync(@Field("access_token") String accessToken,
                             @Field("pickup_id") String pickupId,
                             Callback<String> callback);


    @FormUrlEncoded
    @POST("/accept_schedule")
    void acceptScheduleAsync(@Field("access_token") String accessToken,
                             @Field("pickup_id") String pickupId,
                             Callback<String> callback);

    /**
     * Unlike most calls, neither forgot-password variant sends an access token. This one keys the
     * request by driver_email, and the mobile variant below keys it by driver_mobile.
     */
    @FormUrlEncoded
    @POST("/email_forgot_password")
    void forgotPasswordAsync(
            @Field("driver_email") String email,
            Callback<String> callback);

    @FormUrlEncoded
    @POST("/mobile_forgot_password")
    void forgotPasswordAsyncMobile(
            @Field("driver_mobile") String phoneNumber,
            Callback<String> callback);

    /**
     * Only the token is sent. The request carries no terms content or version.
     */
    @FormUrlEncoded
    @POST("/agree_terms")
    void termsAgreedAsync(
            @Field("access_token") String accessToken,
            Callback<String> callback);

    /**
     * image_flag and image go out as ordinary form text here, unlike updateProfile, which uploads
     * its image as a multipart file. app_version and payment_type_flag are primitive ints and are
     * always sent, while null Strings and null coordinates are dropped.
     */
    @FormUrlEncoded
    @POST("/customer_registeration")
    void sendSignupValues(@Field("user_name") String username,
                          @Field("ph_no") String phoneNumber,
                          @Field("email") String mail,
                          @Field("password") String password,
                          @Field("otp") String otp,
                          @Field("device_type") String deviceType,
                          @Field("unique_device_id") String uniqueDeviceId,
                          @Field("device_token") String deviceToken,
                          @Field("latitude") Double latitude,
                          @Field("longitude") Double longitude,
                          @Field("country") String country,
                          @Field("device_name") String deviceName,
                          @Field("app_version") int appVersion,
                          @Field("os_version") String osVersion,
                          @Field("how_hear_us") String howHearUs,
                          @Field("make_me_driver_flag") String makeMeDriverFlag,
                          @Field("image_flag") String imageFlag,
                          @Field("nounce") String nounce,
                          @Field("image") String image,
                          @Field("payment_type_flag") int paymentTypeFlag,
                          @Field("corporate_email") String corporateEmail,
                          @Field("corporate_otp") String corporateOtp,
                          Callback<String> responseCallback);

    /**
     * Shares most fields with sendSignupValues but adds user_fb_id, user_fb_name, fb_access_token
     * and fb_mail, and has no image, image_flag or make_me_driver_flag field. The int app_version
     * and payment_type_flag are always present.
     */
    @FormUrlEncoded
    @POST("/customer_fb_registeration_form")
    void sendFacebookValues(@Field("user_fb_id") String user_fb_id,
                             @Field("user_fb_name") String user_fb_name,
                             @Field("fb_access_token") String fb_access_token,
                             @Field("username") String username,
                             @Field("fb_mail") String fb_mail,
                             @Field("latitude") Double latitude,
                             @Field("longitude") Double longitude,
                             @Field("device_token") String device_token,
                             @Field("country") String country,
                             @Field("app_version") int app_version,
                             @Field("os_version") String os_version,
                             @Field("device_name") String device_name,
                             @Field("device_type") String device_type,
                             @Field("unique_device_id") String unique_device_id,
                             @Field("otp") String otp,
                             @Field("ph_no") String ph_no,
                             @Field("password") String password,
                             @Field("how_hear_us") String how_hear_us,
                             @Field("nounce") String nounce,
                             @Field("payment_type_flag") int paymentTypeFlag,
                             @Field("corporate_email") String corporateEmail,
                             @Field("corporate_otp") String corporateOtp,
                             Callback<String> responseCallback);


    /**
     * Unlike the other login and signup calls, latitude, longitude and app_version are Strings
     * here, so the caller formats them. A null one is omitted from the form.
     */
    @FormUrlEncoded
    @POST("/mobile_login")
    void sendLoginValues(@Field("driver_mobile") String driver_mobile,
                         @Field("password") String password,
                         @Field("device_type") String deviceType,
                         @Field("unique_device_id") String device_id,
                         @Field("device_token") String device_token,
                         @Field("latitude") String latitude,
                         @Field("longitude") String longitude,
                         @Field("country") String country,
                         @Field("device_name") String device_name,
                         @Field("app_version") String app_version,
                         @Field("os_version") String os_version,
                         Callback<String> callback);

    /**
     * femaleFlag is forwarded exactly as given. No value is checked on this side.
     */
    @FormUrlEncoded
    @POST("/request_from_female_user")
    void forFemaleRideRequest(@Field("access_token") String accessToken,
                              @Field("female_flag") String femaleFlag,
                              Callback<String> callback);

    /**
     * Same path and same four fields as resetPasswordFromOtp; only the Java parameter names
     * differ. What the request means therefore depends only on the values passed, including
     * forgot_password.
     */
    @FormUrlEncoded
    @POST("/reset_password")
    void resetPassword(
            @Field("access_token") String accessToken,
            @Field("old_password") String old_password,
            @Field("new_password") String newPassword,
            @Field("forgot_password") String forgot_password,
            Callback<String> callback);

    @FormUrlEncoded
    @POST("/reset_password")
    void resetPasswordFromOtp(
            @Field("access_token") String accessToken,
            @Field("old_password") String oldPassword,
            @Field("new_password") String newPassword,
            @Field("forgot_password") String forgotPassword,
            Callback<String> callback);

    /**
     * Posts to verify_otp keyed by mobile number. otpVerification posts to the same path keyed by
     * access token with a different set of fields.
     */
    @FormUrlEncoded
    @POST("/verify_otp")
    void newVerifyOTP(
            @Field("driver_mobile") String phNo,
            @Field("otp") String otpPassword,
            @Field("forgot_password") String flag,
            Callback<String> responseCallback);

    /**
     * Keys the number as phone_no, whereas resendOTP and newVerifyOTP send driver_mobile. Passing
     * it under the other key would not match this endpoint's field.
     */
    @FormUrlEncoded
    @POST("/send_otp_via_call")
    void initiateOTPCallAsync(
            @Field("phone_no") String userPhoneNumber,
            Callback<String> responseCallback);

    @FormUrlEncoded
    @POST("/resend_otp")
    void resendOTP(@Field("driver_mobile") String userPhoneNumber,
                   Callback<String> responseCallback);

    /**
     * Only the token is sent. Any local session clearing is up to the caller's callback.
     */
    @FormUrlEncoded
    @POST("/logout")
    void logoutAsync(@Field("access_token") String accessToken,
                     Callback<String> callback);

    /**
     * No date field is sent despite the method name; the token is the only input.
     */
    @FormUrlEncoded
    @POST("/scheduled_rides")
    void getScheduleForDayAsync(@Field("access_token") String accessToken,
                                Callback<String> callback);

    /**
     * month, year and offset are primitives, so a zero goes out as 0 rather than being omitted.
     * offset is a long while month and year are ints.
     */
    @FormUrlEncoded
    @POST("/get_schedule_for_month")
    void getScheduleForMonthAsync(@Field("access_token") String accessToken,
                                  @Field("month") int month, @Field("year") int year,
                                  @Field("offset") long offset,
                                  Callback<String> callback);

    /**
     * userType goes out as make_me_driver_flag. The coordinates are primitive doubles, so they are
     * always sent.
     */
    @FormUrlEncoded
    @POST("/verify_otp")
    void otpVerification(@Field("otp") String otp,
                        @Field("access_token") String accessToken,
                        @Field("make_me_driver_flag") int userType,
                        @Field("latitude") double latitude,
                        @Field("longitude") double longitude,
                        @Field("unique_device_id") String uniqueDeviceId, Callback<String> callback);

    /**
     * Token-only request; getLatestScheduleRide below has the same shape on a different path.
     */
    @FormUrlEncoded
    @POST("/show_pickup_schedules")
    void getFutureSchedulesAsync(@Field("access_token") String accessToken, Callback<String> callback);

    @FormUrlEncoded
    @POST("/latest_scheduled_ride")
    void getLatestScheduleRide(@Field("access_token") String accessToken, Callback<String> callback);


    /**
     * The currentDate argument goes out under the key current_mode. The form carries only that
     * key, not the Java name.
     */
    @FormUrlEncoded
    @POST("/booking_history")
    void getRidesAsync(@Field("access_token") String accessToken,
                       @Field("current_mode") String currentDate,
                       Callback<String> callback);

    /**
     * limit, offset and all are sent together with the token. The two ints are always present,
     * while a null all is left out.
     */
    @FormUrlEncoded
    @POST("/ride_history")
    void getAllTrips(@Field("access_token") String accessToken, @Field("limit") int limit, @Field("offset") int offset, @Field("all") String all, Callback<String> callback);


    /**
     * Token-only request for missed rides, answered as raw text like every other call.
     */
    @FormUrlEncoded
    @POST("/get_missed_rides")
    void getMissedRidesAsync(@Field("access_token") String accessToken,
                             Callback<String> callback);

    @FormUrlEncoded
    @POST("/driver_docs")
    void getDocumentsAsync(@Field("access_token") String accessToken,
                           Callback<String> callback);

    /**
     * Needs no access token; the section string alone selects what is returned.
     */
    @FormUrlEncoded
    @POST("/get_information")
    void getHelpAsync(@Field("section") String section,
                      Callback<String> callback);

    /**
     * type goes out under the camel-case key feedbackType, unlike the snake_case keys used by
     * almost every other field in this interface.
     */
    @FormUrlEncoded
    @POST("/submit_driver_feedback")
    void submitFeedback(@Field("access_token") String accessToken,
                        @Field("feedbackType") String type,
                        @Field("subject") String subject,
                        @Field("message") String message,
                        Callback<String> callback);

    /**
     * Identifies the ride by both customer_id and engagement_id and attaches boxed coordinates,
     * which are dropped from the form when null.
     */
    @FormUrlEncoded
    @POST("/accept_a_request")
    void driverAcceptRideAsync(@Field("access_token") String accessToken,
                               @Field("customer_id") String customerId,
                               @Field("engagement_id") String engagementId,
                               @Field("latitude") Double latitude,
                               @Field("longitude") Double longitude,
                               Callback<String> callback);

    /**
     * Same identifiers as driverAcceptRideAsync but with no location fields.
     */
    @FormUrlEncoded
    @POST("/reject_a_request")
    void driverRejectRequestAsync(@Field("access_token") String accessToken,
                                  @Field("customer_id") String customerId,
                                  @Field("engagement_id") String engagementId,
                                  Callback<String> callback);

    /**
     * Keyed by session_id rather than engagement_id. It also takes coordinates as Strings, whereas
     * driverEndRideAsync takes them as Doubles.
     */
    @FormUrlEncoded
    @POST("/start_ride")
    void driverStartRideAsync(@Field("access_token") String accessToken,
                              @Field("session_id") String sessionId,
                              @Field("customer_id") String customerId,
                              @Field("latitude") String latitude,
                              @Field("longitude") String longitude,
                              Callback<String> callback);

    /**
     * distance_travelled, wait_time and ride_time are pre-formatted Strings chosen by the caller.
     * endRideForTip posts this exact field set to a separate path.
     */
    @FormUrlEncoded
    @POST("/end_ride")
    void driverEndRideAsync(@Field("access_token") String accessToken,
                            @Field("engagement_id") String engagementId,
                            @Field("customer_id") String customerId,
                            @Field("latitude") Double latitude,
                            @Field("longitude") Double longitude,
                            @Field("distance_travelled") String distanceTraveled,
                            @Field("wait_time") String waitTime,
                            @Field("ride_time") String rideTime,
                            Callback<String> callback);

    /**
     * tip and to_pay are Strings, so the caller formats amounts before sending. payment_method is
     * also passed through unchecked.
     */
    @FormUrlEncoded
    @POST("/payment_on_ride_completion")
    void payFare(@Field("access_token") String accessToken,
                 @Field("tip") String tip,
                 @Field("engagement_id") String engagementId,
                 @Field("payment_method") String paymentMethod,
                 @Field("to_pay") String amount,
                 Callback<String> callback);

    /**
     * Cancels by session_id only. driverCancelRideAsync instead names customer_id and
     * engagement_id.
     */
    @FormUrlEncoded
    @POST("/cancel_the_request")
    void cancelCustomerRequestAsync(@Field("access_token") String accessToken,
                                    @Field("session_id") String sessionId,
                                    Callback<String> callback);


    @FormUrlEncoded
    @POST("/cancel_the_ride")
    void driverCancelRideAsync(@Field("access_token") String accessToken,
                               @Field("customer_id") String customerId,
                               @Field("engagement_id") String engagementId,
                               Callback<String> callback);

    /**
     * Needs the engagement_id alone, with no customer_id, besides the token.
     */
    @FormUrlEncoded
    @POST("/skip_rating_by_customer")
    void skipFeedbackForCustomerAsync(@Field("access_token") String accessToken,
                                      @Field("engagement_id") String engagementId,
                                      Callback<String> callback);

    @FormUrlEncoded
    @POST("/make_me_driver_request")
    void makeMeDriverAsync(@Field("access_token") String accessToken,
                           Callback<String> callback);

    /**
     * Posts to call_user keyed by session_id, the same identifier that cancelCustomerRequestAsync
     * uses.
     */
    @FormUrlEncoded
    @POST("/call_user")
    void callDriverAsync(@Field("access_token") String accessToken,
                         @Field("session_id") String session_id,
                         Callback<String> callback);

    /**
     * A single path with customer_id and a free-form flag string; nothing here restricts which
     * flag values are sent.
     */
    @FormUrlEncoded
    @POST("/start_end_wait")
    void startEndWaitAsync(@Field("access_token") String accessToken,
                           @Field("customer_id") String customerId,
                           @Field("flag") String flag,
                           Callback<String> callback);

    @FormUrlEncoded
    @POST("/alerts_list")
    void getAlertListAsync(@Field("access_token") String accessToken, Callback<String> callback);

    /**
     * alert_id is a primitive long, so it is always sent, even as 0.
     */
    @FormUrlEncoded
    @POST("/alert_details")
    void getAlertDetails(@Field("access_token") String accessToken,
                         @Field("alert_id") long alertId,
                         Callback<String> callback);

    /**
     * param is sent as param_name, and value is the text to check for a duplicate.
     */
    @FormUrlEncoded
    @POST("/check_duplicate")
    void validateData(@Field("param_name") String param,
                      @Field("value") String value,
                      Callback<String> callback);

    /**
     * Multipart upload. Retrofit wraps the String parts as text parts itself and streams the
     * TypedFile under the part name ride_path.
     */
    @Multipart
    @POST("/upload_file")
    void driverUploadPathDataFileAsync(
            @Part("access_token") String accessToken,
            @Part("engagement_id") String engagementId,
            @Part("ride_path") TypedFile file,
            @Part("file_type") String fileType,
            Callback<String> callback);

    /**
     * Sends engagement_id and customer_id together, as the ride accept and end calls do.
     */
    @FormUrlEncoded
    @POST("/acknowledge_manual_engagement")
    void manualPatchPushAckAPI(@Field("access_token") String accessToken,
                               @Field("engagement_id") String engagementId,
                               @Field("customer_id") String customerId,
                               Callback<String> callback);

    @FormUrlEncoded
    @POST("/generateReferralCode")
    void generateReferralCode(@Field("access_token") String accessToken, Callback<String> callback);

    /**
     * week_no is a primitive int and is always sent.
     */
    @FormUrlEncoded
    @POST("/weekly_earnings")
    void getGraphData(@Field("access_token") String accessToken,
                      @Field("week_no") int week,
                      Callback<String> callback);

    /**
     * device_type is an int here, while the login and signup calls send device_type as a String.
     */
    @FormUrlEncoded
    @POST("/get_register_status")
    void getRegisterStatus(@Field("device_type") int deviceType, Callback<String> callback);


    /**
     * Coordinates are primitive doubles, so both are always in the form.
     */
    @FormUrlEncoded
    @POST("/get_surge_heatmap")
    void getSurgeHeatmap(@Field("access_token") String accessToken,
                         @Field("latitude") double latitude,
                         @Field("longitude") double longitude,
                         Callback<String> callback);

    @FormUrlEncoded
    @POST("/get_waybill")
    void getWaybill(@Field("access_token") String accessToken, Callback<String> callback);

    /**
     * Needs no token, so it works before any login. The type int is always sent.
     */
    @FormUrlEncoded
    @POST("/servers_list")
    void serversList(@Field("type") int serverType, Callback<String> callback);

    /**
     * engagement_id is an int here, whereas the ride-action calls pass it as a String.
     */
    @FormUrlEncoded
    @POST("/get_ride_details")
    void getRideDetails(@Field("access_token") String accessToken, @Field("engagement_id") int engagementId, Callback<String> callback);

    /**
     * The rating goes out as a String in given_rating, next to the engagement_id, driver_id and
     * free-text feedback.
     */
    @FormUrlEncoded
    @POST("/rate_the_driver")
    void submitFeedbackToDriverAsync(@Field("access_token") String accessToken,
                                     @Field("given_rating") String givenRating,
                                     @Field("engagement_id") String engagementId,
                                     @Field("driver_id") String driverId,
                                     @Field("feedback") String feedback,
                                     Callback<String> responseCallback);

    /**
     * Sends the language code in lang as given.
     */
    @FormUrlEncoded
    @POST("/change_language")
    void changeLanguageServerCall(@Field("access_token") String accessToken, @Field("lang") String lang, Callback<String> callback);

    /**
     * Every part is a TypedString or TypedFile, so Retrofit writes them without consulting the
     * converter. A null part is left out of the request.
     */
    @Multipart
    @POST("/edit_profile")
    void updateProfile(@Part("access_token") TypedString accessToken,
                       @Part("driver_name") TypedString driverName,
                       @Part("driver_email") TypedString driverEmail,
                       @Part("driver_mobile") TypedString driverMobile,
                       @Part("image_flag") TypedString imageFlag,
                       @Part("image") TypedFile image,
                       Callback<String> callback);

    @FormUrlEncoded
    @POST("/get_favourite_customer")
    void getFavouriteCustomer(@Field("access_token") String accessToken, Callback<String> callback);

    /**
     * Same fields as driverEndRideAsync; only the end_ride_for_tip path differs.
     */
    @FormUrlEncoded
    @POST("/end_ride_for_tip")
    void endRideForTip(@Field("access_token") String accessToken,
                       @Field("engagement_id") String engagementId,
                       @Field("customer_id") String customerId,
                       @Field("latitude") Double latitude,
                       @Field("longitude") Double longitude,
                       @Field("distance_travelled") String distanceTraveled,
                       @Field("wait_time") String waitTime,
                       @Field("ride_time") String rideTime,
                       Callback<String> callback);

    /**
     * Checks an otp against a session_id, in contrast to the account-level verify_otp calls above.
     */
    @FormUrlEncoded
    @POST("/verify_ride_otp")
    void verifyRideOtp(@Field("access_token") String accessToken,
                       @Field("session_id") String sessionId,
                       @Field("otp") String otp,
                       Callback<String> callback);

    @FormUrlEncoded
    @POST("/collect_cash_payment")
    void collectCashPayment(@Field("access_token") String accessToken,
                            @Field("engagement_id") String engagementId,
                            Callback<String> callback);

    /**
     * The message text is form-encoded, so any characters in it are escaped automatically.
     */
    @FormUrlEncoded
    @POST("/send_masked_message")
    void sendMaskedMessageAsync(@Field("access_token") String accessToken,
                                @Field("engagement_id") String engagementId,
                                @Field("message") String message,
                                Callback<String> callback);

    /**
     * Synchronous GET on the distance-matrix adapter from RestClient. origins, destinations and
     * key are added as URL-encoded query parameters.
     */
    @GET("/json")
    String getDistanceMatrixData(@Query("origins") String startingPoint,
                                 @Query("destinations") String endingPoint,
                                 @Query("key") String key);

    /**
     * location and radius are passed as Strings, so the caller formats them; a null one is omitted
     * from the query.
     */
    @GET("/json")
    String getAutoCompleteSearchResults(@Query("input") String query,
                                        @Query("location") String location,
                                        @Query("radius") String radius,
                                        @Query("key") String key);

    /**
     * Looks up a single placeid and returns the details body as raw text.
     */
    @GET("/json")
    String getSearchResultsFromPlaceId(@Query("placeid") String query,
                                       @Query("key") String key);


    /**
     * The sensor value is sent as a String query parameter alongside origin and destination.
     */
    @GET("/json")
    String getDirectionUrl(@Query("origin") String origin,
                           @Query("destination") String destination,
                           @Query("sensor") String sensor,
                           @Query("key") String key);

    /**
     * The only raw-body POST. The caller supplies the Content-Type header and the body on each
     * call, and the query string written into the path is sent with every request.
     */
    @POST("/search/tolling/route?access_key=YOUR_COORD_ACCESS_KEY")
    void findTollCoordApi(@Header("Content-Type") String type, @Body TypedInput body, Callback<String> stringCallback);

}
