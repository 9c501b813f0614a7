/*
 * Runs the driver's password screen in two modes. When the "is_forgot" extra is present, the
 * old-password row is hidden, the title reads "New Password" and Done calls resetPasswordFromOtp.
 * Otherwise all three fields are shown and Done calls resetPassword. onCreate binds the views and
 * fonts, adds focus, text and click listeners that move padding and open the keyboard, and builds
 * one shared Snackbar for validation messages. Each request shows a loading dialog and reads the
 * reply as JSON: a non-null "error" either logs the user out or shows the message. On success,
 * isPasswordChanged is set, and onWindowFocusChanged reads it to leave the screen once the window
 * regains focus.
 */
package com.dalvetia.driver.module.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvetia.driver.R;
import com.dalvetia.driver.api.RestClient;
import com.dalvetia.driver.base.BaseActivity;
import com.dalvetia.driver.contants.Data;
import com.dalvetia.driver.models.ApiResponseFlags;
import com.dalvetia.driver.utils.AppStatus;
import com.dalvetia.driver.utils.Utils;
import com.dalvetia.driver.utils.Validation;
import com.dalvetia.driver.utils.views.DialogPopup;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import rmn.androidscreenlibrary.ASSL;

/**
 * This is for change password screen
 */
public class ChangePassword extends BaseActivity {

    private TextInputEditText mEtOldPassword;
    private TextInputEditText mEtNewPassword;
    private TextInputEditText mEtConfirmPassword;
    private TextInputLayout mEtOldPasswordLayout;
    private TextInputLayout mEtNewPasswordLayout;
    private TextInputLayout mEtConfirmPasswordLayout;
    /**
     * Set to true only after a request succeeds outside the first-time-login path.
     * onWindowFocusChanged clears it and closes the screen the next time the window gains focus.
     */
    private boolean isPasswordChanged = false;
    /**
     * Latest popup built by alertPopupOtp, kept so that a second call can dismiss the one still
     * showing before it builds a new one.
     */
    Dialog dialog;
    /**
     * Holds the string from the "is_forgot" extra, or "0" when there is none. It is assigned at
     * the end of onCreate.
     */
    private String isForgot = "0";
    /**
     * Read from the "isFirstTimeLogin" extra. It decides whether leaving sets RESULT_OK and
     * whether a successful change opens HomeActivity directly.
     */
    private boolean isFirstTimeLogin = false;
    /**
     * Optional old password passed in by the caller; null when the extra is absent. It is used
     * only to prefill the old-password field.
     */
    String oldPassword = null;
    private LinearLayout relroot;
    private ImageView shadow;
    private RelativeLayout mTopRl, mRelativeOldPassword, mRelativeNewPassword, mRelativeConfirmPassword;
    private TextView mChangePasswordTitle;
    /**
     * One Snackbar reused for every validation message; each branch sets its own text before
     * calling show.
     */
    private Snackbar mSnackBar;

