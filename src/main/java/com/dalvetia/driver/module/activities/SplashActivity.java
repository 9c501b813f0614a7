/*
 * Launch screen for the driver app that decides where a driver goes next. It applies the saved
 * language and ring settings and requests a device token, then, if a saved access token exists and
 * the device is online, logs in with it and routes to the home screen, a first-login password
 * change or an update prompt. Without a saved token it shows login and register buttons, and with
 * no network or a failed request it shows a tappable retry panel. State is shared through static
 * fields of Data (server URL, device token, coordinates, location fetcher) and the static
 * isNewUpdateAvailable flag, while onWindowFocusChanged reads loginDataFetched, noNetFirstTime and
 * Data.isOpenGooglePlay to decide what to do when the window regains focus. A long press on a
 * hidden view opens a code-protected dialog for switching the stored server address.
 */
package com.dalvetia.driver.module.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.dalvetia.driver.R;
import com.dalvetia.driver.api.JSONParser;
import com.dalvetia.driver.api.RestClient;
import com.dalvetia.driver.base.BaseActivity;
import com.dalvetia.driver.contants.Data;
import com.dalvetia.driver.database.Database2;
import com.dalvetia.driver.models.DriverDebugOpenMode;
import com.dalvetia.driver.utils.AppStatus;
import com.dalvetia.driver.utils.DeviceTokenGenerator;
import com.dalvetia.driver.utils.HttpRequester;
import com.dalvetia.driver.utils.IDeviceTokenReceiver;
import com.dalvetia.driver.utils.Log;
import com.dalvetia.driver.utils.Prefs;
import com.dalvetia.driver.utils.location.LocationFetcher;
import com.dalvetia.driver.utils.location.LocationUpdate;
import com.dalvetia.driver.utils.views.DialogPopup;
import com.dalvetia.driver.utils.views.ProgressWheel;

import io.fabric.sdk.android.Fabric;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import rmn.androidscreenlibrary.ASSL;

/**
 * Implements LocationUpdate so that every fix from the shared LocationFetcher is copied into
 * Data.latitude and Data.longitude, which accessTokenLogin later sends to the server.
 */
public class SplashActivity extends BaseActivity implements LocationUpdate {

    LinearLayout relative;
    TextView mCustomerAppTv;
    LinearLayout mLinearServerFail;
    RelativeLayout mLayoutNoInternet;
    TextView mTvNoInternet;
    ProgressWheel mProgressBar;

    /**
     * Becomes true only in AccessTokenDataParseAsync when parsing succeeded but an update is
     * pending, so the next window focus can still forward the driver to HomeActivity.
     */
    boolean loginDataFetched = false;
    /**
     * Armed in onCreate so that the first window focus schedules one delayed connectivity
     * re-check; cleared as soon as it is used or once the device is found online.
     */
    boolean noNetFirstTime = false;
    /**
     * Set when the delayed re-check still finds no network; tapping the retry panel clears it.
     */
    boolean noNetSecondTime = false;

    Button mButtonLogin, mButtonRegister;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Crashlytics is started before anything else so that failures in the rest of onCreate can
        // be reported.
        Fabric.with(this, new Crashlytics());

        // Reads the server choice that changeServerLinkPopup writes under "sp_server_link" in
        // "settingsPref".
        SharedPreferences settingsPrefs = getSharedPreferences("settingsPref", Context.MODE_PRIVATE);
        String serverUrl = settingsPrefs.getString("sp_server_link", "http://server.example:3005");
        Data.SERVER_URL = "http://server.example:3005";
        if (serverUrl.equalsIgnoreCase("http://server.example:3005")) {
            Data.SERVER_URL = "http://server.example:3005";
        } else if (serverUrl.equalsIgnoreCase("http://server.example:3005")) {
            Data.SERVER_URL = "http://server.example:3005";
        } else if (serverUrl.equalsIgnoreCase("http://server.example:3005")) {
            Data.SERVER_URL = "http://server.example:3005";
        }

        // Lets change localization here
        String def = "default";
        // "default" is the sentinel for keeping the system language; any other stored code becomes
        // the process default locale and is pushed into the base resources before setContentView,
        // so the layout inflated below already uses the chosen language.
        String language = Prefs.with(getApplicationContext()).getString("LANG", def);
        if (!def.equalsIgnoreCase(language)) {
            Locale myLocale = new Locale(language);
            Locale.setDefault(myLocale);
            Configuration config = new Configuration();
            config.locale = myLocale;
            getBaseContext().getResources().updateConfiguration(config,
                    getBaseContext().getResources().getDisplayMetrics());
        }

