/*
 * Shows the driver's settings screen and keeps three choices in local preferences: ring
 * notifications, the navigation app, and a switch for taking requests only from female riders,
 * which is shown only when the user's gender value is 2. The ring and navigation choices are saved
 * as soon as they change. The female-only choice is sent to the server through
 * requestFromFemaleUsers and written to IS_FEMALE_ENABLE only after a reply without an error.
 * onCreate sets each switch from its stored flag before attaching listeners, so those first
 * setChecked calls save nothing and send nothing. The field isFemaleEnabled carries the requested
 * value from the switch listener to the server callbacks, which move the switch back to the stored
 * value when the change is not saved.
 */
package com.dalvetia.driver.module.activities;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dalvetia.driver.R;
import com.dalvetia.driver.api.RestClient;
import com.dalvetia.driver.base.BaseActivity;
import com.dalvetia.driver.contants.Data;
import com.dalvetia.driver.database.Database2;
import com.dalvetia.driver.models.ApiResponseFlags;
import com.dalvetia.driver.utils.AppStatus;
import com.dalvetia.driver.utils.Log;
import com.dalvetia.driver.utils.Prefs;
import com.dalvetia.driver.utils.views.DialogPopup;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class SettingsMenuActivity extends BaseActivity {
    private SwitchCompat mNotificationSwitch, fdriverSwitch;
    private RelativeLayout mBackBtn, mRelativeNavigation, relativefdriver;
    private TextView mTextNavigation, mTextNotification, textfdriver;
    /**
     * Labels for the navigation dialog; an entry's index is the int stored under NAVIGATION_APP,
     * so 0 picks the first label and 1 the second.
     */
    String navigationApps[] = new String[2];
    private ImageView imageViewHome;
    /**
     * Value the pending female-only request asks for, set by the switch listener just before
     * requestFromFemaleUsers and read by its callbacks to choose the switch state.
     */
    private boolean isFemaleEnabled;
    private View fdriverDivider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        mRelativeNavigation = (RelativeLayout) findViewById(R.id.relativeNavigation);
        fdriverDivider = findViewById(R.id.lastView123);
        relativefdriver = (RelativeLayout) findViewById(R.id.relativefdriver);
        mNotificationSwitch = (SwitchCompat) findViewById(R.id.notificationSwitch);
        fdriverSwitch = (SwitchCompat) findViewById(R.id.fdriverSwitch);
        mBackBtn = (RelativeLayout) findViewById(R.id.backBtn);
        // Goes through onBackPressed so this button gets the same left slide animation as the
        // system back key.
        mBackBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        mTextNavigation = (TextView) findViewById(R.id.textNavigation);
        mTextNavigation.setTypeface(Data.getFontMedium(getApplicationContext()));
        mTextNotification = (TextView) findViewById(R.id.textNotification);
        textfdriver = (TextView) findViewById(R.id.textfdriver);
        mTextNotification.setTypeface(Data.getFontMedium(getApplicationContext()));
        textfdriver.setTypeface(Data.getFontMedium(getApplicationContext()));
        imageViewHome = (ImageView) findViewById(R.id.imageViewHome);
        imageViewHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The jump home happens only when HomeActivity has set goToHomeInterface;
                // otherwise tapping the icon does nothing.
                if (HomeActivity.goToHomeInterface != null) {
                    finish();
                    overridePendingTransition(R.anim.left_in, R.anim.left_out);
                    HomeActivity.goToHomeInterface.goToHome();
                }
            }
        });

        try {
            // Gender value 2 shows the female-only row and its divider; any other value, or no
            // user data, hides both.
            if (Data.userData !=null && Data.userData.gender == 2 ) {
                relativefdriver.setVisibility(View.VISIBLE);
                fdriverDivider.setVisibility(View.VISIBLE);
            }else {
                relativefdriver.setVisibility(View.GONE);
                fdriverDivider.setVisibility(View.GONE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // The switch starts checked if the stored flag is "1". Until a flag is saved, the user
        // data's only_request_female stands for it, and "1" when there is no user data.
        final String femaleDefault = Data.userData != null ? "" + Data.userData.only_request_female : "1";
        if (Prefs.with(getApplicationContext()).getString("IS_FEMALE_ENABLE", femaleDefault).equalsIgnoreCase("1")){
            fdriverSwitch.setChecked(true);
        }else {
            fdriverSwitch.setChecked(false);
        }

        navigationApps[0] = "Google Maps";
        navigationApps[1] = "Waze Maps";

        // The ring flag defaults to "1", so the switch starts on until the user turns it off.
        if (Prefs.with(getApplicationContext()).getString("IS_RING_ENABLE", "1").equalsIgnoreCase("1")){
            mNotificationSwitch.setChecked(true);
        }else {
            mNotificationSwitch.setChecked(false);
        }
        // Attached after the initial setChecked calls above, so setting up the screen never
        // triggers a save.
        mNotificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The stored flag is flipped rather than copied from isChecked: a stored "1"
                // becomes "0" and the switch is set off. The user's toggle has already put the
                // switch in that state, so setChecked changes nothing and the listener does not
                // run again.
                if (Prefs.with(getApplicationContext()).getString("IS_RING_ENABLE", "1").equalsIgnoreCase("1")){
                    Prefs.with(getApplicationContext()).save("IS_RING_ENABLE", "0");
                    mNotificationSwitch.setChecked(false);
                }else {
                    Prefs.with(getApplicationContext()).save("IS_RING_ENABLE", "1");
                    mNotificationSwitch.setChecked(true);
                }
            }
        });
        fdriverSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The stored flag, not the switch state, picks the request: a stored "1" asks the
                // server for 0, anything else for 1. isFemaleEnabled keeps that target for the
                // success callback. A switch moved back to the stored flag sends nothing.
                boolean storedOn = Prefs.with(getApplicationContext()).getString("IS_FEMALE_ENABLE", femaleDefault).equalsIgnoreCase("1");
                // This guard also absorbs the reverting setChecked calls in
                // requestFromFemaleUsers. For example: stored "0", the user turns the switch on,
                // and the request for 1 fails. The switch is then set off, and this listener sees
                // isChecked false equal to storedOn false, so it returns without sending a second
                // request.
                if (isChecked == storedOn) {
                    return;
                }
                if (storedOn){
                    isFemaleEnabled = false;
                    requestFromFemaleUsers(SettingsMenuActivity.this, 0);
                }else {
                    isFemaleEnabled = true;
                    requestFromFemaleUsers(SettingsMenuActivity.this, 1);
                }
            }
        });

        mRelativeNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Default index 0 preselects the first label when nothing has been chosen yet.
                int selectedApp = Prefs.with(getApplicationContext()).getInt("NAVIGATION_APP", 0);
                new MaterialDialog.Builder(SettingsMenuActivity.this)
                        .typeface("helvetica_neue_medium.ttf", "helvetica_neue_regular.ttf")
                        .title("Choose navigation app")
                        .items(navigationApps)
                        .itemsCallbackSingleChoice(selectedApp, new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                // Only indices 0 and 1 are saved, matching the two labels, so
                                // NAVIGATION_APP stays in that range.
                                if (which == 0){
                                    Prefs.with(getApplicationContext()).save("NAVIGATION_APP",  0);
                                }else if (which == 1){
                                    Prefs.with(getApplicationContext()).save("NAVIGATION_APP",  1);
                                }
                                return true;
                            }
                        })
                        .positiveText("CHOOSE")
                        .show();
            }
        });
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the left slide animation as the screen closes, the same pair the home icon uses.
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    /**
     * Api For Update Female Flag
     *
     * @param activity
     * @param femaleFlag
     */
    public void requestFromFemaleUsers(final Activity activity, final int femaleFlag) {
        // The token is read from the "myPref" file directly, not through Prefs; a missing token
        // reads as empty and is handled below.
        SharedPreferences settings = getSharedPreferences("myPref", MODE_PRIVATE);
        String accessToken = settings.getString("access_token", "");
        // Without a stored access token, or when offline, no request is sent, the preference is
        // not changed and the switch goes back to it.
        if ("".equalsIgnoreCase(accessToken)) {
            // isFemaleEnabled holds the requested value, so its negation is the stored value the
            // switch returns to.
            fdriverSwitch.setChecked(!isFemaleEnabled);
        } else if (AppStatus.getInstance(getApplicationContext()).isOnline(getApplicationContext())) {
            Database2.getInstance(activity).close();
            Log.i("female_flag", String.valueOf(femaleFlag));
            // The flag reaches the server as the string "0" or "1".
            RestClient.getApiService().forFemaleRideRequest(accessToken, String.valueOf(femaleFlag), new retrofit.Callback<String>() {
                @Override
                public void success(final String s, final Response response) {
                    Log.e("Server response of access_token", "response = " + s);
                    try {
                        JSONObject jObj = new JSONObject(s);
                        // isNull is true both when "error" is missing and when it is JSON null, so
                        // either case counts as success.
                        if (!jObj.isNull("error")) {
                            // A missing or non-integer "flag" throws JSONException, which lands in
                            // the catch below and also moves the switch back.
                            int flag = jObj.getInt("flag");
                            String errorMessage = jObj.getString("error");
                            // An invalid-token flag logs the user out instead of showing the
                            // server's message.
                            if (ApiResponseFlags.INVALID_ACCESS_TOKEN.getOrdinal() == flag) {
                                HomeActivity.logoutUser(activity);
                            } else {
                                new DialogPopup().alertPopupWithListener(activity, "", errorMessage,
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                            }
                                        });
                            }
                            DialogPopup.dismissLoadingDialog();
                            // The preference is unchanged, so the switch listener sees the switch
                            // equal to it and returns without sending another request.
                            fdriverSwitch.setChecked(!isFemaleEnabled);
                        } else {
                            // The preference is written only when the response has no "error"
                            // field. Error responses, unparseable replies and network failures
                            // leave IS_FEMALE_ENABLE unchanged and move the switch back to it.
                            fdriverSwitch.setChecked(isFemaleEnabled);
                            if (isFemaleEnabled) {
                                Prefs.with(getApplicationContext()).save("IS_FEMALE_ENABLE", "1");
                            } else {
                                Prefs.with(getApplicationContext()).save("IS_FEMALE_ENABLE", "0");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        DialogPopup.dismissLoadingDialog();
                        // An unparseable reply gets the same dismissal and revert as the error
                        // branch.
                        fdriverSwitch.setChecked(!isFemaleEnabled);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // The preference is left as it is, and the switch goes back to it.
                    Log.e("request fail", error.toString());
                    fdriverSwitch.setChecked(!isFemaleEnabled);
                }
            });
        } else {
            fdriverSwitch.setChecked(!isFemaleEnabled);
        }
    }
}
