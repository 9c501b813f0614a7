/*
 * Lets a driver share a referral code, and shows that code as styled text and as a QR image.
 * onCreate first builds the message pieces from resources. It then renders the code from
 * Data.userData and shows a prompt in place of the code when there is none, and finally wires the
 * share buttons. Each share path joins shareTextStart, or feedTextStart for the Facebook feed,
 * with the code and shareTextEnd, and hands the result to an intent or to FacebookLoginHelper.
 * Facebook sharing runs in two steps: a login, then facebookLoginCallback opens the feed dialog,
 * while onActivityResult passes results to the active Facebook Session.
 */
package com.dalvetia.driver.module.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidmads.library.qrgenearator.QRGEncoder;

import com.facebook.Session;
import com.google.zxing.WriterException;
import com.dalvetia.driver.R;
import com.dalvetia.driver.base.BaseActivity;
import com.dalvetia.driver.contants.Data;
import com.dalvetia.driver.utils.AppStatus;
import com.dalvetia.driver.utils.Log;
import com.dalvetia.driver.utils.facebook.FacebookLoginCallback;
import com.dalvetia.driver.utils.facebook.FacebookLoginHelper;

/**
 * This Activity is used for inviting drivers in several ways.<br>
 * This activity can share Referral Code through -
 * <ul>
 * <li>Facebook</li><li>Whatsapp</li><li>Messages</li><li>All applications</li>
 * </ul>
 * This activity also shows a QR Code generated from the Referral Code.
 *
 */

