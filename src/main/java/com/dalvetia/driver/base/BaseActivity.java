package com.dalvetia.driver.base;

import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;

import com.dalvetia.driver.contants.Data;

import java.util.Locale;

/**
 * Base of the app's screens: fills Data's device fields and the app version the login calls send.
 */
public class BaseActivity extends AppCompatActivity {

    protected String versionName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = info.versionName;
            Data.appVersion = info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        Data.packageName = getPackageName();
        Data.uniqueDeviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        Data.deviceName = Build.MANUFACTURER + " " + Build.MODEL;
        Data.osVersion = Build.VERSION.RELEASE;
        Data.country = Locale.getDefault().getDisplayCountry(Locale.ENGLISH);
    }
}