        // Lets change Ring Status here
        def = "1";
        // Normalises the ring flag: a missing value or "1" (any case) is stored as "1", and
        // anything else is stored as "0"; for example a stored "true" becomes "0".
        String ringStatus = Prefs.with(getApplicationContext()).getString(
                "IS_RING_ENABLE", def);
        if (ringStatus.equalsIgnoreCase(def)) {
            Prefs.with(getApplicationContext())
                    .save("IS_RING_ENABLE", "1");
        } else {
            Prefs.with(getApplicationContext())
                    .save("IS_RING_ENABLE", "0");
        }

        setContentView(R.layout.activity_splash_new);

        // The fetcher is a single global in Data and is built only when absent, because onPause
        // destroys it and nulls the field and onResume rebuilds it.
        if (Data.locationFetcher == null) {
            Data.locationFetcher = new LocationFetcher(this, 1000, 1);
        }

        // Starts every launch without a pending navigation left from an earlier instance.
        this.loginDataFetched = false;

        mCustomerAppTv = (TextView) findViewById(R.id.customerAppTv);

        relative = (LinearLayout) findViewById(R.id.relative);

        mProgressBar = (ProgressWheel) findViewById(R.id.progress_wheel);
        mProgressBar.spin();
        mProgressBar.setVisibility(View.GONE);

        mButtonLogin = (Button) findViewById(R.id.buttonLogin);
        mButtonLogin.setTypeface(Data.getFontMedium(getApplicationContext()));
        mButtonRegister = (Button) findViewById(R.id.buttonRegister);
        mButtonRegister.setTypeface(Data.getFontMedium(getApplicationContext()));

        mButtonLogin.setVisibility(View.VISIBLE);
        mButtonRegister.setVisibility(View.VISIBLE);

        mButtonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The splash is finished so that Back from the login screen does not return here.
                startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                finish();
                overridePendingTransition(R.anim.right_in, R.anim.right_out);
            }
        });

        mButtonRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the static RegisterScreen.facebookLogin flag so a value left by an
                // earlier flow does not carry into this registration.
                RegisterScreen.facebookLogin = false;
                startActivity(new Intent(SplashActivity.this, RegistrationEnterNameActivity.class));
                finish();
                overridePendingTransition(R.anim.right_in, R.anim.right_out);
            }
        });

        mLinearServerFail = (LinearLayout) findViewById(R.id.linearServerFail);
        mLayoutNoInternet = (RelativeLayout) findViewById(R.id.layoutNoInternet);
        mTvNoInternet = (TextView) findViewById(R.id.tvNoInternet);
        mTvNoInternet.setTypeface(Data.getFont(getApplicationContext()));

        // The panel doubles as a retry button: it clears both no-network flags and runs the online
        // check and token login again.
        mLayoutNoInternet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noNetFirstTime = false;
                noNetSecondTime = false;
                callFirstAttempt();
            }
        });

        // Long press opens the code dialog in DEBUG mode; returning false leaves the event
        // unconsumed, so normal click handling still follows.
        findViewById(R.id.changeUrlTv).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                confirmDebugPasswordPopup(SplashActivity.this, DriverDebugOpenMode.DEBUG);
                return false;
            }
        });

        noNetFirstTime = false;
        noNetSecondTime = false;

        // Arms the one-shot delayed check that onWindowFocusChanged posts on the first focus.
        noNetFirstTime = true;

        findViewById(R.id.taxiMustLogo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!loginDataFetched) {
                    noNetFirstTime = false;
                    noNetSecondTime = false;
                    
                }
            }
        });

        // The whole login chain starts here: callFirstAttempt runs only after a token arrives, so
        // the access-token request always carries Data.deviceToken.
        getDeviceToken();
    }

    public void getDeviceToken() {
        mProgressBar.setVisibility(View.GONE);
        new DeviceTokenGenerator(this).generateDeviceToken(this, new IDeviceTokenReceiver() {
            @Override
            public void deviceTokenReceived(final String regId) {

                // The token callback may arrive off the main thread, and the work below touches
                // views, so it is moved onto the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Data.deviceToken = regId;

                        Log.e("deviceToken in IDeviceTokenReceiver", Data.deviceToken + "..");

                        callFirstAttempt();
                    }
                });
            }
        });
    }

    @Override
    protected void onResume() {
        // Rebuilt here because onPause destroys the fetcher and clears the field each time the
        // screen leaves the foreground.
        if (Data.locationFetcher == null) {
            Data.locationFetcher = new LocationFetcher(this, 1000, 1);
        }
        // When Play Services is missing or outdated the result code is logged and the Google Play
        // error alert is shown; otherwise DialogPopup is asked to show its location-settings
        // alert.
        int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
        if (result != ConnectionResult.SUCCESS) {

            Log.e("Google Play Service Error ", "=" + result);
            new DialogPopup().showGooglePlayErrorAlert(this);

        } else {
            new DialogPopup().showLocationSettingsAlert(this);
        }

        super.onResume();
    }

    @Override
    protected void onPause() {
        // If the fetcher is already null, destroy() throws a NullPointerException, which this
        // catch absorbs, so pausing twice does no harm.
        try {
            Data.locationFetcher.destroy();
            Data.locationFetcher = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onPause();
    }


    /**
     * Posts to the UI thread so it can be called from the token callback as well as from click
     * handlers; online leads straight to accessTokenLogin, offline shows the failure panel with
     * the no-internet text and a hidden progress wheel.
     */
    public void callFirstAttempt() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (AppStatus.getInstance(getApplicationContext()).isOnline(getApplicationContext())) {

                    // Once online, the pending first-focus re-check is no longer needed.
                    noNetFirstTime = false;

                    mLinearServerFail.setVisibility(View.GONE);
                    mCustomerAppTv.setVisibility(View.VISIBLE);

                    accessTokenLogin(SplashActivity.this);

                } else {

                    mLinearServerFail.setVisibility(View.VISIBLE);
                    mCustomerAppTv.setVisibility(View.GONE);

                    mTvNoInternet.setText(getString(R.string.no_internet_connection));
                    mProgressBar.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Logs in with the access token saved under "access_token" in "myPref". An empty token shows
     * the login and register buttons; otherwise the buttons are hidden while the request runs, and
     * the reply either routes onward or restores the buttons and failure panel. Network and parse
     * failures both end in the "unable to reach server" panel.
     */
    public void accessTokenLogin(final Activity activity) {
        String accessToken = getSharedPreferences("myPref", MODE_PRIVATE).
                getString("access_token", "");
        if (!"".equalsIgnoreCase(accessToken)) {

            mButtonLogin.setVisibility(View.GONE);
            mButtonRegister.setVisibility(View.GONE);

            if (AppStatus.getInstance(getApplicationContext()).
                    isOnline(getApplicationContext())) {

                mProgressBar.setVisibility(View.VISIBLE);
                // Takes the newest fix from the fetcher when one exists, otherwise keeps whatever
                // onLocationChanged last stored.
                if (Data.locationFetcher != null) {
                    Data.latitude = Data.locationFetcher.getLatitude();
                    Data.longitude = Data.locationFetcher.getLongitude();
                }

                // Coordinates default to 0, 0 and are sent as real values only when the database's
                // driver-service-run value is anything other than "no" (compared ignoring case).
                Double latitude = 0d;
                Double longitude = 0d;


                String driver = Database2.getInstance(activity).getDriverServiceRun();
                if (!"no".equalsIgnoreCase(driver)) {
                    latitude = Data.latitude;
                    longitude = Data.longitude;
                }
                // The shared database instance is closed right after the single read it is needed
                // for.
                Database2.getInstance(activity).close();


                // Retrofit delivers success and failure on the main thread, which is why both
                // callbacks change views directly.
                RestClient.getApiService().accessTokenLogin(accessToken, Data.deviceToken,
                        latitude, longitude, versionName, "0",
                        Data.uniqueDeviceId, Data.country, Data.deviceName, Data.osVersion,
                        new Callback<String>() {
                            @Override
                            public void success(final String responseString, final Response response) {
                                try {
                                    Log.e("Server response of access_token", "response = " + responseString);
                                    JSONObject jObj = new JSONObject(responseString);
                                    // org.json's isNull is true for a missing key or a JSON null,
                                    // so a reply without an "error" field is treated as a
                                    // successful login.
                                    if (!jObj.isNull("error")) {
                                        int flag = jObj.getInt("flag");
                                        String errorMessage = jObj.getString("error");

                                        // An invalid-token reply logs the driver out, flag 105
                                        // shows the update alert with the server text, and any
                                        // other error shows a plain alert; in every case the
                                        // buttons are shown again so the driver can sign in
                                        // manually.
                                        if ("invalid access token".equalsIgnoreCase(errorMessage.toLowerCase())) {
                                            HomeActivity.logoutUser(activity);
                                        } else if (flag == 105) {
                                            new DialogPopup().alertUpdatePopup(activity, "", errorMessage);
                                        } else {
                                            new DialogPopup().alertPopup(activity, "", errorMessage);
                                        }

                                        DialogPopup.dismissLoadingDialog();
                                        // The driver can sign in again from here.
                                        mProgressBar.setVisibility(View.GONE);
                                        mButtonLogin.setVisibility(View.VISIBLE);
                                        mButtonRegister.setVisibility(View.VISIBLE);
                                    } else {
                                        // JSONParser stores the login data, including
                                        // Data.userData, which the first-login check below reads.
                                        new JSONParser().parseLoginDataNew(activity, responseString);
                                        JSONObject jobjectAccessToken = new JSONObject(responseString);
                                        JSONObject loginScreen = jobjectAccessToken
                                                .getJSONObject("login");
                                        try {
                                            // "popup" is an integer when there is no update to show
                                            Object popupValue = loginScreen.get("popup");
                                            // An integer "popup" means no update prompt: a first
                                            // login (is_first_login == 1) opens ChangePassword for
                                            // result 786 without finishing the splash, and any
                                            // other value goes straight to HomeActivity.
                                            if (popupValue instanceof Integer) {
                                                System.out.println(popupValue);
                                                if (Data.userData.is_first_login == 1) {
                                                    Intent changePasswordIntent = new Intent(SplashActivity.this,
                                                            ChangePassword.class);
                                                    changePasswordIntent.putExtra("isFirstTimeLogin", true);
                                                    startActivityForResult(changePasswordIntent, 786);
                                                    overridePendingTransition(R.anim.right_in, R.anim.right_out);
                                                } else {
                                                    startActivity(new Intent(SplashActivity.this,
                                                            HomeActivity.class));
                                                    finish();
                                                    overridePendingTransition(R.anim.right_in, R.anim.right_out);

                                                }
                                            } else {
                                                // Otherwise "popup" must be an object; its title
                                                // becomes the message of alertUpdatePopup1, whose
                                                // skip button continues the same routing as above.
                                                JSONObject popUp = loginScreen
                                                        .getJSONObject("popup");

                                                if (popUp != null) {


                                                    String title = popUp.getString("title");
                                                    // getInt throws when "cur_version" or "is_force" is
                                                    // missing or not numeric, and the catch below then
                                                    // skips the dialog, leaving the splash on screen.
                                                    popUp.getInt("cur_version");
                                                    popUp.getInt("is_force");


                                                    alertUpdatePopup1(activity, "", title);
                                                }
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    mProgressBar.setVisibility(View.GONE);
                                    mLinearServerFail.setVisibility(View.VISIBLE);
                                    mCustomerAppTv.setVisibility(View.GONE);
                                    mTvNoInternet.setText(getString(R.string.unable_to_reach_server));
                                }
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                // Network errors, timeouts and HTTP error statuses all come here
                                // and show the same "unable to reach server" panel; tapping it
                                // retries.
                                Log.e("request fail", error.toString());
                                mProgressBar.setVisibility(View.GONE);
                                mLinearServerFail.setVisibility(View.VISIBLE);
                                mCustomerAppTv.setVisibility(View.GONE);

                                mTvNoInternet.setText(getString(R.string.unable_to_reach_server));
                            }
                        });
            } else {

                mLinearServerFail.setVisibility(View.VISIBLE);
                mCustomerAppTv.setVisibility(View.GONE);

                mTvNoInternet.setText(getString(R.string.no_internet_connection));
                mProgressBar.setVisibility(View.GONE);
            }
        } else {
            // No saved token: the driver must log in or register, so the failure panel and spinner
            // are hidden and both buttons are shown.
            mLinearServerFail.setVisibility(View.GONE);
            mCustomerAppTv.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);

            mButtonLogin.setVisibility(View.VISIBLE);
            mButtonRegister.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Only one branch runs per focus gain, checked in order: returning from the Play Store just
     * clears its flag, a pending login goes to HomeActivity, and the first focus schedules a
     * network re-check.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus && Data.isOpenGooglePlay) {

            // Set by appUpdatePopup before it opens the store, so coming back from the store does
            // not trigger navigation or a re-check.
            Data.isOpenGooglePlay = false;

        } else if (hasFocus && this.loginDataFetched) {

            this.loginDataFetched = false;
            startActivity(new Intent(SplashActivity.this, HomeActivity.class));
            finish();
            overridePendingTransition(R.anim.right_in, R.anim.right_out);

        } else if (hasFocus && this.noNetFirstTime) {

            this.noNetFirstTime = false;
            // Clearing the flag first makes this a one-shot check: 4000 ms after the first focus
            // the runnable re-tests connectivity.
            checkNetHandler.postDelayed(checkNetRunnable, 4000);

        }
    }


    /**
     * Created during construction on the main thread, so it posts to the main looper; onDestroy
     * removes any pending check.
     */
    Handler checkNetHandler = new Handler();

    /**
     * Same outcome as callFirstAttempt, except that when still offline it also records
     * noNetSecondTime.
     */
    Runnable checkNetRunnable = new Runnable() {

        @Override
        public void run() {

            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (AppStatus.getInstance(
                            getApplicationContext()).isOnline(getApplicationContext())) {

                        noNetSecondTime = false;

                        mLinearServerFail.setVisibility(View.GONE);
                        mCustomerAppTv.setVisibility(View.VISIBLE);

                        accessTokenLogin(SplashActivity.this);

                    } else {
                        mLinearServerFail.setVisibility(View.VISIBLE);
                        mCustomerAppTv.setVisibility(View.GONE);

                        mTvNoInternet.setText(getString(R.string.no_internet_connection));

                        mProgressBar.setVisibility(View.GONE);
                        noNetSecondTime = true;
                    }

                }
            });

        }
    };

    /**
     * Parses the access-token reply off the main thread through
     * JSONParser.parseAccessTokenLoginData and then routes on the main thread. A parse exception
     * is turned into the HttpRequester.SERVER_TIMEOUT marker so that onPostExecute can show the
     * server-failure panel instead of crashing.
     */
    class AccessTokenDataParseAsync extends AsyncTask<String, Integer, String> {
        Activity activity;
        String response, accessToken;

        public AccessTokenDataParseAsync(Activity activity, String response, String accessToken) {
            this.activity = activity;
            this.response = response;
            this.accessToken = accessToken;
        }

        @Override
        protected String doInBackground(String... urls) {
            try {
                JSONParser jsonParser = new JSONParser();
                return jsonParser.parseAccessTokenLoginData(activity, response, accessToken);
            } catch (Exception e) {
                e.printStackTrace();
                return HttpRequester.SERVER_TIMEOUT;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Matches with contains, so any result that embeds the marker text counts as a
            // failure.
            if (result.contains(HttpRequester.SERVER_TIMEOUT)) {
                loginDataFetched = false;

                mLinearServerFail.setVisibility(View.VISIBLE);
                mCustomerAppTv.setVisibility(View.GONE);

                mTvNoInternet.setText(getString(R.string.unable_to_reach_server));
            } else {
                noNetFirstTime = false;
                noNetSecondTime = false;

                loginDataFetched = true;

                // With no pending update the driver goes straight to HomeActivity and both flags
                // are reset; with an update pending loginDataFetched stays true, so the next focus
                // gain navigates instead.
                if (!isNewUpdateAvailable) {
                    startActivity(new Intent(SplashActivity.this, HomeActivity.class));
                    finish();
                    overridePendingTransition(R.anim.right_in, R.anim.right_out);

                    loginDataFetched = false;
                    isNewUpdateAvailable = false;
                }
            }

            mProgressBar.setVisibility(View.GONE);


        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes a delayed re-check that may still be queued, so it cannot call accessTokenLogin
        // on a destroyed activity.
        checkNetHandler.removeCallbacks(checkNetRunnable);

        ASSL.closeActivity(relative);

        // Only a hint to the runtime; collection may or may not happen.
        System.gc();
    }





    /**
     * Shows a non-cancelable dialog asking for a code. An empty or trimmed-empty entry is rejected
     * with a field error. In DEBUG mode the matching code opens the server-switch dialog, and in
     * REGISTER mode a different code reveals the register button; a wrong code keeps the dialog
     * open. Any setup exception is printed and no dialog appears.
     */
    public void confirmDebugPasswordPopup(final Activity activity, final DriverDebugOpenMode flag) {
        try {
            final Dialog dialog = new Dialog(activity, R.style.DialogTheme);
            dialog.getWindow().getAttributes().windowAnimations = R.style.Animations_LoadingDialogFade;
            dialog.setContentView(R.layout.dialog_edittext_confirm);

            FrameLayout linearLayoutMain = (FrameLayout) dialog.findViewById(R.id.rv);
            // Scales the dialog layout with ASSL against 1134 by 720, the same values every dialog
            // in this screen passes.
            new ASSL(activity, linearLayoutMain, 1134, 720, true);

            dialog.getWindow().getAttributes().dimAmount = Data.DIALOG_DIM_AMOUNT;
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            TextView textHead = (TextView) dialog.findViewById(R.id.textHead);
            textHead.setTypeface(Data.getFont(activity));
            TextView textMessage = (TextView) dialog.findViewById(R.id.textMessage);
            textMessage.setTypeface(Data.getFont(activity));

            final EditText etCode = (EditText) dialog.findViewById(R.id.etCode);
            etCode.setTypeface(Data.getFont(activity));

            if (DriverDebugOpenMode.DEBUG == flag) {
                textHead.setText("Confirm Debug Password");
            } else if (DriverDebugOpenMode.REGISTER == flag) {
                textHead.setText("Confirm Register Password");
            }

            textMessage.setText("Please enter password to continue.");
            // The prompt text is set but then hidden, so only the heading and input field show.
            textMessage.setVisibility(View.GONE);

            final Button btnConfirm = (Button) dialog.findViewById(R.id.btnConfirm);
            btnConfirm.setTypeface(Data.getFont(activity));

            Button crossbtn = (Button)dialog.findViewById(R.id.crossbtn);
            crossbtn.setTypeface(Data.getFont(activity));

            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String code = etCode.getText().toString().trim();

                    // The code is trimmed first, so input made only of spaces counts as empty.
                    if ("".equalsIgnoreCase(code)) {
                        etCode.requestFocus();
                        etCode.setError("Code can't be empty.");
                    } else {

                        if (DriverDebugOpenMode.DEBUG == flag) {
                            if ("3131".equalsIgnoreCase(code)) {
                                dialog.dismiss();
                                changeServerLinkPopup(activity);
                            } else {
                                etCode.requestFocus();
                                etCode.setError("Code not matched.");
                            }
                        } else if (DriverDebugOpenMode.REGISTER == flag) {
                            if ("1485".equalsIgnoreCase(code)) {
                                dialog.dismiss();
                                mButtonRegister.setVisibility(View.VISIBLE);
                            } else {
                                etCode.requestFocus();
                                etCode.setError("Code not matched.");
                            }
                        }

                    }
                }
            });

            etCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Masking with IME_MASK_ACTION strips option bits from actionId so that a Done
                    // key still matches and submits through the confirm button.
                    switch (actionId & EditorInfo.IME_MASK_ACTION) {
                        case EditorInfo.IME_ACTION_DONE:
                            btnConfirm.performClick();
                            break;

                        default:
                            break;
                    }
                    // Returns true for every action, so the keyboard action is always consumed
                    // even when nothing is done.
                    return true;
                }
            });
            
            crossbtn.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            

            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Lets the driver pick one of three server addresses. Each button saves its address under
     * "sp_server_link" and updates Data.SERVER_URL at once; onCreate reads the saved value again
     * on the next launch. The message names the current server by comparing the stored address,
     * and a tap on the outer layout or the cross closes the dialog without a change.
     */
    void changeServerLinkPopup(final Activity activity) {
        try {
            // custom dialog
            final Dialog dialog = new Dialog(activity, R.style.DialogTheme);
            dialog.getWindow().getAttributes().windowAnimations = R.style.Animations_LoadingDialogFade;

            dialog.setContentView(R.layout.dialog_custom_three_btn);

            FrameLayout rv = (FrameLayout) dialog.findViewById(R.id.rv);
            new ASSL(activity, rv, 1134, 720, true);

            dialog.getWindow().getAttributes().dimAmount = Data.DIALOG_DIM_AMOUNT;
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            // The outer frame works as the dimmed backdrop, so tapping it closes the dialog.
            rv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            RelativeLayout innerRl = (RelativeLayout) dialog.findViewById(R.id.innerRl);

            // consumes clicks so that tapping inside the dialog does not dismiss it
            innerRl.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });

            TextView textHead = (TextView) dialog.findViewById(R.id.textHead);
            textHead.setTypeface(Data.getFont(activity), Typeface.BOLD);
            TextView textMessage = (TextView) dialog.findViewById(R.id.textMessage);
            textMessage.setTypeface(Data.getFont(activity));

            SharedPreferences settingsPrefs = activity.getSharedPreferences(
                    "settingsPref", Context.MODE_PRIVATE);
            String serverUrlPath = settingsPrefs.getString(
                    "sp_server_link", "http://server.example:3005");
            if (serverUrlPath.equalsIgnoreCase("http://server.example:3005")) {
                textMessage.setText("Current server is SALES.\nChange to:");
            } else if (serverUrlPath.equalsIgnoreCase("http://server.example:3005")) {
                textMessage.setText("Current server is LIVE.\nChange to:");
            } else if (serverUrlPath.equalsIgnoreCase("http://server.example:3005")) {
                textMessage.setText("Current server is DEV.\nChange to:");
            }

            // The dialog's generic button ids are reused: btnOk becomes LIVE, btnNeutral DEV and
            // btnCancel SALES.
            Button btnLive = (Button) dialog.findViewById(R.id.btnOk);
            btnLive.setTypeface(Data.getFont(activity));
            btnLive.setText("LIVE");

            Button btnDev = (Button) dialog.findViewById(R.id.btnNeutral);
            btnDev.setTypeface(Data.getFont(activity));
            btnDev.setText("DEV");

            Button btnSales = (Button) dialog.findViewById(R.id.btnCancel);
            btnSales.setTypeface(Data.getFont(activity));
            btnSales.setText("SALES");

            Button crossbtn = (Button) dialog.findViewById(R.id.crossbtn);
            crossbtn.setTypeface(Data.getFont(activity));
            crossbtn.setVisibility(View.VISIBLE);

            btnLive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        SharedPreferences.Editor editor = activity.getSharedPreferences(
                                "settingsPref", Context.MODE_PRIVATE)
                                .edit();
                        editor.putString("sp_server_link", "http://server.example:3005");
                        // apply() writes the preference asynchronously, while Data.SERVER_URL
                        // changes immediately for the running process.
                        editor.apply();
                        Data.SERVER_URL = "http://server.example:3005";
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    dialog.dismiss();
                }
            });

            btnDev.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        SharedPreferences.Editor editor = activity.getSharedPreferences(
                                "settingsPref", Context.MODE_PRIVATE)
                                .edit();
                        editor.putString("sp_server_link", "http://server.example:3005");
                        editor.apply();
                        Data.SERVER_URL = "http://server.example:3005";
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    dialog.dismiss();
                }
            });

            btnSales.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        SharedPreferences.Editor editor = activity.getSharedPreferences(
                                "settingsPref", Context.MODE_PRIVATE)
                                .edit();
                        editor.putString("sp_server_link", "http://server.example:3005");
                        editor.apply();
                        Data.SERVER_URL = "http://server.example:3005";
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    dialog.dismiss();
                }
            });

            crossbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });

            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLocationChanged(Location location, int priority) {
        // Stores the newest fix in the shared fields that accessTokenLogin reads when a fresh
        // fetcher value is not available.
        Data.latitude = location.getLatitude();
        Data.longitude = location.getLongitude();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 786: result of the first-login change password screen
        if (requestCode == 786 && resultCode == RESULT_OK) {
            // 786 is the request code used for ChangePassword; a successful change sends the
            // driver back to LoginActivity, while any other result leaves the splash as it is.
            startActivity(new Intent(SplashActivity.this, LoginActivity.class));
            finish();
        }
    }

    /**
     * Shared across screens: checkIfUpdate sets it when the server version is newer, and
     * AccessTokenDataParseAsync reads it to hold back navigation while the prompt is up.
     */
    public static Boolean isNewUpdateAvailable = false;

    /**
     * Returns true only when the reply's "popup" object names a newer version and marks the update
     * as forced. Example: Data.appVersion 40 with cur_version 42 and is_force 1 shows the prompt
     * and returns true; is_force 0 shows it and returns false; cur_version 40 shows nothing and
     * returns false.
     */
    public static boolean checkIfUpdate(JSONObject jObj, Activity activity) throws Exception {
        int isForce = 0;

        if (!jObj.isNull("popup")) {

            try {
                Log.i("jupdatePopupInfo", "==" + jObj);
                JSONObject jupdatePopup = jObj.getJSONObject("popup");
                String title = jupdatePopup.getString("title");
                String text = jupdatePopup.getString("text");
                int cur_version = jupdatePopup.getInt("cur_version");
                isForce = jupdatePopup.getInt("is_force");

                // Only a strictly higher server version counts; an equal one is treated as
                // current.
                if (Data.appVersion < cur_version) {
                    isNewUpdateAvailable = true;
                    DialogPopup.dismissLoadingDialog();
                    appUpdatePopup(title, text, isForce, activity);
                    return isForce == 1;
                }
            } catch (Exception e) {
                // A "popup" object missing any of the four keys, or with non-numeric versions, is
                // treated as no update.
                return false;
            }
        }

        return false;
    }

    /**
     * Static so other screens can show the update prompt for any activity. A forced update hides
     * the cancel button, leaving the store as the only way out, and the OK button closes the
     * calling activity after opening the store.
     */
    public static void appUpdatePopup(String title, String desc, final int isForce, final Activity activity) {
        try {

            final Dialog mDialog = new Dialog(activity, R.style.DialogTheme);
            mDialog.getWindow().getAttributes().windowAnimations = R.style.Animations_LoadingDialogFade;
            mDialog.setContentView(R.layout.dialog_custom_message);

            FrameLayout linearLayoutMain = (FrameLayout) mDialog.findViewById(R.id.rv);
            new ASSL(activity, linearLayoutMain, 1134, 720, false);

            mDialog.getWindow().getAttributes().dimAmount = Data.DIALOG_DIM_AMOUNT;
            mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);

            TextView tvTitle = (TextView) mDialog.findViewById(R.id.textHead);
            tvTitle.setTypeface(Data.getFontMedium(activity));
            TextView tvDesc = (TextView) mDialog.findViewById(R.id.textMessage);
            tvDesc.setTypeface(Data.getFont(activity));

            tvDesc.setMovementMethod(new ScrollingMovementMethod());
            // The description scrolls once it is taller than 800 multiplied by ASSL.Yscale().
            tvDesc.setMaxHeight((int) (800f * ASSL.Yscale()));
            tvTitle.setText(activity.getResources().getString(R.string.update));

            tvDesc.setText(desc);

            TextView btnOk = (TextView) mDialog.findViewById(R.id.btnOk);
            btnOk.setTypeface(Data.getFontMedium(activity));

            Button btnCancel = (Button) mDialog.findViewById(R.id.btnCancel);
            btnCancel.setTypeface(Data.getFontMedium(activity));

            // is_force == 1 hides the cancel button; every other value keeps it visible.
            if (isForce == 1) {
                btnCancel.setVisibility(View.GONE);
            } else {
                btnCancel.setVisibility(View.VISIBLE);
            }

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i("btnCancel", "Clicked");
                    mDialog.dismiss();
                }
            });

            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Raised before leaving the app so that onWindowFocusChanged ignores the focus
                    // gain when the driver comes back.
                    Data.isOpenGooglePlay = true;
                    mDialog.dismiss();
                    String applicationPackageName = Data.packageName;
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=" + applicationPackageName));
                    // Tries the Play Store app first and falls back to the web store page when no
                    // app can handle the market URI.
                    try {
                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + applicationPackageName)));
                    }
                    activity.finish();
                    activity.overridePendingTransition(R.anim.right_in, R.anim.right_out);
                }
            });

            mDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Kept as a field so a second call can dismiss the dialog already on screen before building a
     * new one.
     */
    public Dialog updateDialog;

    public void alertUpdatePopup1(final Activity activity, String title, String desc) {
        try {
            // A failure while dismissing the old dialog is ignored so that the new one is still
            // shown.
            if (updateDialog != null && updateDialog.isShowing()) {
                updateDialog.dismiss();
            }
        } catch (Exception e) {
        }
        try {

            if ("".equalsIgnoreCase(title)) {
                title = activity.getResources().getString(R.string.alert);
            }

            updateDialog = new Dialog(activity, R.style.DialogTheme);
            updateDialog.getWindow().getAttributes().windowAnimations = R.style.Animations_LoadingDialogFade;
            updateDialog.setContentView(R.layout.dialog_custom_updateapp1);

            FrameLayout linearLayoutMain = (FrameLayout) updateDialog.findViewById(R.id.rv);
            new ASSL(activity, linearLayoutMain, 1134, 720, false);

            updateDialog.getWindow().getAttributes().dimAmount = Data.DIALOG_DIM_AMOUNT;
            updateDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            updateDialog.setCancelable(false);
            updateDialog.setCanceledOnTouchOutside(false);

            TextView tvTitle = (TextView) updateDialog.findViewById(R.id.textHead);
            tvTitle.setTypeface(Data.getFontMedium(activity));
            TextView tvDesc = (TextView) updateDialog.findViewById(R.id.textMessage);
            tvDesc.setTypeface(Data.getFont(activity));

            ImageView textImg = (ImageView) updateDialog.findViewById(R.id.textImg);

            tvDesc.setMovementMethod(new ScrollingMovementMethod());
            tvDesc.setMaxHeight((int) (800f * ASSL.Yscale()));

            tvTitle.setText(title);
            tvDesc.setText(desc);

            // The title and image are hidden, so only the message text and the two buttons show.
            tvTitle.setVisibility(View.GONE);
            textImg.setVisibility(View.GONE);

            TextView btnOk = (TextView) updateDialog.findViewById(R.id.btnUpdateApp);
            btnOk.setTypeface(Data.getFontMedium(activity));

            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the store for this app's own package without finishing the splash, so
                    // the driver returns to it afterwards.
                    launchPlayStore(activity, activity.getPackageName());

                    updateDialog.dismiss();

                }
            });

            final TextView btnSkip = (TextView) updateDialog.findViewById(R.id.btnUpdateSkip);
            btnSkip.setTypeface(Data.getFontMedium(activity));

            btnSkip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Skipping continues the routing an integer "popup" would have taken: first
                    // login opens ChangePassword for result 786, otherwise HomeActivity replaces
                    // the splash.
                    if (Data.userData.is_first_login == 1) {
                        Intent changePasswordIntent = new Intent(SplashActivity.this,
                                ChangePassword.class);
                        changePasswordIntent.putExtra("isFirstTimeLogin", true);
                        startActivityForResult(changePasswordIntent, 786);
                        overridePendingTransition(R.anim.right_in, R.anim.right_out);
                    } else {
                        startActivity(new Intent(SplashActivity.this,
                                HomeActivity.class));
                        finish();
                        overridePendingTransition(R.anim.right_in, R.anim.right_out);

                    }
                    updateDialog.dismiss();

                }
            });

            updateDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the store listing for the given package, falling back to the web page on
     * ActivityNotFoundException.
     */
    public void launchPlayStore(Context context, String appPackageName) {
        try {
            Intent intent = new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id="
                            + appPackageName));
            // FLAG_ACTIVITY_NEW_TASK lets this start an activity even when the context passed in
            // is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            // The fallback intent lacks FLAG_ACTIVITY_NEW_TASK, so it relies on the context being
            // an Activity, as it is in alertUpdatePopup1.
            context.startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id="
                            + appPackageName)));
        }
    }

}
