/*
 * First step of driver sign-up: collects a required first name and an optional last name, and
 * keeps them in the shared Data.userName and Data.lastName before opening the email step. On
 * start, the fields are filled from that state, so coming back from the email step shows what was
 * typed before. Back clears the state and returns to SplashActivity. The Next button is enabled
 * only while the first name has non-blank text.
 */
package com.dalvetia.driver.module.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvetia.driver.R;
import com.dalvetia.driver.base.BaseActivity;
import com.dalvetia.driver.contants.Data;

public class RegistrationEnterNameActivity extends BaseActivity {

    private RelativeLayout mBackBtn, mNextBtn;
    private AppCompatEditText mFirstNameEt, mLastNameEt;
    private TextInputLayout mEtFirstNameLayout, mEtLastNameLayout;
    private TextView mNameTitle, mTextNext;
    private ImageView mArrow;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_name_registration);
        initViews();
        initListeners();
    }

    public void initViews() {
        mBackBtn = (RelativeLayout) findViewById(R.id.backBtn);
        mEtFirstNameLayout = (TextInputLayout) findViewById(R.id.etFirstNameLayout);
        mEtLastNameLayout = (TextInputLayout) findViewById(R.id.etLastNameLayout);
        mFirstNameEt = (AppCompatEditText) findViewById(R.id.firstNameEt);
        mLastNameEt = (AppCompatEditText) findViewById(R.id.lastNameEt);
        mArrow = (ImageView) findViewById(R.id.arrow);
        mTextNext = (TextView) findViewById(R.id.textNext);
        mTextNext.setTypeface(Data.getFontMedium(getApplicationContext()));
        mNameTitle = (TextView) findViewById(R.id.nameTitle);
        mNameTitle.setTypeface(Data.getFontMedium(getApplicationContext()));
        mNextBtn = (RelativeLayout) findViewById(R.id.nextBtn);
        // Data.userName holds "first last", so the last name is taken off for this field.
        mFirstNameEt.append(Data.userName.substring(0, Data.userName.length() - Data.lastName.length()).trim());
        // The first-name line above works by length: for userName "Foo Bar" and lastName "Bar" it
        // takes substring(0, 7 - 3) = "Foo ", which trims to "Foo". With both values empty it
        // gives "". It needs lastName to be no longer than userName, or substring throws.
        mLastNameEt.setText(Data.lastName);
        mFirstNameEt.requestFocus();
        getWindow().setBackgroundDrawableResource(R.drawable.bg_android);
        // This call is needed because the watchers are only added later in initListeners, so the
        // text loaded above does not refresh the button by itself.
        enableButton();
    }

    public void initListeners() {

        mFirstNameEt.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // The error is cleared only once the field has text; emptying the field keeps any
                // error already shown.
                if (mFirstNameEt.getText().toString().length() > 0) {
                    mEtFirstNameLayout.setError(null);
                    mEtFirstNameLayout.setErrorEnabled(false);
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

        mLastNameEt.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // The last name is optional, so this watcher only refreshes the button and has no
                // error to clear.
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

        mNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String firstName = mFirstNameEt.getText().toString().trim();
                String lastName = mLastNameEt.getText().toString().trim();
                // Only the first name is required; an empty last name is accepted as it is.
                if (firstName.equalsIgnoreCase("")) {
                    mFirstNameEt.requestFocus();
                    mEtFirstNameLayout.setError("Required");
                } else {
                    Data.lastName = lastName;
                    // userName is rebuilt as first name, a space, then last name, so an empty last
                    // name leaves a trailing space. "Foo" becomes "Foo ", which the loading step
                    // later trims back to "Foo".
                    Data.userName = firstName + " " + Data.lastName;
                    startActivity(new Intent(RegistrationEnterNameActivity.this, RegistrationEmailActivity.class));
                    // finish() takes this step off the stack; the email step's back handling
                    // starts this screen again with an explicit intent.
                    finish();
                    overridePendingTransition(R.anim.right_in, R.anim.right_out);
                }
            }
        });
    }

    public void enableButton() {
        // Only the first name decides the state, and the enabled and clickable flags are switched
        // together with the look.
        if (mFirstNameEt.getText().toString().trim().equalsIgnoreCase("")) {
            mNextBtn.setBackgroundResource(R.color.black_translucent_background);
            mArrow.setBackgroundResource(R.drawable
                    .right_arrow);
            mTextNext.setTextColor(getResources().getColor(R.color.grey_light));
            this.mNextBtn.setEnabled(false);
            this.mNextBtn.setClickable(false);
        } else {
            mNextBtn.setBackgroundResource(R.drawable.secondary_btn_selector);
            mArrow.setBackgroundResource(R.drawable.right_arrow_white);
            mTextNext.setTextColor(getResources().getColor(R.color.white));
            this.mNextBtn.setEnabled(true);
            this.mNextBtn.setClickable(true);
        }
    }

    @Override
    public void onBackPressed() {
        // Clearing here means the next visit to this step starts with empty fields; SplashActivity
        // is started before super finishes this screen.
        Data.userName = "";
        Data.lastName = "";
        startActivity(new Intent(RegistrationEnterNameActivity.this, SplashActivity.class));
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
        super.onBackPressed();
    }
}
