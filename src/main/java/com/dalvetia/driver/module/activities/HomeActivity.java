/*
 * Shows the signed-in driver's name and a one-line ride status, and wires the menu buttons to
 * other screens and to logout. onCreate takes the driver from Data.userData, or else from the
 * stored USER_DATA preference, and logs out at once when neither has one. Otherwise it saves the
 * driver back to preferences. The public static fields hold the ride state that rideText reads.
 * logoutUser resets the driver and the screen mode before restarting at SplashActivity, and other
 * screens come back here through goToHomeInterface.
 */
package com.dalvetia.driver.module.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalvetia.driver.R;
import com.dalvetia.driver.api.RestClient;
import com.dalvetia.driver.base.BaseActivity;
import com.dalvetia.driver.contants.Data;
import com.dalvetia.driver.interfaces.AlertsToScheduleInterface;
import com.dalvetia.driver.interfaces.GoToHomeInterface;
import com.dalvetia.driver.models.DriverScreenMode;
import com.dalvetia.driver.models.UserData;
import com.dalvetia.driver.utils.AppStatus;
import com.dalvetia.driver.utils.Prefs;
import com.dalvetia.driver.utils.views.DialogPopup;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The signed-in driver's home: the ride the login restored and the menu of the other screens.
 * Also holds the state of the ride in progress that the parsers fill.
 */
public class HomeActivity extends BaseActivity implements GoToHomeInterface {

    /**
     * D_INITIAL means no ride; logoutUser sets it back to this value.
     */
    public static DriverScreenMode driverScreenMode = DriverScreenMode.D_INITIAL;
    public static double totalFare, discount, totalDistance;
    public static String waitTime = "0", rideTime = "0";
    public static long previousWaitTime, previousRideTime, timeTillArrived;
    public static int waitStart;

    /**
     * Set in onCreate to the newest HomeActivity so other screens can call goToHome.
     */
    public static GoToHomeInterface goToHomeInterface;
    public static AlertsToScheduleInterface alertsToScheduleInterface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        goToHomeInterface = this;
        if (Data.userData == null) {
            // Data's fields are static and start empty in a new process, so the copy saved below
            // is read back.
            Data.userData = Prefs.with(getApplicationContext()).getObject("USER_DATA", UserData.class);
        }
        if (Data.userData == null) {
            // Neither source holds a driver: logoutUser closes this screen, and the return skips
            // the name lookup that would otherwise read a null driver.
            logoutUser(this);
            return;
        }
        // Saves the driver again, so a later start can recover it through the step above.
        Prefs.with(getApplicationContext()).save("USER_DATA", Data.userData);

        TextView driverName = (TextView) findViewById(R.id.driverNameTv);
        driverName.setTypeface(Data.getFontMedium(getApplicationContext()));
        driverName.setText(Data.userData.userName);
        ((TextView) findViewById(R.id.rideStatusTv)).setText(rideText());

        open(R.id.optionsBtn, OptionsActivity.class);
        open(R.id.settingsBtn, SettingsMenuActivity.class);
        open(R.id.inviteBtn, InviteDriverActivity.class);
        open(R.id.waybillBtn, WaybillActivity.class);
        open(R.id.languageBtn, SelectLanguageActivity.class);
        open(R.id.feedbackBtn, FeedbackActivity.class);
        open(R.id.helpBtn, HelpActivity.class);
        findViewById(R.id.logoutBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();
            }
        });
    }

    /** One line on the ride in progress, from the screen mode and the assigned customer. */
    String rideText() {
        // Both checks are needed: a mode other than D_INITIAL with no assigned customer still gets
        // the no-ride text instead of reading a null name.
        if (driverScreenMode == DriverScreenMode.D_INITIAL || Data.assignedCustomerInfo == null) {
            return getString(R.string.no_ride_in_progress);
        }
        String state;
        switch (driverScreenMode) {
            case D_START_RIDE:
                // isArrived equal to 1 reads as arrived at pickup; any other value reads as still
                // on the way.
                state = getString(Data.isArrived == 1 ? R.string.ride_arrived : R.string.ride_to_pickup);
                break;
            case D_IN_RIDE:
                state = getString(R.string.ride_in_progress);
                break;
            // Every mode not handled above reads as ended.
            default:
                state = getString(R.string.ride_ended);
                break;
        }
        // For example, the in-ride text, then ": ", the customer's name, ", " and the pickup
        // address.
        return state + ": " + Data.assignedCustomerInfo.name + ", " + Data.currentPickupAddress;
    }

    /**
     * The screen class is captured once, and each tap starts a new instance of it.
     */
    private void open(int buttonId, final Class<? extends Activity> screen) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this, screen));
                overridePendingTransition(R.anim.right_in, R.anim.right_out);
            }
        });
    }

    private void logout() {
        if (!AppStatus.getInstance(getApplicationContext()).isOnline(getApplicationContext())) {
            new DialogPopup().alertPopup(this, "", getString(R.string.check_internet_message));
            return;
        }
        DialogPopup.showLoadingDialog(this, getString(R.string.loading));
        // The driver is signed out locally only after the server answers. Any answer, even one
        // with an error body, signs out; on failure the driver stays signed in.
        RestClient.getApiService().logoutAsync(Data.userData.accessToken, new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                DialogPopup.dismissLoadingDialog();
                logoutUser(HomeActivity.this);
            }

            @Override
            public void failure(RetrofitError error) {
                DialogPopup.dismissLoadingDialog();
                new DialogPopup().alertPopup(HomeActivity.this, "", "Connection lost. Please try again later.");
            }
        });
    }

    /** Forgets the signed-in driver and starts again at SplashActivity on a cleared task. */
    public static void logoutUser(Activity activity) {
        // Removes access_token from the myPref preferences and overwrites the saved USER_DATA
        // before clearing the in-memory driver.
        activity.getSharedPreferences("myPref", Context.MODE_PRIVATE).edit().remove("access_token").apply();
        Prefs.with(activity).save("USER_DATA", "");
        Data.userData = null;
        driverScreenMode = DriverScreenMode.D_INITIAL;
        Intent intent = new Intent(activity, SplashActivity.class);
        // NEW_TASK with CLEAR_TASK drops every screen in the task, so back cannot return to a
        // signed-in screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /** Brings this screen back to the top, closing the screens opened above it. */
    @Override
    public void goToHome() {
        // CLEAR_TOP closes the screens above an existing HomeActivity, and SINGLE_TOP reuses that
        // instance instead of making a new one.
        startActivity(new Intent(this, HomeActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }
}
