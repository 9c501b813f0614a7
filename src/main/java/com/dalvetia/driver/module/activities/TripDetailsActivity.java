/*
 * Shows the full breakdown of one trip taken from the shared list Data.tripsArrayList, picked by
 * the "position" extra that TripsActivity puts in its Intent. onCreate binds every view in
 * initViews, then fills them in getTripDetails from that list entry. utcToLocal builds the date
 * header, and if parsing fails it hides the details layout and shows the retry text. Tapping retry
 * runs getTripDetails again against the same list entry.
 */
package com.dalvetia.driver.module.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvetia.driver.R;
import com.dalvetia.driver.base.BaseActivity;
import com.dalvetia.driver.contants.Data;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The screen keeps no trip data of its own. Every value shown is read again from
 * Data.tripsArrayList on each getTripDetails call, so the list must still hold the selected trip
 * when this screen opens.
 */
public class TripDetailsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // initViews must run before getTripDetails, because getTripDetails and utcToLocal write
        // into the fields that initViews assigns.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_details);
        initViews();
        getTripDetails();
    }

    private RelativeLayout mBackBtn;
    private TextView mTotalFareTv, mFareValueTv, mVeloFeeTv, mDayAndDateTv, mEstimatedTitle, mTripTitle, mBlackCarFundTv,
            mEstimatedPayoutTv, mTaxTv, tvSessionId, tvVeloDriverFee, tvvelocongestionfee, tvRide;
    private TextView tvdetails_pickuptime, tvdetails_pickupaddress, tvdetails_destinationtime,
            tvdetails_destinationaddress, tvhistoryTipPaid, tvhistoryTollPaid;
    private LinearLayout mTripDetailsLayout;
    private TextView mTvRetry;
    /**
     * These rows are only ever set to VISIBLE or GONE by getTripDetails. Otherwise they keep the
     * visibility given in the layout.
     */
    private RelativeLayout rltripdetailTipPaid, rltripdetailTollAmount,rlveloDriverfee,rlvelocongestionFee;

    public void initViews()
    {
        mBackBtn = (RelativeLayout) findViewById(R.id.backBtn);
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        mTotalFareTv = (TextView) findViewById(R.id.totalFareTv);
        mFareValueTv = (TextView) findViewById(R.id.fareValueTv);
        mVeloFeeTv = (TextView) findViewById(R.id.veloFeeTv);
        tvSessionId = (TextView) findViewById(R.id.tvSessionId);
        mDayAndDateTv = (TextView) findViewById(R.id.dayAndDateTv);
        mDayAndDateTv.setTypeface(Data.getFontMedium(getApplicationContext()));
        mTripTitle = (TextView) findViewById(R.id.tripTitle);
        mTripTitle.setTypeface(Data.getFontMedium(getApplicationContext()));
        mEstimatedTitle = (TextView) findViewById(R.id.estimatedTitle);
        mEstimatedTitle.setTypeface(Data.getFontBold(getApplicationContext()));
        mTaxTv = (TextView) findViewById(R.id.taxTv);
        mEstimatedPayoutTv = (TextView) findViewById(R.id.estimatedPayoutTv);
        mEstimatedPayoutTv.setTypeface(Data.getFontBold(getApplicationContext()));

        tvdetails_pickuptime = (TextView) findViewById(R.id.tvdetails_pickuptime);
        tvdetails_pickupaddress = (TextView) findViewById(R.id.tvdetails_pickupaddress);
        tvdetails_destinationtime = (TextView) findViewById(R.id.tvdetails_destinationtime);
        tvdetails_destinationaddress = (TextView) findViewById(R.id.tvdetails_destinationaddress);


        tvhistoryTipPaid = (TextView) findViewById(R.id.tvhistoryTipPaid);
        tvhistoryTollPaid = (TextView) findViewById(R.id.tvhistoryTollPaid);
        rltripdetailTipPaid = (RelativeLayout) findViewById(R.id.rltripdetailTipPaid);
        rltripdetailTollAmount = (RelativeLayout) findViewById(R.id.rltripdetailTollAmount);
        rlveloDriverfee = (RelativeLayout)findViewById(R.id.rlveloDriverFee);
        rlvelocongestionFee = (RelativeLayout)findViewById(R.id.rlvelocongestionFee);

        tvVeloDriverFee = (TextView)findViewById(R.id.tvvelodriverfee);
        tvvelocongestionfee = (TextView)findViewById(R.id.tvvelocongestionfee);
        tvRide = (TextView)findViewById(R.id.tv_ride);



        mBlackCarFundTv = (TextView) findViewById(R.id.blackCarFundTv);

        mTripDetailsLayout = (LinearLayout) findViewById(R.id.tripDetailsLayout);
        // The details layout starts visible. Only a failed date parse in utcToLocal hides it, and
        // retry is shown in its place.
        mTripDetailsLayout.setVisibility(View.VISIBLE);
        mTvRetry = (TextView) findViewById(R.id.tvRetry);
        mTvRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A retry re-reads the same position from the shared list. It does not fetch
                // anything from the network.
                getTripDetails();
            }
        });

        imageViewHome = (ImageView) findViewById(R.id.imageViewHome);
        imageViewHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Home only acts when HomeActivity has registered its interface. This screen is
                // finished first, and then the home switch is requested.
                if(HomeActivity.goToHomeInterface != null)
                {
                    finish();
                    overridePendingTransition(R.anim.left_in, R.anim.left_out);
                    HomeActivity.goToHomeInterface.goToHome();
                }
            }
        });

        // The retry text stays hidden until utcToLocal fails to parse a date.
        mTvRetry.setVisibility(View.GONE);
    }

    private ImageView imageViewHome;


    @Override
    public void onBackPressed()
    {
        // The slide-back animation is set after super.onBackPressed, so that it replaces the
        // default exit animation of the finishing activity.
        super.onBackPressed();
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    public void getTripDetails()
    {
        // An empty list leaves every field with its layout default. This happens when the list was
        // cleared or never filled.
        if(Data.tripsArrayList.size() != 0)
        {
            // With no extra the position falls back to 0. It must be a valid index into the list
            // that TripsActivity filled, or the get calls below throw.
            int position = getIntent().getIntExtra("position", 0);

            String currencySymbol = getResources().getString(R.string.currency_symbol);

            // The black car fund is shown with a leading minus sign, as a deduction.
            mBlackCarFundTv.setText("-" + currencySymbol +
                    String.format(Locale.US, "%.2f", Data.tripsArrayList.get(position).getBlackCarFund()));

            tvSessionId.setText("Ride ID : " + Data.tripsArrayList.get(position).getEngagementId());
            // The fare line is driver pay plus the service fee. For example, 12.50 + 2.50 is shown
            // as the currency symbol followed by 15.00. The service fee is then shown as a
            // separate deduction further down.
            double total = Data.tripsArrayList.get(position).getPaytoDriver() + Data.tripsArrayList.get(position).getDriverServiceFee();
            mFareValueTv.setText(currencySymbol + String.format(Locale.US, "%.2f", total));
            // mTaxTv is filled from the trip's time fare.
            mTaxTv.setText(currencySymbol + String.format(Locale.US, "%.2f",
                    Data.tripsArrayList.get(position).getTimeFare()));

            // The header date is formatted here from the pickup time, which needs the raw ISO
            // value. A failure at this point hides the whole details layout.
            mDayAndDateTv.setText(utcToLocal(Data.tripsArrayList.get(position).getPickupTime()));

            // Estimated payout is pay + tip + toll. For example, 10.00 + 2.00 + 1.50 shows as
            // 13.50. The total fare line below uses the same sum.
            mEstimatedPayoutTv.setText(currencySymbol + String.format(Locale.US, "%.2f",
                    Data.tripsArrayList.get(position).getPaytoDriver()
                    + Data.tripsArrayList.get(position).getTipPaid()
                    + Data.tripsArrayList.get(position).getTollAmount()));

            mTotalFareTv.setText(currencySymbol + String.format(Locale.US, "%.2f",
                    Data.tripsArrayList.get(position).getPaytoDriver()
                    + Data.tripsArrayList.get(position).getTipPaid()
                            + Data.tripsArrayList.get(position).getTollAmount()));



            tvdetails_pickupaddress.setText(Data.tripsArrayList.get(position).getPickUpAddress());
            tvdetails_destinationaddress.setText(Data.tripsArrayList.get(position).getDestinationAddress());
            // The pickup and drop times were already converted to display text by
            // TripsActivity.utcToLocal, so they are shown as stored.
            tvdetails_pickuptime.setText(Data.tripsArrayList.get(position).getStartTime());
            tvdetails_destinationtime.setText(Data.tripsArrayList.get(position).getDropoffTime());


            // The zero test compares the 2-decimal string, so a tip of 0.004 formats to "0.00" and
            // counts as zero. In the zero case the text is still set, but the row is left at its
            // layout visibility.
            if(String.format(Locale.US, "%.2f", Data.tripsArrayList.get(position).getTipPaid()).equals("0.00"))
            {
                tvhistoryTipPaid.setText(currencySymbol + String.format(Locale.US, "%.2f", Data.tripsArrayList.get(position).getTipPaid()));
            }
            else
            {

                rltripdetailTipPaid.setVisibility(View.VISIBLE);
                tvhistoryTipPaid.setText(currencySymbol + String.format(Locale.US, "%.2f", Data.tripsArrayList.get(position).getTipPaid()));
            }

            // The toll amount uses the same formatted zero test and the same
            // show-only-when-nonzero handling as the tip.
            if(String.format(Locale.US, "%.2f", Data.tripsArrayList.get(position).getTollAmount()).equals("0.00"))
            {
                tvhistoryTollPaid.setText(currencySymbol + String.format(Locale.US, "%.2f", Data.tripsArrayList.get(position).getTollAmount()));
            }
            else
            {
                rltripdetailTollAmount.setVisibility(View.VISIBLE);
                tvhistoryTollPaid.setText(currencySymbol + String.format(Locale.US, "%.2f", Data.tripsArrayList.get(position).getTollAmount()));
            }

            // The driver service fee is always written, prefixed with " -  ", and its row
            // visibility is never changed here.
            tvVeloDriverFee.setText(" -  " +currencySymbol + String.format(Locale.US, "%.2f", Data.tripsArrayList.get(position).getDriverServiceFee()));
            // Unlike tip and toll, the congestion fee uses an exact double comparison, and its row
            // is explicitly hidden when the fee is zero.
            if(Data.tripsArrayList.get(position).getCongestion_fees() != 0.00d)
            {
                rlvelocongestionFee.setVisibility(View.VISIBLE);
                tvvelocongestionfee.setText(currencySymbol + String.format(Locale.US, "%.2f", Data.tripsArrayList.get(position).getCongestion_fees()));
            }
            else
            {
                rlvelocongestionFee.setVisibility(View.GONE);
            }


            // Both values are stored as strings and parsed here. Math.abs drops any sign. For
            // example, distance "-2.5" and time "12" give "(2.50Miles , 12.0Mins)". These two
            // formats use the default locale, not Locale.US.
            tvRide.setText("("    + String.format("%.2f", Math.abs(Double.valueOf(Data.tripsArrayList.get(position).getRideDistance())))+ "Miles" + " , "
                    + String.format("%.1f", Math.abs(Double.valueOf(Data.tripsArrayList.get(position).getRideTime())))+ "Mins"
                    +")");

        }
    }


    /**
     * The input is parsed as UTC with the pattern yyyy-MM-dd'T'HH:mm:ss.SSS'Z'. The result is
     * formatted in the device's default zone as a weekday name, then ", ", then MM-dd-yyyy,
     * because localFormat has no time zone set.
     */
    public String utcToLocal(String dateStr)
    {
        SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        SimpleDateFormat localFormat = new SimpleDateFormat("EEEE', 'MM-dd-yyyy");
        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = null;
        try
        {
            date = utcFormat.parse(dateStr);
            return  localFormat.format(date);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Besides logging, a parse failure swaps the details layout for the retry text. This
            // is a side effect on the screen, not only a returned value.
            mTripDetailsLayout.setVisibility(View.GONE);
            mTvRetry.setVisibility(View.VISIBLE);
        }
        // On failure the input string is returned unchanged, so the header shows the raw text.
        return dateStr;
    }

}
