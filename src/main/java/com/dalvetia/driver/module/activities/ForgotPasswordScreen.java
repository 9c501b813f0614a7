/*
 * Lets a driver ask for a password reset by email address or by phone number with a country dial
 * code, and sends the request to the server through Retrofit. The two input fields exclude each
 * other: typing in one clears the other. After every edit, enableButton restyles the send button
 * and turns it on or off. The send click goes to forgotPasswordAsync for email or
 * forgotPasswordAsyncMobile for phone. Email success shows a dialog whose OK returns to
 * LoginActivity. Phone success with flag 109 writes the token and mobile into the shared Data
 * fields and opens OTPConfirmScreen.
 */
package com.dalvetia.driver.module.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mukesh.countrypicker.fragments.CountryPicker;
import com.mukesh.countrypicker.interfaces.CountryPickerListener;
import com.mukesh.countrypicker.models.Country;
import com.dalvetia.driver.R;
import com.dalvetia.driver.api.RestClient;
import com.dalvetia.driver.base.BaseActivity;
import com.dalvetia.driver.contants.Data;
import com.dalvetia.driver.utils.AppStatus;
import com.dalvetia.driver.utils.Log;
import com.dalvetia.driver.utils.Utils;
import com.dalvetia.driver.utils.views.DialogPopup;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import rmn.androidscreenlibrary.ASSL;

public class ForgotPasswordScreen extends BaseActivity {
	private View relMain;
	private RelativeLayout relative, mSendEmailBtn, mBackBtn;
	private TextInputEditText mEmailEt, mPhoneNoEt, mTvCountryCode;
	private TextInputLayout mEtPhoneLayout,etEmailLayout;
	private TextView mForgotPasswordHelpText, mTextSignUp, mExtraTextForScroll,mTitle;
	private ImageView mArrow, mCountryFlag,mBtnCrossPhone, mBtnCrossEmail;
	private LinearLayout mMainLinear;
	/**
	 * Dial code put in front of the phone number on send; onCreate sets it from the device's
	 * country, and each selection in the picker replaces it.
	 */
	private String countryCode = "";
	Dialog dialog;
	private RelativeLayout mRelativeEmail,mRelativePhone;
	private static int REG_AS_CUSTOMER = 0;
	/**
	 * When true, the next time the window gains focus onWindowFocusChanged clears it and opens
	 * OTPConfirmScreen.
	 */
	private boolean isPasswordSend = false;

