/*
 * Lets a driver edit name, email, phone and profile picture, starting from Data.userData or, when
 * that is null, the copy saved in Prefs. Text watchers compare each field with the stored value
 * and set change flags. A camera or gallery pick goes through the image chooser callback into the
 * crop activity, leaving the upload file in mFileTemp and isPicChange at "1". Done validates the
 * fields in a fixed order and calls editProfile only when something changed and four runtime
 * permissions are held. On success the reply is written back to Data.userData and Prefs, and the
 * screen closes once its window regains focus.
 */
package com.dalvetia.driver.module.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;
import com.mukesh.countrypicker.fragments.CountryPicker;
import com.mukesh.countrypicker.models.Country;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.dalvetia.driver.R;
import com.dalvetia.driver.api.RestClient;
import com.dalvetia.driver.base.BaseActivity;
import com.dalvetia.driver.contants.Data;
import com.dalvetia.driver.models.ApiResponseFlags;
import com.dalvetia.driver.models.UserData;
import com.dalvetia.driver.utils.AppStatus;
import com.dalvetia.driver.utils.Log;
import com.dalvetia.driver.utils.Prefs;
import com.dalvetia.driver.utils.Utils;
import com.dalvetia.driver.utils.Validation;
import com.dalvetia.driver.utils.imgloader.CircleTransform;
import com.dalvetia.driver.utils.views.DialogPopup;

import java.io.File;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedString;

import rmn.androidscreenlibrary.ASSL;

/**
 * Implements ImageChooserListener so that the chooser started from the picture dialog reports its
 * file back through onImageChosen and onError.
 */
