/*
 * Second step of driver sign-up: collects an email and password, checks them on the device, then
 * asks the server whether the email can be used before moving on to the phone step. The values
 * live in the shared static Data.emailId and Data.password. They are loaded into the fields on
 * start and reset on back, so the name step and later steps see the same state. The Next button is
 * enabled only while both fields hold non-blank text. A server reply without an "error" key opens
 * RegistrationPhoneActivity, and any error text from the server is shown in an alert.
 */
package com.dalvetia.driver.module.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvetia.driver.R;
import com.dalvetia.driver.api.RestClient;
import com.dalvetia.driver.base.BaseActivity;
import com.dalvetia.driver.contants.Data;
import com.dalvetia.driver.utils.AppStatus;
import com.dalvetia.driver.utils.views.DialogPopup;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class RegistrationEmailActivity extends BaseActivity {

    private RelativeLayout mBackBtn, mNextBtn;
    private TextView mTextNext, mEmailTitle;
    private ImageView mArrow;
    private AppCompatEditText mEmailEt;
    private TextInputEditText mPasswordEt;
    private TextInputLayout mEtPasswordLayout, mEtEmailLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_email_registration);
        // initViews must run first, because initListeners attaches listeners to the views it looks
        // up and would hit null fields otherwise.
        initViews();
        initListeners();
    }

    public void initViews() {
        mBackBtn = (RelativeLayout) findViewById(R.id.backBtn);
        mTextNext = (TextView) findViewById(R.id.textNext);
        mTextNext.setTypeface(Data.getFontMedium(getApplicationContext()));
        mEmailEt = (AppCompatEditText) findViewById(R.id.emailEt);
        mEmailEt.setTypeface(Data.getFont(getApplicationContext()));
        mPasswordEt = (TextInputEditText) findViewById(R.id.passwordEt);
        mPasswordEt.setTypeface(Data.getFont(getApplicationContext()));
        mEtEmailLayout = (TextInputLayout) findViewById(R.id.etEmailLayout);
        mEtPasswordLayout = (TextInputLayout) findViewById(R.id.etPasswordLayout);
        mEmailTitle = (TextView) findViewById(R.id.emailTitle);
        mEmailTitle.setTypeface(Data.getFontMedium(getApplicationContext()));
        mNextBtn = (RelativeLayout) findViewById(R.id.nextBtn);
        mArrow = (ImageView) findViewById(R.id.arrow);
        // Loads the shared registration values, so text entered earlier is still there when the
        // user comes back to this step; onBackPressed resets both values to empty strings.
        mEmailEt.append(Data.emailId);
        mPasswordEt.append(Data.password);
        mEmailEt.requestFocus();
        getWindow().setBackgroundDrawableResource(R.drawable.bg_android);
        // This call is needed because the text watchers are only added later in initListeners, so
        // the loaded text above does not run enableButton on its own.
        enableButton();
    }

    public void initListeners() {
        mNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are trimmed, so the checks below and the values stored in Data
                // ignore surrounding spaces.
                String email = mEmailEt.getText().toString().trim();
                String password = mPasswordEt.getText().toString().trim();
                // The checks run in a fixed order and stop at the first failure: empty email,
                // empty password, short password, then email format. Only the first failing field
                // gets focus and an error.
                if ("".equalsIgnoreCase(email)) {
                    mEmailEt.requestFocus();
                    mEtEmailLayout.setError("Required");
                } else if ("".equalsIgnoreCase(password)) {
                    mPasswordEt.requestFocus();
                    mEtPasswordLayout.setError("Required");
                } else if (password.length() < 6) {
                    mPasswordEt.requestFocus();
                    mEtPasswordLayout.setError("Password must be at least of 6 digits");
                } else if (isEmailValid(email)) {
                    // Data is written before the server check, so the values stay in Data even if
                    // the server then rejects the email.
                    Data.emailId = email;
                    Data.password = password;
                    checkDuplicateEmail();
                } else {
                    mEmailEt.requestFocus();
                    mEtEmailLayout.setErrorEnabled(true);
                    mEtEmailLayout.setError("Email address is invalid");
                }
            }
        });

        mEmailEt.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // The error is cleared only once the field has text; emptying the field keeps any
                // error already shown.
                if (mEmailEt.getText().toString().length() > 0) {
                    mEtEmailLayout.setError(null);
                    mEtEmailLayout.setErrorEnabled(false);
                }
                enableButton();
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });

        mPasswordEt.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (mPasswordEt.getText().toString().length() > 0) {
                    mEtPasswordLayout.setError(null);
                    mEtPasswordLayout.setErrorEnabled(false);
                }
                enableButton();
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });

        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Clears this step's values, opens the name step (which fills its fields from Data), and
        // then lets super finish this screen.
        Data.emailId = "";
        Data.password = "";
        startActivity(new Intent(RegistrationEmailActivity.this, RegistrationEnterNameActivity.class));
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
        super.onBackPressed();
    }

    public void checkDuplicateEmail() {
        // Without a connection, no request is sent and only an alert is shown; the user stays on
        // this screen.
        if (AppStatus.getInstance(getApplicationContext()).isOnline(getApplicationContext())) {
            DialogPopup.showLoadingDialog(RegistrationEmailActivity.this, "Checking");
            RestClient.getApiService().validateData("user_email", Data.emailId, new
                    Callback<String>() {
                        @Override
                        public void success(String s, Response response) {
                            DialogPopup.dismissLoadingDialog();
                            try {
                                JSONObject object = new JSONObject(s);
                                // Any reply carrying an "error" key stops the flow here, and the
                                // alert shows the server's own text.
                                if (object.has("error")) {
                                    new DialogPopup().alertPopup(RegistrationEmailActivity.this, "", object.getString("error"));
                                } else {
                                    startActivity(new Intent(RegistrationEmailActivity.this, RegistrationPhoneActivity.class));
                                    // finish() takes this screen off the stack once the phone step
                                    // has been started.
                                    finish();
                                    overridePendingTransition(R.anim.right_in, R.anim.right_out);
                                }
                            } catch (JSONException e) {
                                // A reply that is not valid JSON is only logged; the loading
                                // dialog is already closed and the screen stays as it was.
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void failure(RetrofitError retrofitError) {
                            // On a network or HTTP failure, only the loading dialog is closed and
                            // no message is shown.
                            DialogPopup.dismissLoadingDialog();
                        }
                    });
        } else {
            new DialogPopup().alertPopup(this, "", getString(R.string.check_internet_message));
        }
    }

    boolean isEmailValid(CharSequence email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public void enableButton() {
        // The button is enabled only when both trimmed fields are non-blank, so a password made
        // only of spaces keeps it off; length and format are checked on click. The enabled and
        // clickable flags are switched together with the look.
        if (!mEmailEt.getText().toString().trim().equalsIgnoreCase("") && !mPasswordEt.getText().toString().trim().equalsIgnoreCase("")) {
            mNextBtn.setBackgroundResource(R.drawable.secondary_btn_selector);
            mArrow.setBackgroundResource(R.drawable.right_arrow_white);
            mTextNext.setTextColor(getResources().getColor(R.color.white));
            this.mNextBtn.setEnabled(true);
            this.mNextBtn.setClickable(true);
        } else {
            mNextBtn.setBackgroundResource(R.color.black_translucent_background);
            mArrow.setBackgroundResource(R.drawable
                    .right_arrow);
            mTextNext.setTextColor(getResources().getColor(R.color.grey_light));
            this.mNextBtn.setEnabled(false);
            this.mNextBtn.setClickable(false);
        }
    }
}
