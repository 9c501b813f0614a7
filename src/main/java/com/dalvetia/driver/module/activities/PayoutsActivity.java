/*
 * Shows one row per entry of the server's earnings list, with a total underneath. onCreate checks
 * connectivity, shows a loading dialog and requests the data with getGraphData. The callback
 * closes the dialog and hands an invalid token to HomeActivity.logoutUser. Otherwise it passes the
 * earnings array to showPayouts, which rebuilds the rows and sums pay_to_driver.
 */
package com.dalvetia.driver.module.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvetia.driver.R;
import com.dalvetia.driver.api.RestClient;
import com.dalvetia.driver.base.BaseActivity;
import com.dalvetia.driver.contants.Data;
import com.dalvetia.driver.models.ApiResponseFlags;
import com.dalvetia.driver.utils.AppStatus;
import com.dalvetia.driver.utils.views.DialogPopup;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * This week's payout for each day, from weekly_earnings, and their total.
 */
public class PayoutsActivity extends BaseActivity {

    private LinearLayout mPayoutsList;
    private TextView mTotalPayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payouts);
        mPayoutsList = (LinearLayout) findViewById(R.id.payoutsList);
        mTotalPayout = (TextView) findViewById(R.id.totalPayoutTv);
        findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.left_out);
            }
        });
        // When offline, only the alert is shown: no request is made, and the list stays empty
        // until the screen is opened again.
        if (!AppStatus.getInstance(getApplicationContext()).isOnline(getApplicationContext())) {
            new DialogPopup().alertPopup(this, "", getString(R.string.check_internet_message));
            return;
        }
        DialogPopup.showLoadingDialog(this, getString(R.string.loading));
        RestClient.getApiService().getGraphData(Data.userData.accessToken, 0, new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                // The dialog is closed before parsing, so it also goes away when the answer cannot
                // be read.
                DialogPopup.dismissLoadingDialog();
                try {
                    JSONObject object = new JSONObject(s);
                    // getInt throws when flag is absent, and the catch below only logs it, so
                    // nothing is shown.
                    if (object.getInt("flag") == ApiResponseFlags.INVALID_ACCESS_TOKEN.getOrdinal()) {
                        HomeActivity.logoutUser(PayoutsActivity.this);
                        return;
                    }
                    showPayouts(object.getJSONArray("earnings"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                DialogPopup.dismissLoadingDialog();
                new DialogPopup().alertPopup(PayoutsActivity.this, "", "Connection lost. Please try again later.");
            }
        });
    }

    private void showPayouts(JSONArray earnings) throws Exception {
        // Both formats use UTC, so each row shows the calendar day the server wrote, whatever the
        // device's time zone.
        SimpleDateFormat server = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        server.setTimeZone(TimeZone.getTimeZone("UTC"));
        SimpleDateFormat day = new SimpleDateFormat("EEE, dd/MM/yyyy", Locale.US);
        day.setTimeZone(TimeZone.getTimeZone("UTC"));
        double total = 0;
        // Cleared first, so calling showPayouts again replaces the rows instead of adding to them.
        mPayoutsList.removeAllViews();
        for (int i = 0; i < earnings.length(); i++) {
            JSONObject earning = earnings.getJSONObject(i);
            // getDouble throws on a missing or non-numeric value, which stops the loop before the
            // total line is written.
            double amount = earning.getDouble("pay_to_driver");
            total += amount;
            TextView row = new TextView(this);
            row.setPadding(0, 8, 0, 8);
            // Each row is the day followed by the amount to two decimals; for amounts 12.5 and
            // 7.25 the rows end in $ 12.50 and $ 7.25.
            row.setText(day.format(server.parse(earning.getString("date"))) + "   $ " + String.format(Locale.US, "%.2f", amount));
            mPayoutsList.addView(row);
        }
        // The sum is formatted only here, so for that example the line reads Total: $ 19.75.
        mTotalPayout.setText("Total: $ " + String.format(Locale.US, "%.2f", total));
    }
}
