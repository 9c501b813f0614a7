/*
 * Reads a code and checks that it is non-empty and that the device is online. It then sends the
 * code to one of two server checks, chosen by the "is_forgot" extra. The recovery check sends
 * Data.phoneNo. The registration check sends Data.accessToken, the location and the device ID.
 * Both replies go to OtpCallback, which opens ChangePassword with the extra passed on, or parses
 * the login and opens HomeActivity; either way this screen closes. The resend link asks the server
 * to send the code to Data.phoneNo again and shows its reply.
 */
package com.dalvetia.driver.module.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.TextView;

import com.dalvetia.driver.R;
import com.dalvetia.driver.api.JSONParser;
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
 * Confirms the code sent to Data.phoneNo. With "is_forgot" it leads to a new password; otherwise
 * it finishes a registration and signs the driver in.
 */
public class OTPConfirmScreen extends BaseActivity {

    private TextInputEditText mOtpEt;
    private TextInputLayout mEtOtpLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp_confirm);
        mOtpEt = (TextInputEditText) findViewById(R.id.otpEt);
        mOtpEt.setTypeface(Data.getFont(getApplicationContext()));
        mEtOtpLayout = (TextInputLayout) findViewById(R.id.etOtpLayout);
        ((TextView) findViewById(R.id.otpSentTv)).setText(getString(R.string.otp_sent_to) + " " + Data.phoneNo);

        findViewById(R.id.verifyBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String otp = mOtpEt.getText().toString().trim();
                if ("".equals(otp)) {
                    mEtOtpLayout.setError("Required");
                    mOtpEt.requestFocus();
                } else if (!AppStatus.getInstance(getApplicationContext()).isOnline(getApplicationContext())) {
                    new DialogPopup().alertPopup(OTPConfirmScreen.this, "", getString(R.string.check_internet_message));
                } else {
                    // The error is cleared only once a request goes out; an offline tap leaves an
                    // earlier "Required" on show.
                    mEtOtpLayout.setError(null);
                    DialogPopup.showLoadingDialog(OTPConfirmScreen.this, getString(R.string.loading));
                    // The extra's presence, not its value, picks the path; OtpCallback tests it
                    // the same way.
                    if (getIntent().hasExtra("is_forgot")) {
                        RestClient.getApiService().newVerifyOTP(Data.phoneNo, otp, "1", new OtpCallback());
                    } else {
                        RestClient.getApiService().otpVerification(otp, Data.accessToken, 1, Data.latitude,
                                Data.longitude, Data.uniqueDeviceId, new OtpCallback());
                    }
                }
            }
        });

        findViewById(R.id.resendTv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike verify, no connectivity check or loading dialog comes first, and each tap
                // sends a request.
                RestClient.getApiService().resendOTP(Data.phoneNo, new Callback<String>() {
                    @Override
                    public void success(String response, Response r) {
                        try {
                            JSONObject jObj = new JSONObject(response);
                            new DialogPopup().alertPopup(OTPConfirmScreen.this, "",
                                    jObj.isNull("error") ? jObj.getString("log") : jObj.getString("error"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        new DialogPopup().alertPopup(OTPConfirmScreen.this, "", "Connection lost. Please try again later.");
                    }
                });
            }
        });
    }

    /**
     * Shared by both verify calls; it rereads the intent to decide which path it completes.
     */
    private class OtpCallback implements Callback<String> {
        @Override
        public void success(String response, Response r) {
            DialogPopup.dismissLoadingDialog();
            try {
                JSONObject jObj = new JSONObject(response);
                // A server error keeps this screen open so the code can be entered again.
                if (!jObj.isNull("error")) {
                    new DialogPopup().alertPopup(OTPConfirmScreen.this, "", jObj.getString("error"));
                    return;
                }
                if (getIntent().hasExtra("is_forgot")) {
                    Intent intent = new Intent(OTPConfirmScreen.this, ChangePassword.class);
                    // Passes the same extra on, so ChangePassword also knows this is a recovery.
                    intent.putExtra("is_forgot", getIntent().getStringExtra("is_forgot"));
                    startActivity(intent);
                } else {
                    // Only the registration path signs in: the reply is parsed into Data before
                    // HomeActivity opens.
                    new JSONParser().parseLoginDataNew(OTPConfirmScreen.this, response);
                    startActivity(new Intent(OTPConfirmScreen.this, HomeActivity.class));
                }
                overridePendingTransition(R.anim.right_in, R.anim.right_out);
                // Both paths close this screen, so back does not return to code entry.
                finish();
            } catch (Exception e) {
                e.printStackTrace();
                new DialogPopup().alertPopup(OTPConfirmScreen.this, "", "Connection lost. Please try again later.");
            }
        }

        @Override
        public void failure(RetrofitError error) {
            DialogPopup.dismissLoadingDialog();
            new DialogPopup().alertPopup(OTPConfirmScreen.this, "", "Connection lost. Please try again later.");
        }
    }
}