    /**
     * Function for screen oncreate
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        mEtOldPassword = (TextInputEditText) findViewById(R.id.etOldPassword);
        mEtOldPassword.setTypeface(Data.getFont(getApplicationContext()));
        mEtNewPassword = (TextInputEditText) findViewById(R.id.etNewPassword);
        mEtNewPassword.setTypeface(Data.getFont(getApplicationContext()));
        mEtConfirmPassword = (TextInputEditText) findViewById(R.id.etConfirmPassword);
        mEtConfirmPassword.setTypeface(Data.getFont(getApplicationContext()));
        mChangePasswordTitle = (TextView) findViewById(R.id.title);
        mEtOldPasswordLayout = (TextInputLayout) findViewById(R.id.etOldPasswordLayout);
        mEtNewPasswordLayout = (TextInputLayout) findViewById(R.id.etNewPasswordLayout);
        mEtConfirmPasswordLayout = (TextInputLayout) findViewById(R.id.etConfirmPasswordLayout);
        mRelativeOldPassword = (RelativeLayout) findViewById(R.id.relativeOldPassword);
        mRelativeNewPassword = (RelativeLayout) findViewById(R.id.relativeNewPassword);
        mRelativeConfirmPassword = (RelativeLayout) findViewById(R.id.relativeConfirmPassword);

        Utils.setupUI(findViewById(R.id.relroot), this);
        shadow = (ImageView) findViewById(R.id.shadow);
        mTopRl = (RelativeLayout) findViewById(R.id.topRl);
        relroot = (LinearLayout) findViewById(R.id.relroot);

        mEtOldPasswordLayout.setTypeface(Data.getFontMedium(getApplicationContext()));
        mEtNewPasswordLayout.setTypeface(Data.getFontMedium(getApplicationContext()));
        mEtConfirmPasswordLayout.setTypeface(Data.getFontMedium(getApplicationContext()));
        mChangePasswordTitle.setTypeface(Data.getFont(getApplicationContext()));
        mEtOldPassword.setTypeface(Data.getFont(getApplicationContext()));
        mEtNewPassword.setTypeface(Data.getFont(getApplicationContext()));
        mEtConfirmPassword.setTypeface(Data.getFont(getApplicationContext()));

        // Only the presence of the extra, not its value, selects forgot mode. The same hasExtra
        // test picks the branch in the Done handler and in onWindowFocusChanged.
        if (getIntent().hasExtra("is_forgot")) {
            mRelativeOldPassword.setVisibility(View.GONE);
        }


        // getBooleanExtra already defaults to false, so both branches give false when the extra is
        // absent.
        if (getIntent().hasExtra("isFirstTimeLogin")) {
            isFirstTimeLogin = getIntent().getBooleanExtra("isFirstTimeLogin", false);
        } else {
            isFirstTimeLogin = false;
        }

        if (getIntent().hasExtra("oldPassword")) {
            oldPassword = getIntent().getStringExtra("oldPassword");
        } else {
            oldPassword = null;
        }
        // Resting layout: 14dp side padding with no top padding in each field, and 10dp top
        // padding on each row. The focus listeners raise these to 6.3dp and 12dp. They restore the
        // resting values only if the field is empty, so a filled field keeps the raised layout.
        mEtOldPassword.setPadding(dpToPx(14f), 0, dpToPx(14f), 0);
        mRelativeOldPassword.setPadding(0, dpToPx(10f), 0, 0);
        mEtNewPassword.setPadding(dpToPx(14f), 0, dpToPx(14f), 0);
        mRelativeNewPassword.setPadding(0, dpToPx(10f), 0, 0);
        mEtConfirmPassword.setPadding(dpToPx(14f), 0, dpToPx(14f), 0);
        mRelativeConfirmPassword.setPadding(0, dpToPx(10f), 0, 0);

        // Prefill needs at least two characters, so a one-character old password is not filled in.
        // When the field is prefilled it gets no focus listener, so its padding stays at the
        // resting values.
        if (oldPassword != null && oldPassword.length() > 1) {
            mEtOldPassword.setText(oldPassword);
            mEtNewPassword.requestFocus();
        } else {
            mEtOldPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {

                    // Example at density 2.0: the top padding is 6.3 × 2 = 12.6, truncated to
                    // 12px, and the row padding is 24px.
                    if (hasFocus) {
                        mEtOldPassword.setPadding(dpToPx(14f), dpToPx(6.3f), dpToPx(14f), 0);
                        mRelativeOldPassword.setPadding(0, dpToPx(12f), 0, 0);
                        Utils.showSoftKeyboard(ChangePassword.this, mEtOldPassword);
                    } else {
                        // The text is trimmed, so a field holding only spaces counts as empty and
                        // drops back to the resting padding.
                        if (mEtOldPassword.getText().toString().trim().equalsIgnoreCase("")) {
                            mEtOldPassword.setPadding(dpToPx(14f), 0, dpToPx(14f), 0);
                            mRelativeOldPassword.setPadding(0, dpToPx(10f), 0, 0);
                        }
                    }
                }
            });
        }

        mEtNewPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mEtNewPassword.setPadding(dpToPx(14f), dpToPx(6.3f), dpToPx(14f), 0);
                    mRelativeNewPassword.setPadding(0, dpToPx(12f), 0, 0);

                    Utils.showSoftKeyboard(ChangePassword.this, mEtNewPassword);
                } else {
                    if (mEtNewPassword.getText().toString().trim().equalsIgnoreCase("")) {
                        mEtNewPassword.setPadding(dpToPx(14f), 0, dpToPx(14f), 0);
                        mRelativeNewPassword.setPadding(0, dpToPx(10f), 0, 0);
                    }
                }
            }
        });

        mEtConfirmPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mEtConfirmPassword.setPadding(dpToPx(14f), dpToPx(6.3f), dpToPx(14f), 0);
                    mRelativeConfirmPassword.setPadding(0, dpToPx(12f), 0, 0);

                    Utils.showSoftKeyboard(ChangePassword.this, mEtConfirmPassword);
                } else {
                    if (mEtConfirmPassword.getText().toString().trim().equalsIgnoreCase("")) {
                        mEtConfirmPassword.setPadding(dpToPx(14f), 0, dpToPx(14f), 0);
                        mRelativeConfirmPassword.setPadding(0, dpToPx(10f), 0, 0);
                    }
                }

            }
        });

        // Once the field holds any text, the row gets its filled background. There is no else
        // branch, so clearing the field later keeps that background.
        mEtOldPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mEtOldPassword.getText().toString().length() > 0) {
                    mRelativeOldPassword.setBackground(getResources().getDrawable(R.drawable.name_et_boundary_profile));

                }
            }
        });

        // Same pattern as the old-password watcher, using the new-password row's drawable.
        mEtNewPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mEtNewPassword.getText().toString().length() > 0) {
                    mRelativeNewPassword.setBackground(getResources().getDrawable(R.drawable.email_et_boundary_profile));

                }
            }
        });

        // Same pattern again, using the confirm row's drawable.
        mEtConfirmPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mEtConfirmPassword.getText().toString().length() > 0) {
                    mRelativeConfirmPassword.setBackground(getResources().getDrawable(R.drawable.password_et_boundary_profile));

                }
            }
        });


        // A tap on a field that already has focus fires no focus change, so these click listeners
        // reopen the keyboard in that case.
        mEtOldPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.showSoftKeyboard(ChangePassword.this, mEtOldPassword);
            }
        });

        mEtNewPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.showSoftKeyboard(ChangePassword.this, mEtNewPassword);
            }
        });

        mEtConfirmPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.showSoftKeyboard(ChangePassword.this, mEtConfirmPassword);
            }
        });


        // When the keyboard closes, focus moves to the root layout. The field that had focus then
        // runs its focus listener's else branch and collapses its padding if it is empty.
        KeyboardVisibilityEvent.setEventListener(
                this,
                new KeyboardVisibilityEventListener() {
                    @Override
                    public void onVisibilityChanged(boolean isOpen) {
                        if (!isOpen) {
                            relroot.requestFocus();
                        }
                    }
                });

        //Set validation
        Validation validation = new Validation();
        // All three fields get the same Password filter from Validation, so the old password is
        // subject to the same input filter as the new one.
        validation.setValidationFilter(Validation.TextType.Password, mEtOldPassword);
        validation.setValidationFilter(Validation.TextType.Password, mEtNewPassword);
        validation.setValidationFilter(Validation.TextType.Password, mEtConfirmPassword);

        ((TextView) findViewById(R.id.title)).setTypeface(Data.getFont(getApplicationContext()));

        //Back btn click listener
        ((RelativeLayout) findViewById(R.id.backBtn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Hide keyboard
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // Any view in the window supplies the window token, and the old-password field is
                // still attached when its row is GONE. So this hides the keyboard in both modes.
                inputMethodManager.hideSoftInputFromWindow(mEtOldPassword.getWindowToken(), 0);


                // Back sets a result only on first-time login. Otherwise the caller receives the
                // default RESULT_CANCELED.
                if (isFirstTimeLogin) {
                    Intent returnIntent = new Intent();
                    setResult(RESULT_OK, returnIntent);
                    finish();
                } else {
                    finish();
                }
                // The slide-out animation is applied after finish in both branches.
                overridePendingTransition(R.anim.left_in, R.anim.left_out);
            }
        });


        //Done btn click listener
        Button doneBtn = (Button) findViewById(R.id.doneBtn);
        doneBtn.setTypeface(Data.getFont(getApplicationContext()), Typeface.BOLD);

        // Anchored to the shadow view. The background is recoloured and the message TextView
        // restyled here once, so each later show only needs setText.
        mSnackBar = Snackbar.make(shadow, "Snacking with VectorDrawable", Snackbar.LENGTH_LONG);
        View snackBarView = mSnackBar.getView();
        snackBarView.setBackgroundColor(Color.parseColor("#505050"));
        TextView snackMsg = (TextView) snackBarView.findViewById(R.id.snackbar_text);
        snackMsg.setTypeface(Data.getFont(getApplicationContext()));
        snackMsg.setTextColor(Color.WHITE);

        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Raw, untrimmed text is used, so a password made of spaces passes the empty
                // checks and is sent as typed.
                String oldPass = mEtOldPassword.getText().toString();
                String newPass = mEtNewPassword.getText().toString();
                String confirmPass = mEtConfirmPassword.getText().toString();

                // Forgot mode checks, in order: new password empty, confirm empty, then the match.
                // The first failing check shows its message and moves focus to the field that
                // caused it.
                if (getIntent().hasExtra("is_forgot")) {
                    if (newPass.equalsIgnoreCase("")) {
                        mSnackBar.setText("Please fill new password.");
                        mSnackBar.show();
                        mEtNewPassword.requestFocus();
                    } else if (confirmPass.equalsIgnoreCase("")) {
                        mSnackBar.setText("Please confirm new password.");
                        mSnackBar.show();
                        mEtConfirmPassword.requestFocus();
                    } else if (newPass.equals(confirmPass)) {
                        resetPasswordFromOtp();
                    } else {
                        mSnackBar.setText("Password mismatch.");
                        mSnackBar.show();
                        mEtConfirmPassword.requestFocus();
                    }
                } else {
                    // Change mode adds an old-password check ahead of the same three steps, and
                    // calls resetPassword only when every field is filled and new equals confirm.
                    if (oldPass.equalsIgnoreCase("")) {
                        mSnackBar.setText("Please fill old password.");
                        mSnackBar.show();
                        mEtOldPassword.requestFocus();
                    } else if (newPass.equalsIgnoreCase("")) {
                        mSnackBar.setText("Please fill new password.");
                        mSnackBar.show();
                        mEtNewPassword.requestFocus();
                    } else if (confirmPass.equalsIgnoreCase("")) {
                        mSnackBar.setText("Please confirm new password.");
                        mSnackBar.show();
                        mEtConfirmPassword.requestFocus();
                    } else if (newPass.equals(confirmPass)) {
                        resetPassword();
                    } else {
                        mSnackBar.setText("Password mismatch.");
                        mSnackBar.show();
                        mEtConfirmPassword.requestFocus();
                    }
                }
            }
        });


        if (getIntent().hasExtra("is_forgot")) {
            isForgot = getIntent().getStringExtra("is_forgot");
        } else {
            isForgot = "0";
        }


        // Runs after the earlier hide at the top of onCreate and settles both the visibility of
        // the old-password row and the title text for each mode.
        if (getIntent().hasExtra("is_forgot")) {
            mRelativeOldPassword.setVisibility(View.GONE);
            mChangePasswordTitle.setText("New Password");
        } else {
            mRelativeOldPassword.setVisibility(View.VISIBLE);
            mChangePasswordTitle.setText("Change Password");
        }
    }

    /**
     * Hides the keyboard and leaves the screen. It mirrors the back button, with RESULT_OK on
     * first-time login and the default result otherwise, and onWindowFocusChanged also calls it
     * after a successful change.
     */
    @Override
    public void onBackPressed() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(mEtOldPassword.getWindowToken(), 0);

