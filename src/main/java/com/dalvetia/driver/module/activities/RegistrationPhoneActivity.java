/*
 * Collects the phone number on the last sign-up step and creates the account with it. Next checks
 * the field, then joins dialCode and the number with a hyphen. sendSignupValues posts that
 * together with the name, email and password held in Data and the device details from Data. On
 * success the returned access token and the full phone are stored in Data, then OTPConfirmScreen
 * opens and this step finishes. Back reopens RegistrationEmailActivity instead.
 */
package com.dalvetia.driver.module.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.ImageView;

import com.dalvetia.driver.R;
import com.dalvetia.driver.api.RestClient;
import com.dalvetia.driver.base.BaseActivity;
import com.dalvetia.driver.contants.Data;
import com.dalvetia.driver.utils.AppStatus;
import com.dalvetia.driver.utils.views.DialogPopup;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Last registration step: the phone number. Next creates the account from the name, email and
 * password of the earlier steps, then the code sent to the phone is confirmed on OTPConfirmScreen.
 */
public class RegistrationPhoneActivity extends BaseActivity {

    private TextInputEditText mPhoneEt;
    private TextInputLayout mEtPhoneLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration_phone);
        mPhoneEt = (TextInputEditText) findViewById(R.id.phoneEt);
        mPhoneEt.setTypeface(Data.getFont(getApplicationContext()));
        mEtPhoneLayout = (TextInputLayout) findViewById(R.id.etPhoneLayout);

        setupCountryFlag((ImageView) findViewById(R.id.countryFlag));

        findViewById(R.id.nextBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = mPhoneEt.getText().toString().trim();
                // The text is trimmed first, so a field holding only spaces is also reported as
                // required.
                if ("".equals(phone)) {
                    mEtPhoneLayout.setError("Required");
                    mPhoneEt.requestFocus();
                } else {
                    // Removes a Required message left from an earlier attempt.
                    mEtPhoneLayout.setError(null);
                    // With dialCode +1 and input 5550100, the value sent is +1-5550100.
                    sendSignupValues(dialCode + "-" + phone);
                }
            }
        });
        findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /** The email step finished itself on the way forward, so it is started again here. */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(RegistrationPhoneActivity.this, RegistrationEmailActivity.class));
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
        // The email step is started before the inherited back handling runs, so it is in front
        // when this step closes.
        super.onBackPressed();
    }

    private void sendSignupValues(final String phone) {
        // When offline, only the alert is shown and nothing is sent.
        if (!AppStatus.getInstance(getApplicationContext()).isOnline(getApplicationContext())) {
            new DialogPopup().alertPopup(this, "", getString(R.string.check_internet_message));
            return;
        }
        DialogPopup.showLoadingDialog(this, getString(R.string.loading));
        String name = Data.userName.trim();
        // The arguments are positional and must match the parameter order of sendSignupValues in
        // the API interface; the literal ones are sent unchanged on every sign-up.
        RestClient.getApiService().sendSignupValues(name, phone, Data.emailId, Data.password, "", "0",
                Data.uniqueDeviceId, Data.deviceToken, Data.latitude, Data.longitude, Data.country, Data.deviceName,
                Data.appVersion, Data.osVersion, "", "1", "0", "", "", 0, "", "", new Callback<String>() {
                    @Override
                    public void success(String response, Response r) {
                        DialogPopup.dismissLoadingDialog();
                        try {
                            JSONObject jObj = new JSONObject(response);
                            // A present, non-null error is shown as the server's own text, and the
                            // user stays on this step to correct it.
                            if (!jObj.isNull("error")) {
                                new DialogPopup().alertPopup(RegistrationPhoneActivity.this, "", jObj.getString("error"));
                                return;
                            }
                            // getString throws when access_token is missing, which lands in the
                            // catch and shows the connection message.
                            Data.accessToken = jObj.getString("access_token");
                            // The stored phone includes the dial code and the hyphen.
                            Data.phoneNo = phone;
                            startActivity(new Intent(RegistrationPhoneActivity.this, OTPConfirmScreen.class));
                            overridePendingTransition(R.anim.right_in, R.anim.right_out);
                            // Finishing keeps this step off the back stack behind the code
                            // confirmation.
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                            new DialogPopup().alertPopup(RegistrationPhoneActivity.this, "", "Connection lost. Please try again later.");
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        DialogPopup.dismissLoadingDialog();
                        new DialogPopup().alertPopup(RegistrationPhoneActivity.this, "", "Connection lost. Please try again later.");
                    }
                });
    }
}