	/**
	 * Static, so it outlives this activity instance; onCreate copies it into the phone field, so a
	 * non-empty value clears the email field and enables the send button through the phone
	 * watchers.
	 */
	static String emailAlready = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgot_password);
		mArrow = (ImageView) findViewById(R.id.arrow);
		getWindow().setBackgroundDrawableResource(R.drawable.bg_android);
		mBackBtn = (RelativeLayout) findViewById(R.id.backBtn);
		relative = (RelativeLayout) findViewById(R.id.relative);
		mForgotPasswordHelpText = (TextView) findViewById(R.id.forgotPasswordHelpText);
		mForgotPasswordHelpText.setTypeface(Data.getFont(getApplicationContext()));
		mTextSignUp = (TextView) findViewById(R.id.textSignUp);
		mMainLinear = (LinearLayout) findViewById(R.id.mainLinear);
		mEmailEt = (TextInputEditText) findViewById(R.id.emailEt);
		mEmailEt.setTypeface(Data.getFont(getApplicationContext()));
		etEmailLayout = (TextInputLayout) findViewById(R.id.etEmailLayout);
		mEtPhoneLayout = (TextInputLayout)findViewById(R.id.etPhoneLayout);
		mSendEmailBtn = (RelativeLayout) findViewById(R.id.sendEmailBtn);
		mExtraTextForScroll = (TextView) findViewById(R.id.extraTextForScroll);
		mRelativeEmail = (RelativeLayout)findViewById(R.id.relativeEmail);
		mBtnCrossEmail = (ImageView) findViewById(R.id.btnCrossEmail);
		mBtnCrossEmail.setVisibility(View.GONE);
		mBtnCrossEmail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mEmailEt.setText("");
			}
		});
		// Collapsed layout for an empty, unfocused email field; the focus listener switches
		// between this and the taller focused padding (10 vs 12 dp on the container, 0 vs 6.3 dp
		// of top padding on the field).
		mRelativeEmail.setPadding(0, dpToPx(10), 0, 0);
		mEmailEt.setPadding(dpToPx(14),0,0,0);

		mEmailEt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mEmailEt.setFocusable(true);
				Utils.showSoftKeyboard(ForgotPasswordScreen.this, mEmailEt);
			}
		});

		Utils.setupUI(findViewById(R.id.relative), this);
		
		mEmailEt.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// While focused, the cross button shows only if the field already holds text.
				if (hasFocus) {
					if (mEmailEt.getText().toString().length() > 0) {
						mBtnCrossEmail.setVisibility(View.VISIBLE);
					} else {
						mBtnCrossEmail.setVisibility(View.GONE);
					}
					mEmailEt.setPadding(dpToPx(14),dpToPx(6.3),0,0);
					mRelativeEmail.setPadding(0,dpToPx(12),0,0);
					Utils.showSoftKeyboard(ForgotPasswordScreen.this, mEmailEt);
				} else {
					mBtnCrossEmail.setVisibility(View.GONE);
					// On focus loss the focused padding stays if text remains; only a blank or
					// whitespace-only field goes back to the collapsed padding.
					if(mEmailEt.getText().toString().trim().equalsIgnoreCase("")){
						mEmailEt.setPadding(dpToPx(14),0,0,0);
						mRelativeEmail.setPadding(0,dpToPx(10),0,0);
					}
				}
			}
		});

		// Typing in the email field clears the phone field, so at most one of the two is
		// non-empty. That setText("") runs the phone watcher with empty text, which only hides its
		// cross button, so the two watchers do not loop.
		mEmailEt.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				if(mEmailEt.getText().toString().length() > 0 ) {
					mPhoneNoEt.setText("");
					mPhoneNoEt.setPadding(0,0,0,0);
					mRelativePhone.setPadding(0,dpToPx(10),0,0);
					mBtnCrossEmail.setVisibility(View.VISIBLE);
				} else {
					mBtnCrossEmail.setVisibility(View.GONE);
				}
				// Runs on every edit, including clears made by the other field's watcher, so the
				// button state always matches both fields.
				enableButton();
			}

			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
			}
		});

		mPhoneNoEt = (TextInputEditText) findViewById(R.id.phoneEt);
		mEtPhoneLayout.setTypeface(Data.getFont(getApplicationContext()));
		mPhoneNoEt.setTypeface(Data.getFont(getApplicationContext()));
		mBtnCrossPhone = (ImageView) findViewById(R.id.btnCrossPhone);
		mBtnCrossPhone.setVisibility(View.GONE);
		mBtnCrossPhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPhoneNoEt.setText("");
			}
		});

		mPhoneNoEt.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				if(mPhoneNoEt.getText().toString().length() > 0 ) {
					mEmailEt.setText("");
					mEmailEt.setPadding(dpToPx(14),0,0,0);
					mRelativeEmail.setPadding(0,dpToPx(10),0,0);
					mBtnCrossPhone.setVisibility(View.VISIBLE);
				} else {
					mBtnCrossPhone.setVisibility(View.GONE);
				}
				enableButton();
			}
			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {
			}
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
			}
		});

		//set default country to device default country
		CountryPicker picker;
		// Sets the flag and dial code from the device's country as the country-picker library
		// resolves it, before the user picks anything.
		picker = CountryPicker.newInstance("Select Country");
		Country country = picker.getUserCountryInfo(this);
		Drawable d = getResources().getDrawable(country.getFlag());
		mCountryFlag = (ImageView) findViewById(R.id.countryFlag);
		mCountryFlag.setBackground(d);
		countryCode = country.getDialCode();

		mCountryFlag.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final CountryPicker picker;
				picker = CountryPicker.newInstance("Select Country");
				picker.show(getSupportFragmentManager(), "COUNTRY_PICKER");
				// Picking a country replaces countryCode and the flag, then dismisses this picker
				// instance; the local is final so the listener can reach it.
				picker.setListener(new CountryPickerListener() {
					@Override
					public void onSelectCountry(String name, String code, String dialCode,int flagDrawableResID) {
						countryCode = dialCode;
						Drawable d = ActivityCompat.getDrawable(ForgotPasswordScreen.this, flagDrawableResID);
						mCountryFlag.setBackground(d);
						picker.dismiss();
					}
				});
			}
		});

		mRelativePhone = (RelativeLayout)findViewById(R.id.relativePhone);

		mPhoneNoEt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.showSoftKeyboard(ForgotPasswordScreen.this, mPhoneNoEt);
			}
		});

		mPhoneNoEt.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					mPhoneNoEt.setPadding(0,dpToPx(6.3),0,0);
					mRelativePhone.setPadding(0,dpToPx(12),0,0);
					// Slides the form up by a tenth of the container's measured height, e.g. 1200
					// px gives -120 px over 250 ms; the keyboard listener slides it back to 0 when
					// the keyboard closes.
					mMainLinear.animate().setDuration(250)
							.translationY(-(relative.getMeasuredHeight() / 10));
					Utils.showSoftKeyboard(ForgotPasswordScreen.this, mPhoneNoEt);
				}else if(mPhoneNoEt.getText().toString().trim().equalsIgnoreCase("")){
					mPhoneNoEt.setPadding(0,0,0,0);
					mRelativePhone.setPadding(0,dpToPx(10),0,0);
				}
			}
		});

		KeyboardVisibilityEvent.setEventListener(
				this,
				new KeyboardVisibilityEventListener() {
					@Override
					public void onVisibilityChanged(boolean isOpen) {
						// When the keyboard closes, focus moves to the outer layout so both text
						// fields run their unfocused branch (empty fields get collapsed padding),
						// and both cross buttons are hidden.
						if (!isOpen){
							relative.requestFocus();
							mBtnCrossPhone.setVisibility(View.GONE);
							mBtnCrossEmail.setVisibility(View.GONE);
							mMainLinear.animate().setDuration(250)
									.translationY(0);
						}else{
							if(mPhoneNoEt.getText().toString().length() > 0) {
								mBtnCrossPhone.setVisibility(View.VISIBLE);
							} else {
								mBtnCrossPhone.setVisibility(View.GONE);
							}
							if(mEmailEt.getText().toString().length() > 0) {
								mBtnCrossEmail.setVisibility(View.VISIBLE);
							} else {
								mBtnCrossEmail.setVisibility(View.GONE);
							}
						}
					}
				});

		// The back button and the system back key both start LoginActivity with a left slide and
		// finish this screen.
		mBackBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(ForgotPasswordScreen.this,
						LoginActivity.class));
				overridePendingTransition(R.anim.left_in, R.anim.left_out);
				finish();
			}
		});

		// A second watcher on the phone field, run alongside the first; once text is present it
		// clears any error shown on the phone layout.
		mPhoneNoEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if(mPhoneNoEt.getText().toString().length() >0) {
					mEtPhoneLayout.setError(null);
					mEtPhoneLayout.setErrorEnabled(false);
				}
				enableButton();
			}
		});
		// A filled email is sent; otherwise a filled phone is sent as "dialCode-number". An email
		// that fails the platform email pattern, or two blank fields, return without any message.
		mSendEmailBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String email = mEmailEt.getText().toString().trim();
				String phone = mPhoneNoEt.getText().toString().trim();
				if (email.equalsIgnoreCase("")) {
					if (!phone.equalsIgnoreCase("")) {
						// The dial code and trimmed number are joined by a hyphen, so a code of
						// +44 and number 7700900123 send "+44-7700900123".
						forgotPasswordAsyncMobile(ForgotPasswordScreen.this, countryCode + "-" + phone);
					}
					return;
				}
				if (!email.equalsIgnoreCase("")) {
					if (!isEmailValid(email)) {
						return;
					}
					forgotPasswordAsync(ForgotPasswordScreen.this, email);
				}
			}
		});

		mEmailEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId,
										  KeyEvent event) {
				// IME_MASK_ACTION strips the option flags, so Done matches whatever flags the
				// keyboard sets; Done reuses the send button's click path. Returning true consumes
				// every editor action, not only Done.
				switch (actionId & EditorInfo.IME_MASK_ACTION) {
				case EditorInfo.IME_ACTION_DONE:
					mSendEmailBtn.performClick();
					break;
				}
				return true;
			}
		});

		mPhoneNoEt.setText(emailAlready);
		mEmailEt.setSelection(mEmailEt.getText().toString().length());
		Data.phoneNo.split("-");
		mRelativePhone.setPadding(0,dpToPx(10),0,0);
		// Initial collapsed padding for the phone field and its container, applied after the
		// seeding above.
		mPhoneNoEt.setPadding(dpToPx(14),0,0,0);
	}

	/**
	 * Converts dp to whole pixels by scaling with the screen's horizontal dpi over the 160 dpi
	 * baseline and rounding; e.g. at an xdpi of 480, 6.3 dp gives 18.9 and rounds to 19 px.
	 */
	public int dpToPx(double dp) {
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		double px = dp * (displayMetrics.xdpi / (float) DisplayMetrics.DENSITY_DEFAULT);
		return (int) Math.round(px);
	}

	/**
	 * Shows a non-cancelable message dialog whose only exit is OK, which starts LoginActivity and
	 * finishes this screen. An empty title falls back to the alert string, though the heading view
	 * is then hidden. An exception before show() is printed, and no dialog appears.
	 */
	public void alertdialog(String title, String msg) {
		try {

			String alerthead = "";
			alerthead = title;
			if ("".equalsIgnoreCase(title)) {
				alerthead = getResources().getString(R.string.alert);
			}

			dialog = new Dialog(this, R.style.DialogTheme);
			dialog.getWindow().getAttributes().windowAnimations = R.style.Animations_LoadingDialogFade;
			dialog.setContentView(R.layout.dialog_custom_message);

			FrameLayout rv = (FrameLayout) dialog.findViewById(R.id.rv);
			new ASSL(this, rv, 1134 , 720, false);
			dialog.getWindow().getAttributes().dimAmount = Data.DIALOG_DIM_AMOUNT;
			dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);

			TextView dialogHead = (TextView) dialog.findViewById(R.id.textHead);
			dialogHead.setTypeface(Data.getFontMedium(this));
			TextView dialogText = (TextView) this.dialog.findViewById(R.id.textMessage);
			dialogText.setTypeface(Data.getFont(this));
			ImageView textImg = (ImageView) dialog.findViewById(R.id.textImg);

			dialogText.setMovementMethod(new ScrollingMovementMethod());
			// Caps the message height and enables scrolling, so a long server message stays inside
			// the dialog.
			dialogText.setMaxHeight((int)(800 * ASSL.Yscale()));
			dialogHead.setText(alerthead);
			dialogText.setText(msg);
			dialogHead.setVisibility(View.GONE);
			textImg.setVisibility(View.GONE);
			TextView btnOK = (TextView) dialog.findViewById(R.id.btnOk);
			btnOK.setTypeface(Data.getFontMedium(this));

			btnOK.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					Intent intent = new Intent(ForgotPasswordScreen.this, LoginActivity.class);
					startActivity(intent);
					finish();
				}
			});
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Email reset request. When offline it shows the check-internet popup and sends nothing. The
	 * callback runs later, and every success and failure path dismisses the loading dialog.
	 */
	private void forgotPasswordAsync(final Activity activity, String email) {
		if (AppStatus.getInstance(getApplicationContext()).isOnline(getApplicationContext())) {
			DialogPopup.showLoadingDialog(activity, getString(R.string.loading));
			Log.i("email", "=" + email);
			RestClient.getApiService().forgotPasswordAsync(email, new Callback<String>() {
				private JSONObject jObj;

				@Override
				public void success(String result, Response response) {
					Log.v("Server response", "response = " + result);
					try {
						jObj = new JSONObject(result);
						// isNull treats a missing key and a JSON null alike, so only a non-null
						// "error" counts as failure. The invalid-token text is matched
						// case-insensitively and logs the user out instead of being shown.
						if (!jObj.isNull("error")) {
							String errorMessage = jObj.getString("error");
							if("invalid access token".equalsIgnoreCase(errorMessage.toLowerCase())){
								HomeActivity.logoutUser(activity);
							} else {
								new DialogPopup().alertPopup(activity, "", errorMessage);
							}
						} else {
							// The success text comes from "log"; if that key is missing, getString
							// throws and the catch shows the connection-lost popup.
							alertdialog("",jObj.getString("log"));
							LoginActivity.emailFromForgotPassword = "";
						}
					} catch (Exception exception) {
						exception.printStackTrace();
						new DialogPopup().alertPopup(activity, "", "Connection lost. Please try again later.");
					}
					DialogPopup.dismissLoadingDialog();
				}

				@Override
				public void failure(RetrofitError error) {
					Log.e("request fail", error.toString());
					DialogPopup.dismissLoadingDialog();
					new DialogPopup().alertPopup(activity, "", "Connection lost. Please try again later.");
				}
			});
		} else {
			new DialogPopup().alertPopup(activity, "", getString(R.string.check_internet_message));
		}
	}

	/**
	 * Phone reset request, following the same online check and loading-dialog handling as the
	 * email request.
	 */
	private void forgotPasswordAsyncMobile(final Activity activity, String phone) {
		if (AppStatus.getInstance(getApplicationContext()).isOnline(getApplicationContext())) {
			DialogPopup.showLoadingDialog(activity, getString(R.string.loading));
			Log.i("email", "=" + phone);
			RestClient.getApiService().forgotPasswordAsyncMobile(phone, new Callback<String>() {
				private JSONObject jObj;

				@Override
				public void success(String result, Response response) {
					Log.v("Server response", "response = " + result);
					try {
						jObj = new JSONObject(result);
						// has("error") is true even when the value is JSON null, unlike the isNull
						// check in the email path.
						if(jObj.has("error")){
							new DialogPopup().alertPopup(ForgotPasswordScreen.this, "", jObj.getString("error"));
						}
						else{
							// Only flag 109 moves on: the token and mobile go into shared Data
							// fields, and OTPConfirmScreen also gets the mobile as the "is_forgot"
							// extra. Any other flag shows nothing; a missing flag throws and shows
							// the connection-lost popup.
							if (jObj.getInt("flag") == 109) {
								Data.accessToken = jObj.getString("access_token");
								Data.phoneNo     = jObj.getString("driver_mobile");
								final String driverMobile = jObj.getString("driver_mobile");
								Intent intent_sms = new Intent(ForgotPasswordScreen.this, OTPConfirmScreen.class);
								intent_sms.putExtra("is_forgot", "" +driverMobile);
								startActivity(intent_sms);
								overridePendingTransition(R.anim.right_in, R.anim.right_out);
								finish();
							} 
						}
					} catch (Exception exception) {
						exception.printStackTrace();
						new DialogPopup().alertPopup(activity, "", "Connection lost. Please try again later.");
					}
					DialogPopup.dismissLoadingDialog();
				}

				@Override
				public void failure(RetrofitError error) {
					Log.e("request fail", error.toString());
					DialogPopup.dismissLoadingDialog();
					new DialogPopup().alertPopup(activity, "", "Connection lost. Please try again later.");
				}
			});
		} else {
			new DialogPopup().alertPopup(activity, "", getString(R.string.check_internet_message));
		}
	}

	/**
	 * Uses Android's built-in email pattern, which must match the whole string, not just part of
	 * it.
	 */
	private boolean isEmailValid(CharSequence email) {
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	@Override
	public void onBackPressed() {
		startActivity(new Intent(ForgotPasswordScreen.this, LoginActivity.class));
		overridePendingTransition(R.anim.left_in, R.anim.left_out);
		finish();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}
	
	/**
	 * The button turns on when either field has non-whitespace text. Whitespace in both counts as
	 * empty and blocks clicks, which matches the trimmed checks in the send handler.
	 */
	private void enableButton() {
		
		if(mPhoneNoEt.getText().toString().trim().equalsIgnoreCase("")
				&& mEmailEt.getText().toString().trim().equalsIgnoreCase("")) {
			
			mSendEmailBtn.setBackgroundResource(R.color.bottom_black);
			mArrow.setBackgroundResource(R.drawable.right_arrow);
			mTextSignUp.setTextColor(getResources().getColor(R.color.text_color_on_bg));
			mSendEmailBtn.setEnabled(false);
			mSendEmailBtn.setClickable(false);
			
			return;
		}
		
		mSendEmailBtn.setBackgroundResource(R.drawable.main_interaction_btn_selector);
		mArrow.setBackgroundResource(R.drawable.right_arrow_white);
		mTextSignUp.setTextColor(getResources().getColor(R.color.white));
		mSendEmailBtn.setEnabled(true);
		mSendEmailBtn.setClickable(true);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The flag is cleared before the new activity starts, so repeated focus gains open
		// OTPConfirmScreen only once.
		if(isPasswordSend){
			if(hasFocus){
				isPasswordSend = false;
				startActivity(new Intent(ForgotPasswordScreen.this, OTPConfirmScreen.class));
				overridePendingTransition(R.anim.left_in, R.anim.left_out);
				finish();
			}
		}
	}

}
