/*
 * Gives each screen that extends it the device and app details that the server calls send.
 * onCreate stores the version name in versionName and fills Data's appVersion, packageName, device
 * ID, device name, OS version and country, so a subclass must call super.onCreate before it reads
 * any of them. setupCountryFlag first sets dialCode from the device's country. After that, each
 * pick in the country picker replaces it, so dialCode holds the latest choice when a form is sent.
 */
package com.dalvetia.driver.base;

import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.dalvetia.driver.contants.Data;
import com.mukesh.countrypicker.fragments.CountryPicker;
import com.mukesh.countrypicker.interfaces.CountryPickerListener;
import com.mukesh.countrypicker.models.Country;

import java.util.Locale;

/**
 * Base of the app's screens: fills Data's device fields and the app version the login calls send.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Stays "" if the package lookup below throws; LoginActivity sends it to the server as the app
     * version.
     */
    protected String versionName = "";

    /** The dial code of the country shown on the flag that setupCountryFlag wired. */
    protected String dialCode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A lookup failure is only logged: versionName stays "", Data.appVersion keeps whatever it
        // held before, and the device fields below are still filled.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = info.versionName;
            Data.appVersion = info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        Data.packageName = getPackageName();
        // ANDROID_ID, the per-device value that the login and OTP calls send as the device ID.
        Data.uniqueDeviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        Data.deviceName = Build.MANUFACTURER + " " + Build.MODEL;
        Data.osVersion = Build.VERSION.RELEASE;
        // The country's name in English, such as "Germany", whatever language the phone is set to.
        Data.country = Locale.getDefault().getDisplayCountry(Locale.ENGLISH);
    }

    /** Shows the device country's flag and takes its dial code; a tap on the flag picks another country. */
    protected void setupCountryFlag(final ImageView flag) {
        // Until the user picks a country, dialCode and the flag come from the country the picker
        // detects for the device.
        Country country = CountryPicker.newInstance("Select Country").getUserCountryInfo(this);
        dialCode = country.getDialCode();
        flag.setBackground(getResources().getDrawable(country.getFlag()));
        flag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final CountryPicker picker = CountryPicker.newInstance("Select Country");
                picker.show(getSupportFragmentManager(), "COUNTRY_PICKER");
                // Each chosen country replaces dialCode and the flag, and the picker then closes
                // itself.
                picker.setListener(new CountryPickerListener() {
                    @Override
                    public void onSelectCountry(String name, String code, String chosenDialCode, int flagDrawableResID) {
                        dialCode = chosenDialCode;
                        flag.setBackground(ActivityCompat.getDrawable(BaseActivity.this, flagDrawableResID));
                        picker.dismiss();
                    }
                });
            }
        });
    }
}