        if (isFirstTimeLogin) {
            Intent returnIntent = new Intent();
            setResult(RESULT_OK, returnIntent);
            finish();
        } else {
            finish();
        }
        overridePendingTransition(R.anim.left_in, R.anim.left_out);


    }

    /**
     * applyDimension multiplies dp by the display density and the cast truncates. For example,
     * 14dp at density 1.5 gives 21px, and 6.3dp at 1.5 gives 9.45, which becomes 9px.
     */
    public int dpToPx(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * After a successful request a popup takes window focus. When it is dismissed the activity
     * window regains focus with isPasswordChanged true, and the screen closes through
     * onBackPressed.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && isPasswordChanged) {
            // The flag is cleared before leaving, so later focus events do not run onBackPressed a
            // second time.
            isPasswordChanged = false;
            onBackPressed();
            overridePendingTransition(R.anim.left_in, R.anim.left_out);
        }
        if (getIntent().hasExtra("is_forgot")) {
            if (hasFocus && isPasswordChanged) {
                isPasswordChanged = false;
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.left_in, R.anim.left_out);
            }
        }
    }

    /**
     * Function for reset password api call
     */
    public void resetPasswordFromOtp() {
        // When the device is offline no request is sent; only the check_internet_message popup is
        // shown.
        if (AppStatus.getInstance(getApplicationContext()).isOnline(getApplicationContext())) {
            DialogPopup.showLoadingDialog(ChangePassword.this, getString(R.string.loading));


            // Sends Data.accessToken, an empty string for the old password, the typed new password
            // and "1". resetPassword instead sends the user's token, the old password and "0".
            RestClient.getApiService().resetPasswordFromOtp(Data.accessToken, "",
                    mEtNewPassword.getText().toString(), "1", new Callback<String>() {
                        @Override
                        public void success(String s, Response response) {
                            Log.v("Server response", "response = " + response);

                            try {
                                JSONObject jObj = new JSONObject(s);
                                // JSONObject.isNull is true both for a missing "error" key and for
                                // a JSON null, so either case is treated as success.
                                if (!jObj.isNull("error")) {
                                    int flag = jObj.getInt("flag");
                                    String errorMessage = jObj.getString("error");
                                    // An error flag equal to the INVALID_ACCESS_TOKEN ordinal logs
                                    // the user out through HomeActivity. Any other error is shown
                                    // as a popup with the server's message.
                                    if (ApiResponseFlags.INVALID_ACCESS_TOKEN.getOrdinal() == flag) {
                                        HomeActivity.logoutUser(ChangePassword.this);
                                    } else {
                                        new DialogPopup().alertPopup(ChangePassword.this, "", errorMessage);
                                    }
                                } else {
                                    // getString throws if "log" is missing. The catch then shows
                                    // the connection-lost popup instead, and isPasswordChanged
                                    // stays false.
                                    String message = jObj.getString("log");
                                    alertPopupOtp(ChangePassword.this, "", message);
                                    // Set only after the popup is opened. Once that popup is
                                    // dismissed and focus returns, onWindowFocusChanged sees the
                                    // flag.
                                    isPasswordChanged = true;
                                    mEtNewPassword.setText("");
                                    mEtConfirmPassword.setText("");
                                }


                            } catch (Exception e) {
                                e.printStackTrace();
                                new DialogPopup().alertPopup(ChangePassword.this, "", "Connection lost. Please try again later.");
                            }

                            // The catch does not return, so the loading dialog is dismissed after
                            // every success callback, whether parsing worked or failed.
                            DialogPopup.dismissLoadingDialog();
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            // Network and HTTP failures end here. The loading dialog is dismissed
                            // before the popup so the two do not overlap.
                            Log.e("request fail", error.toString());
                            DialogPopup.dismissLoadingDialog();
                            new DialogPopup().alertPopup(ChangePassword.this, "", "Connection lost. Please try again later.");
                        }
                    });


        } else {
            new DialogPopup().alertPopup(ChangePassword.this, "", getString(R.string.check_internet_message));
        }
    }

    /**
     * Shows a message popup that the user cannot cancel. Its OK button closes the popup and opens
     * LoginActivity. It is used after a forgot-mode reset so the user signs in again with the new
     * password.
     */
    public void alertPopupOtp(final Activity activity, String title, String message) {
        try {
            // Any earlier popup from this method is dismissed first. An exception while doing so
            // is ignored so that the new popup is still built.
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        } catch (Exception e) {

        }

        try {
            if ("".equalsIgnoreCase(title)) {
                title = activity.getResources().getString(R.string.alert);
            }
            dialog = new Dialog(activity, R.style.DialogTheme);
            dialog.getWindow().getAttributes().windowAnimations = R.style.Animations_LoadingDialogFade;
            dialog.setContentView(R.layout.dialog_custom_message);

            FrameLayout rv = (FrameLayout) dialog.findViewById(R.id.rv);
            new ASSL(activity, rv, 1134, 720, false);

            dialog.getWindow().getAttributes().dimAmount = Data.DIALOG_DIM_AMOUNT;
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // Back presses and taps outside the popup are both ignored, so OK is the only way to
            // close it.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            TextView textHead = (TextView) dialog.findViewById(R.id.textHead);
            textHead.setTypeface(Data.getFontMedium(activity));

            TextView textMessage = (TextView) dialog.findViewById(R.id.textMessage);
            textMessage.setTypeface(Data.getFont(activity));

            ImageView textImg = (ImageView) dialog.findViewById(R.id.textImg);


            // A scrolling movement method plus a height cap of ASSL.Yscale() × 800 lets long
            // messages scroll inside the popup instead of growing it.
            textMessage.setMovementMethod(new ScrollingMovementMethod());
            textMessage.setMaxHeight((int) (ASSL.Yscale() * 800));

            textHead.setText(title);
            textMessage.setText(message);
            // The title is set but its header is hidden together with the image, so only the
            // message and the OK button are visible.
            textHead.setVisibility(View.GONE);
            textImg.setVisibility(View.GONE);

            TextView btnOk = (TextView) dialog.findViewById(R.id.btnOk);
            btnOk.setTypeface(Data.getFontMedium(activity));
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // LoginActivity is started without finishing this activity. Dismissing the
                    // popup also clears the way for onWindowFocusChanged to act on
                    // isPasswordChanged.
                    dialog.dismiss();
                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                    startActivity(intent);
                }
            });
            dialog.show();
        } catch (Exception e) {
            // Any failure while building the popup is only logged, so the caller gets no signal
            // and no popup appears.
            e.printStackTrace();

        }
    }

    /**
     * Function for reset password api call
     */
    public void resetPassword() {
        // Uses the same offline check and loading-dialog pattern as resetPasswordFromOtp.
        if (AppStatus.getInstance(getApplicationContext()).isOnline(getApplicationContext())) {
            DialogPopup.showLoadingDialog(ChangePassword.this, getString(R.string.loading));


            // Sends Data.userData.accessToken, the typed old password, the new password and "0".
            RestClient.getApiService().resetPassword(Data.userData.accessToken,
                    mEtOldPassword.getText().toString(), mEtNewPassword.getText().toString(),
                    "0", new Callback<String>() {
                        @Override
                        public void success(String s, Response response) {
                            Log.v("Server response", "response = " + response);

                            try {
                                JSONObject jObj = new JSONObject(s);
                                // Error handling matches resetPasswordFromOtp: the invalid-token
                                // flag logs out, and any other error shows the server's message.
                                if (!jObj.isNull("error")) {
                                    int flag = jObj.getInt("flag");
                                    String errorMessage = jObj.getString("error");
                                    if (ApiResponseFlags.INVALID_ACCESS_TOKEN.getOrdinal() == flag) {
                                        HomeActivity.logoutUser(ChangePassword.this);
                                    } else {
                                        new DialogPopup().alertPopup(ChangePassword.this, "", errorMessage);
                                    }
                                } else {
                                    // On first-time login a success goes straight to HomeActivity
                                    // and finishes this screen. No popup is shown and
                                    // isPasswordChanged is not set.
                                    if (isFirstTimeLogin) {
                                        startActivity(new Intent(ChangePassword.this, HomeActivity.class));
                                        finish();
                                        overridePendingTransition(R.anim.right_in, R.anim.right_out);
                                    } else {
                                        // Otherwise the server's "log" text is shown and the flag
                                        // is set. Dismissing the popup then triggers
                                        // onWindowFocusChanged, which closes the screen.
                                        new DialogPopup().alertPopup(ChangePassword.this, "", jObj.getString("log"));
                                        isPasswordChanged = true;
                                        // Clearing the fields fires their TextWatchers, but the
                                        // text length is 0, so the row backgrounds are left as
                                        // they were.
                                        mEtOldPassword.setText("");
                                        mEtNewPassword.setText("");
                                        mEtConfirmPassword.setText("");
                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                new DialogPopup().alertPopup(ChangePassword.this, "", "Connection lost. Please try again later.");
                            }

                            // Dismissed on both the parsed and the exception paths, as in
                            // resetPasswordFromOtp.
                            DialogPopup.dismissLoadingDialog();
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            // Failures show the same connection-lost popup. The typed passwords
                            // are kept so the user can press Done again.
                            Log.e("request fail", error.toString());
                            DialogPopup.dismissLoadingDialog();
                            new DialogPopup().alertPopup(ChangePassword.this, "", "Connection lost. Please try again later.");
                        }
                    });


        } else {
            new DialogPopup().alertPopup(ChangePassword.this, "", getString(R.string.check_internet_message));
        }
    }
}
