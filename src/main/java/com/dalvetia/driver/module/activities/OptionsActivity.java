/*
 * Shows four option icons. Each tap replaces the fragment in main_container with a new Alerts,
 * Schedule, Earnings or Profile fragment and pushes that change onto the back stack. init also
 * puts a static callback on HomeActivity. The callback switches to the schedule fragment, runs the
 * pending transaction at once, and then calls the schedule fragment's own static callback.
 */
package com.dalvetia.driver.module.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dalvetia.driver.R;
import com.dalvetia.driver.interfaces.AlertsToScheduleInterface;
import com.dalvetia.driver.module.fragments.AlertsFragment;
import com.dalvetia.driver.module.fragments.EarningsFragment;
import com.dalvetia.driver.module.fragments.ProfileFragment;
import com.dalvetia.driver.module.fragments.ScheduleRidesFragment;

/**
 * This Activity is used to Select the options for the Alerts, Trips, Earnings and Account. <br>
 * It hosts the fragment of the selected option in its main container.
 *
 */

public class OptionsActivity extends FragmentActivity implements View.OnClickListener {
    ImageView mImageViewCross, mImageViewAlerts, mImageViewTrips, mImageViewEarnings, mImageViewAccount;
    LinearLayout mLinearAlerts, mLinearTrips, mLinearEarningsAccount, mLinearEarnings, mLinearAccount;
    FrameLayout mFrameLayout;
    public RelativeLayout mRelLayout, mRelTopBar, mRelCenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_options);
        // init must run after setContentView, because every view it looks up comes from that
        // layout.
        init();
    }

    private void init() {
        mImageViewCross = (ImageView) findViewById(R.id.imageViewCross);
        mImageViewCross.setOnClickListener(this);
        mImageViewAlerts = (ImageView) findViewById(R.id.imageViewAlerts);
        mImageViewAlerts.setOnClickListener(this);
        mImageViewTrips = (ImageView) findViewById(R.id.imageViewTrips);
        mImageViewTrips.setOnClickListener(this);
        mImageViewEarnings = (ImageView) findViewById(R.id.imageViewEarnings);
        mImageViewEarnings.setOnClickListener(this);
        mImageViewAccount = (ImageView) findViewById(R.id.imageViewAccount);
        mImageViewAccount.setOnClickListener(this);
        mFrameLayout = (FrameLayout) findViewById(R.id.main_container);
        mLinearAlerts = (LinearLayout) findViewById(R.id.linearAlerts);
        mLinearTrips = (LinearLayout) findViewById(R.id.linearTrips);
        mLinearEarningsAccount = (LinearLayout) findViewById(R.id.linearEarningsAccount);
        mLinearEarnings = (LinearLayout) findViewById(R.id.linearEarnings);
        mLinearAccount = (LinearLayout) findViewById(R.id.linearAccount);
        mRelLayout = (RelativeLayout) findViewById(R.id.relLayout);
        mRelTopBar = (RelativeLayout) findViewById(R.id.relTopBar);
        mRelCenter = (RelativeLayout) findViewById(R.id.relCenter);

        // A flag-1 alert opens the schedule at its date: show the schedule, then move it there.
        HomeActivity.alertsToScheduleInterface = new AlertsToScheduleInterface() {
            @Override
            public void goToSchedule() {
                onClick(mImageViewTrips);
                // commit only schedules the replace. Running pending transactions here puts the
                // new ScheduleRidesFragment in place before its static callback is called on the
                // next line.
                getSupportFragmentManager().executePendingTransactions();
                ScheduleRidesFragment.alertsToScheduleInterface.goToSchedule();
            }
        };
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.imageViewAccount:
                getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.fade_in_enter, R.anim.fade_in_exit)
                        .replace(R.id.main_container, new ProfileFragment()).addToBackStack(null).commit();
                break;
            case R.id.imageViewAlerts:
                getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.fade_in_enter, R.anim.fade_in_exit)
                        .replace(R.id.main_container, new AlertsFragment()).addToBackStack(null).commit();
                break;
            case R.id.imageViewCross:
                // The cross goes through the same back path. It pops the last fragment if one is
                // stacked, and otherwise closes the activity.
                onBackPressed();
                break;
            case R.id.imageViewEarnings:
                getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.fade_in_enter, R.anim.fade_in_exit)
                        .replace(R.id.main_container, new EarningsFragment()).addToBackStack(null).commit();
                break;
            case R.id.imageViewTrips:
                getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.fade_in_enter, R.anim.fade_in_exit)
                        .replace(R.id.main_container, new ScheduleRidesFragment()).addToBackStack(null).commit();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The fade and puff transition only shows when the back press closes the activity. A
        // fragment pop uses the fragment animations set in onClick.
        overridePendingTransition(R.anim.fade_in, R.anim.puff_out);
    }

    private void cornerAnim() {
        // The offset runs from the top bar's center to the center of the block. With a 400-wide
        // bar and a 100-wide block, endX = 200 - 50 = 150, so the block moves 150 pixels left.
        int endX = (mRelTopBar.getWidth()) / 2 - (mLinearAlerts.getWidth()) / 2;
        int endY = (mRelTopBar.getHeight()) / 2 - (mLinearAlerts.getHeight()) / 2;

        TranslateAnimation anim = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.ABSOLUTE,
                -(endX), TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.ABSOLUTE, -(endY));
        // Fill-after keeps the block at its end position once the 50 ms animation ends, instead of
        // snapping back.
        anim.setFillAfter(true);
        anim.setDuration(50);
        mLinearAlerts.startAnimation(anim);

        int endXTrip = (mRelTopBar.getWidth()) / 2 - (mLinearTrips.getWidth()) / 2;
        int endYTrip = (mRelTopBar.getHeight()) / 2 - (mLinearTrips.getHeight()) / 2;

        // This animation runs the other way: it starts at the negative offset and ends at the
        // block's own position.
        TranslateAnimation anim2 = new TranslateAnimation(TranslateAnimation.ABSOLUTE, -(endXTrip), TranslateAnimation.ABSOLUTE,
                0f, TranslateAnimation.ABSOLUTE, -(endYTrip), TranslateAnimation.ABSOLUTE, 0f);
        anim2.setFillAfter(true);
        anim2.setDuration(50);
        mLinearTrips.startAnimation(anim);

        // Here the full width and height are subtracted rather than half. A 400-wide bar with a
        // 100-wide block gives 200 - 100 = 100.
        int endXEarnings = (mRelTopBar.getWidth()) / 2 - (mLinearEarnings.getWidth());
        int endYEarnings = (mRelTopBar.getHeight()) / 2 - (mLinearEarnings.getHeight());

        TranslateAnimation anim3 = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 1f, TranslateAnimation.ABSOLUTE,
                -(endXEarnings), TranslateAnimation.ABSOLUTE, 1f, TranslateAnimation.ABSOLUTE, -(endYEarnings));
        anim3.setFillAfter(true);
        anim3.setDuration(50);
        mLinearEarnings.startAnimation(anim);
        onBackPressed();
    }
}
