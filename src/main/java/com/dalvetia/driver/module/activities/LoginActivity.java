/*
 * Checks that the phone and password fields are filled, then sends them to the server's login
 * call. The call also carries the dial code from BaseActivity's country flag and the device fields
 * from Data. A reply with an error shows that message. Otherwise JSONParser reads the reply, and
 * the driver goes to ChangePassword on a first login or to HomeActivity. Back, whether the key or
 * the button, returns to SplashActivity, and forgot-password replaces this screen with
 * ForgotPasswordScreen.
 */
package com.dalvetia.driver.module.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvetia.driver.R;
import com.dalvetia.driver.api.JSONParser;
import com.dalvetia.driver.api.RestClient;
import com.dalvetia.driver.base.BaseActivity;
import com.dalvetia.driver.contants.Data;
import com.dalvetia.driver.utils.AppStatus;
import com.dalvetia.driver.utils.Log;
import com.dalvetia.driver.utils.Utils;
import com.dalvetia.driver.utils.views.DialogPopup;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Sign-in with the phone number (country dial code and number) and the password.
 */
public class LoginActivity extends BaseActivity {

    /** The email ForgotPasswordScreen was opened with; it clears this once a reset mail is sent. */
    public static String emailFromForgotPassword = "";

    private TextInputEditText mPhoneEt, mPasswordEt;
    private TextInputLayout mEtPhoneLayout, mEtPasswordLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Utils.setupUI(findViewById(R.id.relative), this);

        mPhoneEt = (TextInputEditText) findViewById(R.id.phoneEt);
        mPhoneEt.setTypeface(Data.getFont(getApplicationContext()));
        mPasswordEt = (TextInputEditText) findViewById(R.id.passwordEt);
        mPasswordEt.setTypeface(Data.getFont(getApplicationContext()));
        mEtPhoneLayout = (TextInputLayout) findViewById(R.id.etPhoneLayout);
        mEtPasswordLayout = (TextInputLayout) findViewById(R.id.etPasswordLayout);

        // Sets dialCode, which the login button prefixes to the number; tapping the flag changes
        // it.
        setupCountryFlag((ImageView) findViewById(R.id.countryFlag));

        ((Button) findViewById(R.id.loginBtn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the phone is trimmed; the password is sent exactly as typed.
                String phone = mPhoneEt.getText().toString().trim();
                String password = mPasswordEt.getText().toString();
                // Old errors are cleared first, and then only the first empty field is marked, so
                // at most one error shows.
                mEtPhoneLayout.setError(null);
                mEtPasswordLayout.setError(null);
                if ("".equals(phone)) {
                    mEtPhoneLayout.setError("Required");
                    mPhoneEt.requestFocus();
                } else if ("".equals(password)) {
                    mEtPasswordLayout.setError("Required");
                    mPasswordEt.requestFocus();
                } else {
                    // The phone goes out as dial code, a hyphen, then the number; for example,
                    // dial code "44" and number "7700" give "44-7700".
                    sendLoginValues(dialCode + "-" + phone, password);
                }
            }
        });

        ((TextView) findViewById(R.id.forgotPasswordTv)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, ForgotPasswordScreen.class));
                overridePendingTransition(R.anim.right_in, R.anim.right_out);
                // finish takes login off the stack, so backing out of ForgotPasswordScreen does
                // not land here.
                finish();
            }
        });

        findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back never leaves the app from this screen; it reopens SplashActivity and closes this
        // one.
        startActivity(new Intent(LoginActivity.this, SplashActivity.class));
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
        finish();
    }

    private void sendLoginValues(String phone, String password) {
        // The offline check runs before the loading dialog opens, so no dialog is left showing.
        if (!AppStatus.getInstance(getApplicationContext()).isOnline(getApplicationContext())) {
            new DialogPopup().alertPopup(this, "", getString(R.string.check_internet_message));
            return;
        }
        DialogPopup.showLoadingDialog(this, getString(R.string.loading));
        // The arguments follow the service method's parameter order, with latitude and longitude
        // turned into text. versionName is "" if BaseActivity's lookup failed.
        RestClient.getApiService().sendLoginValues(phone, password, "0", Data.uniqueDeviceId, Data.deviceToken,
                "" + Data.latitude, "" + Data.longitude, Data.country, Data.deviceName, versionName, Data.osVersion,
                new Callback<String>() {
                    @Override
                    public void success(String response, Response r) {
                        DialogPopup.dismissLoadingDialog();
                        Log.v("Server response", "response = " + response);
                        try {
                            JSONObject jObj = new JSONObject(response);
                            // A present, non-null "error" stops here with the server's message,
                            // and nothing is signed in.
                            if (!jObj.isNull("error")) {
                                new DialogPopup().alertPopup(LoginActivity.this, "", jObj.getString("error"));
                                return;
                            }
                            // The is_first_login check below reads Data.userData, so it relies on
                            // this parse having set it.
                            new JSONParser().parseLoginDataNew(LoginActivity.this, response);
                            // On a first login, ChangePassword gets the typed password as
                            // oldPassword, and this screen stays open beneath it.
                            if (Data.userData.is_first_login == 1) {
                                Intent intent = new Intent(LoginActivity.this, ChangePassword.class);
                                intent.putExtra("isFirstTimeLogin", true);
                                intent.putExtra("oldPassword", password);
                                startActivity(intent);
                            } else {
                                startActivity(new Intent(LoginActivity.this, HomeActivity.class));
                                finish();
                            }
                            overridePendingTransition(R.anim.right_in, R.anim.right_out);
                        } catch (Exception e) {
                            e.printStackTrace();
                            new DialogPopup().alertPopup(LoginActivity.this, "", "Connection lost. Please try again later.");
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        DialogPopup.dismissLoadingDialog();
                        new DialogPopup().alertPopup(LoginActivity.this, "", "Connection lost. Please try again later.");
                    }
                });
    }
}