public class InviteDriverActivity extends BaseActivity {
    private ImageView mShareAllImg, mShareFacebookImg, mShareWhatsappImg, mShareEMailImg, mShareSMSImg, mQrCodeImage;
    private RelativeLayout mBackBtn;
    private TextView mTitle, tvGenerateReferralCode;
    private TextView mTextViewReferralCodeDisplay;
    private LinearLayout relative;
    private Bitmap mBitmap;
    /**
     * The three message pieces are empty until onCreate fills them, so a share made before that
     * would send only the code.
     */
    String shareTextStart = "";
    String feedTextStart = "";
    String shareTextEnd = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_driver);

        // The share text is built here because resources are only available once the activity
        // exists. Every message is a prefix, then the code, then shareTextEnd. With code ABC the
        // message reads "...referral code: ABC to get discount...".
        shareTextStart = "Hey, \nUse " + getResources().getString(R.string.app_name) + " app to call a taxi at your doorsteps. It is cheap, convenient and zero haggling. Use this referral code: ";
        feedTextStart = "Use " + getResources().getString(R.string.app_name) + " app to call a taxi at your doorsteps. It is cheap, convenient and zero haggling. Use this referral code: ";
        // The download link is lower-cased with the default locale before it is appended.
        shareTextEnd = " to get discount off your first ride.\nDownload it from here: " + getResources().getString(R.string.share_link_url).toLowerCase();

        relative = (LinearLayout) findViewById(R.id.relative);
        mBackBtn = (RelativeLayout) findViewById(R.id.backBtn);
        mTitle = (TextView) findViewById(R.id.title);
        mTitle.setTypeface(Data.getFont(getApplicationContext()));
        mQrCodeImage = (ImageView) findViewById(R.id.qrCodeImage);
        mTextViewReferralCodeDisplay = (TextView) findViewById(R.id.textViewReferralCodeDisplay);
        mTextViewReferralCodeDisplay.setTypeface(Data.getFontBold(getApplicationContext()));
        tvGenerateReferralCode = (TextView) findViewById(R.id.tvGenerateReferralCode);
        tvGenerateReferralCode.setTypeface(Data.getFontBold(getApplicationContext()));
        // The QR bitmap is built before the empty-code check below. On WriterException only a log
        // line runs, and the image view keeps whatever the layout gave it.
        QRGEncoder qrgEncoder = new QRGEncoder(Data.userData.referralCode, null, "TEXT_TYPE", 67);
        try {
            mBitmap = qrgEncoder.encodeAsBitmap();
            mQrCodeImage.setImageBitmap(mBitmap);
        } catch (WriterException e) {
            Log.v("String", e.toString());
        }

        mShareFacebookImg = (ImageView) findViewById(R.id.shareFacebookImg);
        mShareWhatsappImg = (ImageView) findViewById(R.id.shareWhatsappImg);
        mShareSMSImg = (ImageView) findViewById(R.id.shareSMSImg);
        mShareAllImg = (ImageView) findViewById(R.id.shareAllImg);
        // A driver without a code gets an empty span; the check below then shows the prompt.
        SpannableString spannableStringForTextView = new SpannableString(Data.userData.referralCode == null ? "" : Data.userData.referralCode);
        StyleSpan bs = new StyleSpan(Typeface.BOLD);
        ForegroundColorSpan fcs = new ForegroundColorSpan(getResources().getColor(R.color.second_interaction_color));
        spannableStringForTextView.setSpan(bs, 0, spannableStringForTextView.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringForTextView.setSpan(fcs, 0, spannableStringForTextView.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The code is shown only when it is non-null and non-empty. In every other branch the
        // prompt is shown and both the code text and the QR image are removed from the layout.
        if (Data.userData.referralCode != null) {
            if (!Data.userData.referralCode.isEmpty()) {
                if (!Data.userData.referralCode.equalsIgnoreCase("")) {
                    mTextViewReferralCodeDisplay.setText(Data.userData.referralCode);
                } else {
                    tvGenerateReferralCode.setVisibility(View.VISIBLE);
                    mTextViewReferralCodeDisplay.setVisibility(View.GONE);
                    mQrCodeImage.setVisibility(View.GONE);
                }
            } else {
                tvGenerateReferralCode.setVisibility(View.VISIBLE);
                mTextViewReferralCodeDisplay.setVisibility(View.GONE);
                mQrCodeImage.setVisibility(View.GONE);
            }
        } else {
            tvGenerateReferralCode.setVisibility(View.VISIBLE);
            mTextViewReferralCodeDisplay.setVisibility(View.GONE);
            mQrCodeImage.setVisibility(View.GONE);
        }
        mBackBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                InviteDriverActivity.this.finish();
                // Setting the slide-left transition right after finish makes it apply to this
                // exit, the same as the hardware back button.
                overridePendingTransition(R.anim.left_in, R.anim.left_out);
            }
        });
        mShareFacebookImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Facebook also needs AppStatus to report the device online, because the login
                // goes over the network. The other buttons do not check connectivity.
                if (Data.isTapable() && AppStatus.getInstance(getApplicationContext()).isOnline(getApplicationContext())) {
                    new FacebookLoginHelper().openFacebookSession(InviteDriverActivity.this, facebookLoginCallback, false);
                }
            }
        });
        mShareAllImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Data.isTapable()) {
                    shareToAll(Data.userData.referralCode);
                }
            }
        });
        mShareWhatsappImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Data.isTapable()) {
                    shareToWhatsapp(Data.userData.referralCode);
                }
            }
        });
        mShareSMSImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Unlike the other buttons, SMS is sent without the Data.isTapable() guard.
                sendSMSIntent(Data.userData.referralCode);
            }
        });
    }

    /**
     * Called after the Facebook login; opens the feed dialog with the Referral Code.
     */
    FacebookLoginCallback facebookLoginCallback = new FacebookLoginCallback() {

        @Override
        public void facebookLoginDone() {
            // The feed post uses feedTextStart, which has no greeting line. A second, shorter text
            // is built around the code, so with code ABC it reads "Use ABC as code & get discount
            // off your first ride".
            new FacebookLoginHelper().publishFeedDialog(InviteDriverActivity.this, feedTextStart + Data.userData.referralCode + shareTextEnd,
                    "Use " + Data.userData.referralCode + " as code & get discount off your first ride");
        }
    };

    /**
     * This method allows to share the Referral Code through other applications.
     */
    public void shareToAll(String referralCode) {
        try {
            Intent i = new Intent(android.content.Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(Intent.EXTRA_TEXT, shareTextStart + referralCode + shareTextEnd);
            // The chooser lists every app that accepts plain-text ACTION_SEND. With code ABC the
            // shared text is shareTextStart + "ABC" + shareTextEnd.
            startActivity(Intent.createChooser(i, "Share via"));
        } catch (Exception e) {

        }

    }

    public void shareToWhatsapp(String referralCode) {
        PackageManager pm = getPackageManager();
        try {

            Intent waIntent = new Intent(Intent.ACTION_SEND);
            waIntent.setType("text/plain");
            String text = shareTextStart + referralCode + shareTextEnd;

            PackageInfo info = pm.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
            //Check if package exists or not. If not then code
            //in catch block will be called
            Log.d("info", "=" + info);

            // Limiting the intent to the WhatsApp package sends it straight there without a
            // chooser. The package lookup above has already thrown if WhatsApp is absent.
            waIntent.setPackage("com.whatsapp");

            waIntent.putExtra(Intent.EXTRA_TEXT, text);
            startActivity(waIntent);

        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(this, "WhatsApp not Installed", Toast.LENGTH_SHORT).show();
        }
    }

    public void sendSMSIntent(String referralCode) {
        // "smsto:" with no number opens the SMS compose screen with an empty recipient. The
        // message goes in the "sms_body" extra that SMS apps read.
        Uri uri = Uri.parse("smsto:");
        Intent smsIntent = new Intent(Intent.ACTION_SENDTO, uri);

        smsIntent.putExtra("sms_body", shareTextStart + referralCode + shareTextEnd);
        try {
            startActivity(smsIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "No SMS app installed", Toast.LENGTH_SHORT).show();
        }
    }

    public void openMailIntent(String referralCode) {

        Intent mailIntent = new Intent(Intent.ACTION_SEND);
        mailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
        mailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name) + " Invite");
        mailIntent.putExtra(Intent.EXTRA_TEXT, shareTextStart + referralCode + shareTextEnd);
        // The message/rfc822 type limits the chooser to apps that handle email messages. The
        // subject is the app name followed by " Invite".
        mailIntent.setType("message/rfc822");
        startActivity(Intent.createChooser(mailIntent, "Choose an Email client:"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            // The Facebook login returns here, and forwarding it to the active Session completes
            // the login that leads to facebookLoginCallback. Any exception is printed and ignored,
            // so the screen stays open.
            Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        // The slide-left transition is set right after finish so it applies to this exit, matching
        // the in-screen back button.
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // System.gc() only requests a collection, and the runtime may ignore it.
        System.gc();
    }

}