public class ProfileActivity extends BaseActivity implements ImageChooserListener {
    private ImageView mReviewUserImage;
    private RelativeLayout mReviewUserImageRL;
    private RelativeLayout mEndRideReviewRl;
    private ProgressBar reviewUserImgProgress;
    /**
     * Set after a successful update. onWindowFocusChanged reads it to close the screen, and clears
     * it first so that the close happens only once.
     */
    boolean isProfileUpdated = false;
    private RelativeLayout mBackBtn;
    private TextView headerText;
    private Button mDoneButton;
    private TextView mChangeAvatarBtn;
    private Uri mImageCaptureUri;
    /**
     * The file sent as the image part of every update request. It is reset to a fresh temp file at
     * start-up, replaced by the chosen thumbnail, and replaced again by the cropped file after a
     * successful crop.
     */
    private File mFileTemp;
    private AppCompatEditText mUserFirstName, mTvCountryCode, mUserPhone, mUserLastName;
    private AppCompatEditText mEmailEt;
    private RelativeLayout mRelativePhone, mRelativeEmail, mRelativeName;
    private ImageView mCountryFlag, mBtnCrossPhone, mBtnCrossEmail, mBtnCrossName;
    private AppCompatEditText mPhoneEt;
    private TextInputLayout mEtFirstNameLayout;
    private TextInputLayout mEtLastNameLayout;
    private TextInputLayout mEtNameLayout;
    private ImageChooserManager mImageChooserManager;
    /**
     * Taken from the picker for this device in onCreate. Its dial code is joined to the phone
     * field with "-", both when detecting a change and when sending the number.
     */
    private Country country;
    /**
     * Flags kept at 0 or 1 by the text watchers, where 1 means the field differs, ignoring case,
     * from what Data.userData holds. Done sends a request only if one of these flags, or
     * isPicChange, is 1.
     */
    private int mIsMobileChanged = 0, mIsEmailChanged = 0, mIsNameChanged = 0;
    private LinearLayout relative;
    private TextInputEditText mNameEt;
    private Snackbar mSnackBar;
    private ImageView shadow;
    private Uri mCropImageUri;
    /**
     * Sent to the server as a string. It becomes "1" once an image is chosen and goes back to "0"
     * when cropping fails. It also decides whether the reply's user_image is stored.
     */
    private String isPicChange = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_new);

        relative = findViewById(R.id.relroot);
        mReviewUserImage = findViewById(R.id.reviewUserImage);
        mEndRideReviewRl = findViewById(R.id.endRideReviewRl);
        reviewUserImgProgress = findViewById(R.id.reviewUserImgProgress);
        mReviewUserImageRL = findViewById(R.id.reviewUserImageRL);
        mUserFirstName = findViewById(R.id.etUserFirstName);
        mUserFirstName.setTypeface(Data.getFont(getApplicationContext()));
        mUserLastName = findViewById(R.id.etUserLastName);
        mUserLastName.setTypeface(Data.getFont(getApplicationContext()));
        mEtFirstNameLayout = findViewById(R.id.etFirstNameLayout);
        mEtLastNameLayout = findViewById(R.id.etLastNameLayout);




        mBtnCrossPhone = findViewById(R.id.btnCrossPhone);
        mBtnCrossEmail = findViewById(R.id.btnCrossEmail);
        mBtnCrossName = findViewById(R.id.btnCrossName);

        mNameEt = findViewById(R.id.nameEt);
        mBtnCrossPhone.setVisibility(View.GONE);
        mBtnCrossEmail.setVisibility(View.GONE);
        mBtnCrossName.setVisibility(View.GONE);

        // Clearing the text runs the name watcher, which hides this button and sets the change
        // flag to 1 unless the stored name is itself empty.
        mBtnCrossName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNameEt.setText("");
            }
        });

        mEtNameLayout = findViewById(R.id.etNameLayout);
        mRelativeEmail = findViewById(R.id.relativeEmail);
        mRelativeName = findViewById(R.id.relativeName);
        mRelativePhone = findViewById(R.id.relativePhone);
        mCountryFlag = findViewById(R.id.countryFlag);
        mPhoneEt = findViewById(R.id.phoneEt);
        // Every later read of Data.userData on this screen assumes it is non-null, so the saved
        // copy is loaded here when the in-memory one is missing.
        if (Data.userData == null) {
            Data.userData = Prefs.with(getApplicationContext()).getObject("USER_DATA", UserData.class);
        }
        // A stored number is expected as dial code, "-", then the local digits, and only the part
        // after the first "-" goes into the editable field. For "+1-5550100", split gives
        // ["+1","5550100"] and the field shows "5550100". A value such as "+1-" splits to one
        // element, the index throws, and the catch leaves the field empty.
        if (Data.userData.phoneNo.contains("-")) {
            try {
                String[] arr = Data.userData.phoneNo.split("-");
                mPhoneEt.setText(arr[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            mPhoneEt.setText(Data.userData.phoneNo);
        }
        // dpToPx scales by the screen's horizontal dpi. On a 320 dpi display, 6.3 dp becomes
        // round(6.3 × 2) = 13 px of top padding and 12 dp becomes 24 px.
        mPhoneEt.setPadding(0, dpToPx(6.3), 0, 0);
        mRelativePhone.setPadding(0, dpToPx(12), 0, 0);

        mNameEt.setTypeface(Data.getFont(getApplicationContext()));
        mNameEt.setText(Data.userData.userName);
        mNameEt.setPadding(dpToPx(14), dpToPx(6.3), 0, 0);
        mRelativeName.setPadding(0, dpToPx(12), 0, 0);
        mNameEt.setTextColor(getResources().getColor(R.color.dark_text_color_on_plane_bg));


        // Tapping a field that already has focus fires no focus change, so the keyboard is also
        // shown from the click.
        mNameEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.showSoftKeyboard(ProfileActivity.this, mNameEt);
            }
        });

        mNameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including the later setText in onCreate. That call passes
                // the stored name, so the cross is shown and the flag is 0 before the user types.
                if (mNameEt.getText().toString().length() > 0) {
                    mBtnCrossName.setVisibility(View.VISIBLE);
                    mRelativeName.setBackground(getResources().getDrawable(R.drawable.name_et_boundary_profile));
                } else {
                    mBtnCrossName.setVisibility(View.GONE);
                }
                // The comparison ignores case. Changing "ann lee" to "Ann Lee" leaves the flag at
                // 0, so that edit alone does not trigger an update.
                if (mNameEt.getText().toString().equalsIgnoreCase(Data.userData.userName)) {
                    mIsNameChanged = 0;
                } else {
                    mIsNameChanged = 1;
                }
            }
        });

        // When the field loses focus with blank text, the top padding shrinks: from 6.3 dp to 0 in
        // the field and from 12 to 10 dp around it. A field with content keeps its current
        // padding.
        mNameEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (mNameEt.getText().toString().length() > 0) {
                        mBtnCrossName.setVisibility(View.VISIBLE);
                    } else {
                        mBtnCrossName.setVisibility(View.GONE);
                    }
                    mNameEt.setPadding(dpToPx(14), dpToPx(6.3), 0, 0);
                    mRelativeName.setPadding(0, dpToPx(12), 0, 0);
                    Utils.showSoftKeyboard(ProfileActivity.this, mNameEt);
                } else {
                    mBtnCrossName.setVisibility(View.GONE);
                    if (mNameEt.getText().toString().trim().equalsIgnoreCase("")) {
                        mNameEt.setPadding(dpToPx(14), 0, 0, 0);
                        mRelativeName.setPadding(0, dpToPx(10), 0, 0);
                    }

                }
            }
        });

        mEmailEt = findViewById(R.id.emailEt);
        mEmailEt.setTypeface(Data.getFont(getApplicationContext()));
        mEmailEt.setText(Data.userData.email);
        mEmailEt.setTextColor(getResources().getColor(R.color.dark_text_color_on_plane_bg));
        mEmailEt.setPadding(dpToPx(14), dpToPx(6.3), 0, 0);
        mRelativeEmail.setPadding(0, dpToPx(12), 0, 0);
        mEmailEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Uses the same case-insensitive rule as the name. The text is not trimmed here,
                // so a trailing space counts as a change, while editProfile trims the value it
                // sends.
                if (mEmailEt.getText().toString().equalsIgnoreCase(Data.userData.email)) {
                    mIsEmailChanged = 0;
                } else {
                    mIsEmailChanged = 1;
                }
            }
        });

        mPhoneEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Rebuilds the stored form before comparing: dial code "+1" and field "5550100"
                // give "+1-5550100". The watcher is added after the field was filled above, so
                // that first setText does not run it. country is assigned further down in
                // onCreate, before any user edit can reach this.
                String phoneNo = country.getDialCode() + "-" + mPhoneEt.getText().toString();
                if (phoneNo.equalsIgnoreCase(Data.userData.phoneNo)) {
                    mIsMobileChanged = 0;
                } else {
                    mIsMobileChanged = 1;
                }
            }
        });

        mTvCountryCode = findViewById(R.id.tvCountryCode);
        // The country code view is display-only: it is not focusable, clickable or enabled.
        mTvCountryCode.setFocusable(false);
        mTvCountryCode.setClickable(false);
        mTvCountryCode.setEnabled(false);
        // The picker instance is used here only for getUserCountryInfo and is not put on screen.
        // The flag drawable comes from the same Country whose dial code is used for the phone.
        CountryPicker countryPicker = CountryPicker.newInstance("Select Country");
        country = countryPicker.getUserCountryInfo(this);
        Drawable flag = getResources().getDrawable(country.getFlag());
        mCountryFlag.setBackground(flag);

        KeyboardVisibilityEvent.setEventListener(
                this,
                new KeyboardVisibilityEventListener() {
                    @Override
                    public void onVisibilityChanged(boolean isOpen) {
                        // When the keyboard closes, the root layout requests focus, the review
                        // panel slides back to translationY 0 over 250 ms, and all three clear
                        // buttons are hidden.
                        if (!isOpen) {
                            relative.requestFocus();
                            mEndRideReviewRl.animate().setDuration(250).translationY(0.f);
                            mBtnCrossEmail.setVisibility(View.GONE);
                            mBtnCrossName.setVisibility(View.GONE);
                            mBtnCrossPhone.setVisibility(View.GONE);
                        }
                    }
                });



        mChangeAvatarBtn = (TextView) findViewById(R.id.changeAvatarBtn);
        mChangeAvatarBtn.setTypeface(Data.getFontMedium(getApplicationContext()));
        mChangeAvatarBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards to the picture container's click handler, so both controls open the
                // same camera/gallery dialog.
                mReviewUserImageRL.performClick();
            }
        });

        mUserFirstName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clears an earlier first-name error as soon as text is present. An empty field
                // leaves any error in place.
                if (mUserFirstName.getText().toString().length() > 0) {
                    mEtFirstNameLayout.setError(null);
                    mEtFirstNameLayout.setErrorEnabled(false);
                }
            }
        });

        // Attaches Validation's input filters to the first and last name fields. What they allow
        // is decided inside Validation.
        Validation validation = new Validation();
        validation.setValidationFilter(Validation.TextType.FirstName, mUserFirstName);
        validation.setValidationFilter(Validation.TextType.LastName, mUserLastName);

        String[] fullnamearr = Data.userData.userName.split("\\s+");
        mNameEt.setText(Data.userData.userName);
        String s = "";
        for (int i = 1; i < fullnamearr.length; i++) {
            s += fullnamearr[i] + " ";
        }


        Utils.setupUI(findViewById(R.id.relroot), this);
        shadow = (ImageView) findViewById(R.id.shadow);
        // Shows the full stored number, dial code included, greyed out and neither focusable nor
        // clickable. Edits go through mPhoneEt instead.
        mUserPhone = (AppCompatEditText) findViewById(R.id.tvPhoneNumber);
        mUserPhone.setTypeface(Data.getFont(getApplicationContext()));
        mUserPhone.setText(Data.userData.phoneNo);
        mUserPhone.setTextColor(getResources().getColor(R.color.disabled_color));
        // One Snackbar serves every message on this screen. Each show call below is preceded by
        // setText, so the text passed here never appears. It is styled once, with a #505050
        // background and white text in the app font.
        mSnackBar = Snackbar.make(shadow, "Snacking with VectorDrawable", Snackbar.LENGTH_LONG);
        View snackBarView = mSnackBar.getView();
        snackBarView.setBackgroundColor(Color.parseColor("#505050"));
        TextView textView = (TextView) snackBarView.findViewById(R.id.snackbar_text);
        textView.setTypeface(Data.getFont(getApplicationContext()));
        textView.setTextColor(Color.WHITE);
        mUserPhone.setFocusable(false);
        mUserPhone.setClickable(false);

        headerText = (TextView) findViewById(R.id.title);
        headerText.setTypeface(Data.getFont(getApplicationContext()));
        // Leaving through the header finishes without saving, and any unsent edits are dropped.
        mBackBtn = (RelativeLayout) findViewById(R.id.backBtn);
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.left_out);
            }
        });

        // Picture taps open the chooser dialog, which checks permissions itself before showing.
        mReviewUserImageRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("On image Click", "Image click");
                showchooseImagePopup(ProfileActivity.this);
            }
        });

        // The temp image file is prepared only when all four permissions are held. Otherwise they
        // are requested with code 210, and onRequestPermissionsResult prepares the file whatever
        // the answer.
        if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                && (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                && (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
                && (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            // An existing file at the returned path is deleted before the reference is fetched
            // again, so whatever was there is removed before this visit uses it.
            mFileTemp = Utils.getTempImageFile();
            if (mFileTemp.exists()) {
                mFileTemp.delete();
            }
            mFileTemp = Utils.getTempImageFile();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{
                            Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.ACCESS_FINE_LOCATION
                    },
                    210);
        }

        mDoneButton = (Button) findViewById(R.id.doneBtn);
        mDoneButton.setTypeface(Data.getFont(getApplicationContext()), Typeface.BOLD);
        mDoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Checks stop at the first failure, in this order: empty name, empty phone, empty
                // email, phone shorter than 6 characters, email not matching the pattern. Only the
                // email is trimmed, so a name of spaces passes, and an email of spaces passes the
                // empty check but fails the pattern. For example, phone "12345" has length 5 and
                // gets the valid-number message.
                if (mNameEt.getText().toString().equalsIgnoreCase("")) {
                    mNameEt.requestFocus();
                    mSnackBar.setText("Please fill name.");
                    mSnackBar.show();
                } else if (mPhoneEt.getText().toString().equalsIgnoreCase("")) {
                    mSnackBar.setText("Please fill phone number.");
                    mSnackBar.show();
                    mPhoneEt.requestFocus();
                } else if (mEmailEt.getText().toString().equalsIgnoreCase("")) {
                    mSnackBar.setText("Please fill email.");
                    mSnackBar.show();
                    mEmailEt.requestFocus();
                } else if (mPhoneEt.getText().toString().length() < 6) {
                    mSnackBar.setText("Please enter valid phone number.");
                    mSnackBar.show();
                    mPhoneEt.requestFocus();
                } else if (!isEmailValid(mEmailEt.getText().toString().trim())) {
                    mSnackBar.setText("Please enter valid email.");
                    mSnackBar.show();
                    mEmailEt.requestFocus();
                } else {
                    Utils.hideSoftKeyboard(ProfileActivity.this, mEmailEt);
                    // With no flag set, Done does nothing: it sends no request and shows no
                    // message.
                    if (mIsNameChanged == 1 || mIsEmailChanged == 1 || mIsMobileChanged == 1 || isPicChange.equalsIgnoreCase("1")) {
                        // Permissions are checked again here because they may have been refused at
                        // start-up. The request uses code 230, and editProfile then runs only if
                        // the first result, CAMERA, is granted.
                        if ((ActivityCompat.checkSelfPermission(ProfileActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                                && (ActivityCompat.checkSelfPermission(ProfileActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                                && (ActivityCompat.checkSelfPermission(ProfileActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
                                && (ActivityCompat.checkSelfPermission(ProfileActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                            editProfile();
                        } else {
                            ActivityCompat.requestPermissions(ProfileActivity.this, new String[]{
                                            Manifest.permission.CAMERA,
                                            Manifest.permission.READ_EXTERNAL_STORAGE,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                            Manifest.permission.ACCESS_FINE_LOCATION
                                    },
                                    230);
                        }
                    }
                }
            }
        });
        // Opens ChangePassword with a slide in from the right, the mirror of the left slide used
        // when leaving. This screen stays underneath.
        TextView changePasswordBtn = (TextView) findViewById(R.id.changePasswordBtn);
        changePasswordBtn.setTypeface(Data.getFontMedium(getApplicationContext()));
        changePasswordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                startActivity(new Intent(ProfileActivity.this, ChangePassword.class));
                overridePendingTransition(R.anim.right_in, R.anim.right_out);
            }
        });




        // The temp file is reset a second time here, whether or not permissions were granted
        // above.
        mFileTemp = Utils.getTempImageFile();
        if (mFileTemp.exists()) {
            mFileTemp.delete();
        }
        mFileTemp = Utils.getTempImageFile();
        try {
            // skipMemoryCache stops Picasso from reusing a bitmap already in its memory cache for
            // the same URL. Any exception while building the request is dropped, and the view
            // keeps the image from its layout.
            Picasso.with(this)
                    .load(Data.userData.userImage)
                    .skipMemoryCache()
                    .transform(new CircleTransform())
                    .into(mReviewUserImage);
        } catch (Exception e) {
        }


    }

    /**
     * Returns true only when the whole string matches Android's EMAIL_ADDRESS pattern. The Done
     * handler passes the trimmed text.
     */
    boolean isEmailValid(CharSequence email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    /**
     * Scales by the physical horizontal dpi over the 160 dpi baseline rather than by the logical
     * density. On a 480 dpi screen, 12 dp gives round(12 × 3) = 36 px.
     */
    public int dpToPx(double dp) {
        double px = dp * (getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT);
        return (int) Math.round(px);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {

            // 291: gallery pick, 294: camera capture
            if (requestCode == 291 ||
                    requestCode == 294) {
                // mImageChooserManager is created by whichever chooser method started the pick,
                // and again here when this screen was recreated while the pick was open.
                // Results are forwarded only on RESULT_OK, so a cancelled pick leaves the picture
                // unchanged.
                if (mImageChooserManager == null) {
                    mImageChooserManager = new ImageChooserManager(this, requestCode, "myfolder", true);
                    mImageChooserManager.setImageChooserListener(this);
                }
                // submit hands the returned intent to the chooser, which reports the processed
                // image through onImageChosen or onError.
                mImageChooserManager.submit(requestCode, data);
            }
        }

        // On a successful result with code 109, refills every field and the picture from
        // Data.userData. The stored phone must contain "-" followed by digits, because arr[1] is
        // read without the guard used in onCreate. Refilling runs the text watchers, which set the
        // name and email flags back to 0. The crosses are hidden afterwards because the name
        // watcher shows its cross for any non-empty text.
        if (requestCode == 109 && resultCode == Activity.RESULT_OK) {
            mEmailEt.setText(Data.userData.email);
            mNameEt.setText(Data.userData.userName);
            String[] arr = Data.userData.phoneNo.split("-");
            mPhoneEt.setText(arr[1]);

            // resize(300, 300) with centerCrop fills a 300 px square and cuts off the overflow
            // before CircleTransform rounds the result.
            Picasso.with(this)
                    .load(Data.userData.userImage)
                    .transform(new CircleTransform())
                    .resize(300, 300).centerCrop()
                    .skipMemoryCache()
                    .into(mReviewUserImage);
            mBtnCrossEmail.setVisibility(View.GONE);
            mBtnCrossName.setVisibility(View.GONE);
            mBtnCrossPhone.setVisibility(View.GONE);

        }

        // The cropped image becomes both the preview and the file that Done uploads.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK) {
                Uri resultUri = result.getUri();
                // The crop output's path is taken as a local file and becomes the upload file.
                // isPicChange stays at the "1" set in onImageChosen.
                mFileTemp = new File(resultUri.getPath());

                Picasso.with(this)
                        .load(resultUri)
                        .transform(new CircleTransform())
                        .resize(300, 300).centerCrop()
                        .skipMemoryCache()
                        .into(mReviewUserImage);
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
                // Without a cropped image the picture is not changed.
                isPicChange = "0";
                mSnackBar.setText("The image could not be cropped.");
                mSnackBar.show();
            }
        }
    }

    /**
     * Sends the update only when AppStatus reports a connection. Otherwise an alert shows the
     * check-internet message and nothing else changes. A loading dialog stays up until a callback
     * runs, and both success and failure dismiss it.
     */
    public void editProfile() {
        if (AppStatus.getInstance(getApplicationContext()).isOnline(getApplicationContext())) {

            DialogPopup.showLoadingDialog(ProfileActivity.this, getString(R.string.loading));

            Log.i("new_username", mUserFirstName.getText().toString() + " " + mUserLastName.getText().toString());
            Log.i("user_pic", isPicChange);

            // The name is always sent from the field, whether changed or not, and is not trimmed.
            final String fullName = mNameEt.getText().toString();
            // An email or phone the watchers saw no change in is sent as it is stored.
            final String email = mIsEmailChanged == 1 ? mEmailEt.getText().toString().trim() : Data.userData.email;
            // A changed phone is rebuilt as dial code + "-" + digits. For example, "+1" and
            // "5550100" send "+1-5550100", the same form the phone watcher compares against.
            final String phoneNo = mIsMobileChanged == 1 ? country.getDialCode() + "-" + mPhoneEt.getText().toString() : Data.userData.phoneNo;
            try {
                // Sends the access token, the name, email and phone fields, the picture flag and
                // mFileTemp. The file is attached even when isPicChange is "0".
                RestClient.getApiService().updateProfile(new TypedString(Data.userData.accessToken), new TypedString(fullName),
                        new TypedString(email), new TypedString(phoneNo), new TypedString(isPicChange),
                        new TypedFile("image/jpeg", mFileTemp), new Callback<String>() {
                            private JSONObject jObj;

                            @Override
                            public void success(String response, Response response2) {
                                Log.v("Server response", "response = " + response);
                                try {
                                    // A reply with no "error" key, or with a JSON null there,
                                    // counts as success, and its "log" text is shown. A reply that
                                    // is not JSON, or lacks an expected key, lands in the catch
                                    // and shows the connection-lost message instead.
                                    jObj = new JSONObject(response);
                                    if (jObj.isNull("error")) {
                                        String log = jObj.getString("log");
                                        new DialogPopup().alertPopup(ProfileActivity.this, "", log);
                                        // Set before the cache is updated. If reading user_image
                                        // then throws, the flag is already true, the catch shows
                                        // the connection-lost alert, and the cache is not saved.
                                        isProfileUpdated = true;
                                        // "user_image" is read only when a new picture was sent.
                                        // Either way, only the name, email, phone and image URL are
                                        // written back to the cached user data before it is saved.
                                        if (isPicChange.equalsIgnoreCase("1")) {
                                            Data.userData.userName = fullName;
                                            Data.userData.userImage = jObj.getString("user_image");
                                        } else {
                                            Data.userData.userName = fullName;
                                        }
                                        Data.userData.email = email;
                                        Data.userData.phoneNo = phoneNo;
                                        // Saved under the same "USER_DATA" key that onCreate reads
                                        // when Data.userData is null, so the edit outlives the
                                        // in-memory copy.
                                        Prefs.with(getApplicationContext()).save("USER_DATA", Data.userData);
                                    } else {
                                        int flag = jObj.getInt("flag");
                                        String errorMessage = jObj.getString("error");
                                        // The flag is compared with the code that
                                        // ApiResponseFlags gives each value.
                                        if (ApiResponseFlags.INVALID_ACCESS_TOKEN.getOrdinal() == flag) {
                                            // An invalid-token flag logs the user out through
                                            // HomeActivity instead of showing the error text.
                                            HomeActivity.logoutUser(ProfileActivity.this);
                                        } else {
                                            new DialogPopup().alertPopup(ProfileActivity.this, "", errorMessage);
                                        }
                                    }
                                } catch (Exception exception) {

                                    exception.printStackTrace();
                                    new DialogPopup().alertPopup(ProfileActivity.this, "", "Connection lost. Please try again later.");
                                }
                                // Runs after either branch and after the catch, so the loading
                                // dialog closes for every reply, parsed or not.
                                DialogPopup.dismissLoadingDialog();
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                // Network and HTTP failures take this path. The user sees the same
                                // connection-lost message used for unreadable replies.
                                Log.e("request fail", error.toString());
                                DialogPopup.dismissLoadingDialog();

                                new DialogPopup().alertPopup(ProfileActivity.this, "", "Connection lost. Please try again later.");
                            }
                        });
                // The request runs asynchronously with its Callback, so this log line runs before
                // any reply arrives.
                Log.i("image", "" + mFileTemp);

            } catch (Exception e) {
                // Exceptions while building or queuing the request are only printed.
                e.printStackTrace();
            }

        } else {
            new DialogPopup().alertPopup(ProfileActivity.this, "", getString(R.string.check_internet_message));
        }
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Window focus comes back once anything shown over this screen closes. Clearing the flag
        // before finishing makes the close happen only once.
        if (hasFocus && isProfileUpdated) {
            isProfileUpdated = false;
            finish();
            overridePendingTransition(R.anim.left_in, R.anim.left_out);
        }
    }

    /**
     * onActivityResult uses request code 291 to rebuild a chooser when this one is gone. If
     * choose() throws, the error is printed and no picker opens.
     */
    private void chooseImageFromGallery() {
        mImageChooserManager = new ImageChooserManager(ProfileActivity.this, 291, "myfolder", true);
        mImageChooserManager.setImageChooserListener(ProfileActivity.this);
        try {
            mImageChooserManager.choose();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Camera counterpart of the gallery chooser, using code 294. Failures are handled the same
     * way: they are printed and nothing changes.
     */
    private void chooseImageFromCamera() {
        mImageChooserManager = new ImageChooserManager(this, 294, "myfolder", true);
        mImageChooserManager.setImageChooserListener(this);
        try {
            mImageChooserManager.choose();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds the two-button dialog with its buttons relabelled Camera and Gallery and its header
     * and cross button hidden. A tap on the outer frame or outside the dialog dismisses it. The
     * dialog is shown only when all four permissions are held; otherwise they are requested with
     * code 225. Any exception during setup is printed and no dialog appears.
     */
    public void showchooseImagePopup(Activity passedCon) {
        try {
            final Dialog dialog = new Dialog(passedCon, R.style.DialogTheme);
            dialog.getWindow().getAttributes().windowAnimations = R.style.Animations_LoadingDialogFade;
            dialog.setContentView(R.layout.dialog_custom_two_btn);
            FrameLayout rv = (FrameLayout) dialog.findViewById(R.id.rv);
            rv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            new ASSL(passedCon, rv, 1134, 720, true);
            dialog.getWindow().getAttributes().dimAmount = Data.DIALOG_DIM_AMOUNT;
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            TextView headText = (TextView) dialog.findViewById(R.id.textHead);
            headText.setTypeface(Data.getFont(passedCon), Typeface.BOLD);
            headText.setVisibility(View.GONE);
            TextView textMsg = (TextView) dialog.findViewById(R.id.textMessage);
            textMsg.setText("Choose Image Via");
            TextView okButton = (TextView) dialog.findViewById(R.id.btnOk);
            okButton.setTypeface(Data.getFont(passedCon));
            okButton.setText("Camera");
            // btnOk serves as the Camera choice and btnCancel as Gallery. Each dismisses the
            // dialog before starting its chooser.
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    chooseImageFromCamera();
                }
            });

            TextView btnCancel = (TextView) dialog.findViewById(R.id.btnCancel);
            btnCancel.setText("Gallery");
            btnCancel.setTypeface(Data.getFont(passedCon));
            btnCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    chooseImageFromGallery();
                }
            });
            // Replaces the regular font set on both buttons above with the medium weight.
            okButton.setTypeface(Data.getFontMedium(passedCon));
            btnCancel.setTypeface(Data.getFontMedium(passedCon));

            Button btncross = (Button) dialog.findViewById(R.id.crossbtn);
            btncross.setTypeface(Data.getFont(passedCon));
            btncross.setVisibility(View.GONE);
            btncross.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });
            if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                    && (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                    && (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
                    && (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                dialog.show();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{
                                Manifest.permission.CAMERA,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.ACCESS_FINE_LOCATION
                        },
                        225);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 210: startup request, 225: image chooser, 230: profile update
        switch (requestCode) {
            case 210:
                // The start-up request prepares the temp file regardless of which permissions were
                // granted.
                mFileTemp = Utils.getTempImageFile();
                if (mFileTemp.exists()) {
                    mFileTemp.delete();
                }
                mFileTemp = Utils.getTempImageFile();
                break;
            case 225:
                // Only grantResults[0] is checked. With CAMERA listed first, granting the camera
                // alone reopens the dialog, whose own check then asks again for any permission
                // still missing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showchooseImagePopup(ProfileActivity.this);
                }
                break;
            case 230:
                // Uses the same first-result rule. editProfile itself does not check permissions
                // again.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    editProfile();
                }
                break;
        }
    }

    @Override
    public void onImageChosen(final ChosenImage chosenImage) {
        // The work is posted to the UI thread because it starts an activity and changes fields
        // that the UI handlers read.
        ProfileActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.v("onImageChosen called", "onImageChosen called");
                // A null image changes nothing. Otherwise the flag is set before cropping, and
                // mFileTemp points at the small thumbnail until a successful crop replaces it with
                // the cropped file. A crop that ends with neither success nor error leaves both
                // values as set here.
                if (chosenImage != null) {

                    isPicChange = "1";
                    mFileTemp = new File(chosenImage.getFileThumbnailSmall());
                    CropImage.activity(Uri.fromFile(mFileTemp))
                            .setGuidelines(CropImageView.Guidelines.ON)
                            .start(ProfileActivity.this);
                }
            }
        });

    }

    @Override
    public void onError(String s) {

        // Chooser errors are only logged. The picture, mFileTemp and isPicChange stay as they
        // were.
        Log.d("Profile", "Some error " + s);
    }

    public void onSelectImageClick(View view) {
        // Starts the crop library's own image picker activity.
        CropImage.startPickImageActivity(this);
    }
}
