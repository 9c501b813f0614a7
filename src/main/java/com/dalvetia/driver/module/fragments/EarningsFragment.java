/*
 * Shows a driver's earnings for one week as a bar chart with its total, plus the earning from the
 * first trip in the shared trip list. onCreateView binds the views and wires the listeners, then
 * requests data for the week in weekNo. The week arrows and setMenuVisibility request it again,
 * and each reply refills entries before setBarGraph redraws the chart. onResume loads the first
 * page of trips into Data.tripsArrayList and updates the "Last Trip" label. Both requests need
 * Data.userData to be set and run only when AppStatus reports the device online.
 */
package com.dalvetia.driver.module.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.dalvetia.driver.R;
import com.dalvetia.driver.api.RestClient;
import com.dalvetia.driver.contants.Data;
import com.dalvetia.driver.models.ApiResponseFlags;
import com.dalvetia.driver.models.Trips;
import com.dalvetia.driver.module.activities.HomeActivity;
import com.dalvetia.driver.module.activities.PayoutsActivity;
import com.dalvetia.driver.module.activities.TripsActivity;
import com.dalvetia.driver.utils.AppStatus;
import com.dalvetia.driver.utils.Log;
import com.dalvetia.driver.utils.views.DialogPopup;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class EarningsFragment extends Fragment {
    TextView tvHeadingText, tvTripHistory, weekNameTv;
    ImageView imageViewBack, arrowNext, arrowPrevious;
    RelativeLayout lastTripRl, earningsRl;
    BarChart weeklyGraph;
    YAxis yAxis;
    TextView tvTotalWeeklyEarning;
    private RelativeLayout relLastTripEarning;
    TextView mTvLastTripEarning, lastTripPayoutTv;
    BarDataSet dataSet;
    /**
     * Week offset sent to getGraphData: 0 is labelled "This Week" and negative values are earlier
     * weeks shown as a date range. The next arrow never raises it above 0.
     */
    int weekNo = 0;
    /**
     * Chart points, refilled by each weekly reply and read by setBarGraph; the x index of entry i
     * matches day label i.
     */
    ArrayList<BarEntry> entries = new ArrayList<>();
    /**
     * Page offset for getAllTrips; nothing in this class changes it, so every call asks for the
     * first page.
     */
    int offset = 0;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_earnings, container, false);
        weeklyGraph = (BarChart)view.findViewById(R.id.weeklyGraph);
        lastTripRl = (RelativeLayout) view.findViewById(R.id.lastTripRl);
        tvTotalWeeklyEarning = (TextView) view.findViewById(R.id.tvTotalWeeklyEarning);
        lastTripPayoutTv = (TextView) view.findViewById(R.id.lastTripPayoutTv);
        mTvLastTripEarning = (TextView) view.findViewById(R.id.tvLastTripEarning);
        arrowPrevious = (ImageView) view.findViewById(R.id.arrowPrevious);
        arrowNext = (ImageView) view.findViewById(R.id.arrowNext);
        earningsRl = (RelativeLayout) view.findViewById(R.id.earningsRl);
        earningsRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPayoutActivity();
            }
        });
        weekNameTv = (TextView) view.findViewById(R.id.weekNameTv);
        tvTripHistory = (TextView) view.findViewById(R.id.tvTripHistory);
        tvTripHistory.setTypeface(Data.getFontBold(getActivity()));
        imageViewBack = (ImageView) view.findViewById(R.id.imageViewBack);
        tvHeadingText = (TextView) view.findViewById(R.id.tvHeadingText);

        tvHeadingText.setText("Earnings");

        relLastTripEarning = (RelativeLayout) view.findViewById(R.id.relLastTripEarning);

        // Must come after every findViewById above, since the listeners are set on views that are
        // null until bound.
        setListeners();
        // An exception thrown while starting the request is only printed, so the view is still
        // returned.
        try {
            getWeeklyDataServerCall();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return view;
    }



    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from TripsActivity or PayoutsActivity reloads the
        // trip list and the last-trip label.
        getAllTripsAsync();
    }

    public void setListeners() {
        lastTripRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().startActivity(new Intent(getActivity(), TripsActivity.class));
                getActivity().overridePendingTransition(R.anim.right_in, R.anim.right_out);
            }
        });
        relLastTripEarning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().startActivity(new Intent(getActivity(), TripsActivity.class));
                getActivity().overridePendingTransition(R.anim.right_in, R.anim.right_out);
            }
        });
        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        arrowNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                // Steps forward only while viewing a past week; for example -2 goes to -1 and then
                // 0, after which taps do nothing.
                if(weekNo < 0) {
                    weekNo = weekNo + 1;
                    getWeeklyDataServerCall();
                }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        arrowPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap moves one week back before refetching, for example 0 to -1. The new
                // value is sent even if the request later fails.
                weekNo = weekNo - 1;
                try {
                    getWeeklyDataServerCall();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }
    
    public void openPayoutActivity()
    {
        getActivity().startActivity(new Intent(getActivity(), PayoutsActivity.class));
        getActivity().overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    /**
     * Builds the chart from the current entries, so it must run after a weekly reply has filled
     * them. Any exception, such as the fragment having no activity, is printed and the chart stays
     * as it was.
     */
    public void setBarGraph() {
        try {

            // dataset of the daily driver payouts
            dataSet = new BarDataSet(entries, "Value in $");
            dataSet.setHighlightEnabled(false);
            dataSet.setColor(getActivity().getResources().getColor(R.color.bar_color));
            dataSet.setValueTextColor(getActivity().getResources().getColor(R.color.white));

            ArrayList<String> labels = new ArrayList<>();
            // Fixed seven labels, so the i-th earnings item of the reply is drawn under the i-th
            // day, Monday first.
            labels.add("Mon");labels.add("Tue");labels.add("Wed");labels.add("Thu");labels.add("Fri");labels.add("Sat");labels.add("Sun");
            yAxis = weeklyGraph.getAxisLeft();
            yAxis.setTextColor(getActivity().getResources().getColor(R.color.white));
            // Bars start from zero even when every value in the week is high; the right axis is
            // turned off so only the left scale shows.
            yAxis.setAxisMinValue(0);
            yAxis.setDrawZeroLine(false);
            yAxis.setEnabled(true);
            YAxis right = weeklyGraph.getAxisRight();
            right.setEnabled(false);
            XAxis xAxis = weeklyGraph.getXAxis();
            xAxis.setTextColor(getActivity().getResources().getColor(R.color.white));
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

            BarData data = new BarData(labels, dataSet);
            data.setValueTextColor(getActivity().getResources().getColor(R.color.white));
            data.setValueTextSize(10);

            weeklyGraph.setClickable(false);
            weeklyGraph.setDescription("");
            weeklyGraph.animateY(500);
            // Assigning the data last means the animation and styling set above apply to the new
            // bars.
            weeklyGraph.setData(data);

            Legend l = weeklyGraph.getLegend();
            l.setTextColor(getActivity().getResources().getColor(R.color.white));
            l.setTextSize(12);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Fetches earnings for weekNo and, on a reply with flag 803, updates the total, the week label
     * and the chart. A loading dialog is shown while the request runs, and both callbacks dismiss
     * it. When offline, an alert is shown instead and nothing is sent.
     */
    public void getWeeklyDataServerCall() {
        if (AppStatus.getInstance(getActivity()).isOnline(getActivity())) {
            DialogPopup.showLoadingDialog(getActivity(), "Loading");

            // With no access token no request is made.
            if (Data.userData.accessToken != null) {
                RestClient.getApiService().getGraphData(Data.userData.accessToken, weekNo, new Callback<String>() {
                    @Override
                    public void success(String s, Response response) {
                        DialogPopup.dismissLoadingDialog();
                        Log.e("weekly_earnings", s);
                        try {
                            JSONObject object = new JSONObject(s);
                            // An invalid access token logs the user out. If "flag" is absent, the
                            // getInt in the else-if throws and nothing is updated.
                            if (object.has("flag") && object.getInt("flag") == ApiResponseFlags.INVALID_ACCESS_TOKEN.getOrdinal()) {
                                HomeActivity.logoutUser(getActivity());
                            } else if (object.getInt("flag") == 803) {
                                // Each item must carry a numeric pay_to_driver; a missing one
                                // throws and stops the update partway.
                                JSONArray jsonArray1 = object.getJSONArray("earnings");
                                double v = 0;
                                for (int i = 0; i < jsonArray1.length(); i++) {
                                    // Amounts keep their cents, e.g. 40.5, 35 and 50 give v =
                                    // 125.5, shown as "$125.50".
                                    double value = jsonArray1.getJSONObject(i).getDouble("pay_to_driver");
                                    v = v + value;
                                    Log.d("val", "v is :" + v);
                                }
                                tvTotalWeeklyEarning.setText("$" + String.format(Locale.US, "%.2f", v));
                                // The same array is read again to rebuild the points. Clearing
                                // entries first keeps bars from the previously shown week out of
                                // the new chart.
                                JSONArray jsonArray = object.getJSONArray("earnings");
                                entries.clear();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    entries.add(new BarEntry((float) jsonObject.getDouble("pay_to_driver"), i));
                                }
                                // No time zone is set on this parser, so the timestamp is read in
                                // the device's default zone, unlike in utcToLocal.
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                                SimpleDateFormat sdf1 = new SimpleDateFormat("dd/MM/yyyy");
                                // Items 0 and 6 are read as the first and last day, so the reply
                                // needs at least seven items. With fewer, a JSONException is
                                // caught after the total has already been set, leaving the week
                                // label and chart unchanged.
                                String firstdate = sdf1.format(sdf.parse(jsonArray.getJSONObject(0).getString("date")));
                                String lastdate = sdf1.format(sdf.parse(jsonArray.getJSONObject(6).getString("date")));

                                // A positive weekNo leaves the label as it was; the next arrow
                                // cannot produce one.
                                if (weekNo < 0) {
                                    weekNameTv.setText(firstdate + " to " + lastdate);
                                } else if (weekNo == 0) {
                                    weekNameTv.setText("This Week");


                                }
                                // Runs only on the 803 path, after entries have been refilled.
                                setBarGraph();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }


                    @Override
                    public void failure(RetrofitError error) {
                        // Only the dialog is closed; the total, label and chart keep showing the
                        // previous data.
                        DialogPopup.dismissLoadingDialog();
                    }
                });
            }
        } else {
            // getString needs the fragment to be attached to an activity.
            new DialogPopup().alertPopup(getActivity(), "", getString(R.string.check_internet_message));
        }
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (menuVisible) {
            try {

                // Exceptions from the request call are printed and not passed on to the caller.
                getWeeklyDataServerCall();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads up to 10 trips starting at offset and, on flag 502, rebuilds Data.tripsArrayList and
     * the last-trip label. Other flags and failures change nothing on screen. When offline, no
     * request is made and no message is shown.
     */
    public void getAllTripsAsync() {
        if (AppStatus.getInstance(getActivity()).isOnline(getActivity())) {
            RestClient.getApiService().getAllTrips(Data.userData.accessToken, 10, offset, "0", new Callback<String>() {
                @Override
                public void success(String s, Response response) {
                    // This method shows no dialog of its own, but this call closes any loading
                    // dialog that is open, including one from the weekly request.
                    DialogPopup.dismissLoadingDialog();
                    try {
                        JSONObject jsonObject = new JSONObject(s);

                        int flag = jsonObject.getInt("flag");

                        if (flag == 502) {
                            JSONArray jsonArray = jsonObject.getJSONArray("ride_history");
                            // Each resume loads the first page again, so it replaces the list.
                            Data.tripsArrayList.clear();

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                String pickupTime = object.getString("start_time");
                                String rideTime = "0min";
                                String rideDistance = "0.0";
                                // Any money field that is missing or null becomes 0, so Trips
                                // always receives a number.
                                double d_ServiceFeeDriver = 0, congestionFee = 0, d_totalAmount = 0, d_taxAmount = 0, d_blackCarFund = 0, d_distancefare = 0, d_timefare = 0, d_payTodriver = 0, tip = 0, toll_amount = 0;
                                d_ServiceFeeDriver = object.has("driver_service_fee") && !object.isNull("driver_service_fee") ?
                                        object.getDouble("driver_service_fee")
                                        : 0;

                                congestionFee = object.has("congestion_fee") && !object.isNull("congestion_fee") ?
                                        object.getDouble("congestion_fee")
                                        : 0;
                                d_totalAmount = object.has("total_with_tax") && !object.isNull("total_with_tax") ?
                                        object.getDouble("total_with_tax")
                                        : 0;

                                d_taxAmount = object.has("sales_tax") && !object.isNull("sales_tax") ?
                                        object.getDouble("sales_tax")
                                        : 0;

                                d_blackCarFund = object.has("black_car_fund") && !object.isNull("black_car_fund") ?
                                        object.getDouble("black_car_fund")
                                        : 0;

                                d_distancefare = object.has("distance_fare") && !object.isNull("distance_fare") ?
                                        object.getDouble("distance_fare")
                                        : 0;

                                d_timefare = object.has("time_fare") && !object.isNull("time_fare") ?
                                        object.getDouble("time_fare")
                                        : 0;

                                d_payTodriver = object.has("pay_to_driver") && !object.isNull("pay_to_driver") ?
                                        object.getDouble("pay_to_driver")
                                        : 0;

                                tip = object.has("tip_paid") && !object.isNull("tip_paid") ?
                                        object.getDouble("tip_paid")
                                        : 0;
                                toll_amount = object.has("toll_amount") && !object.isNull("toll_amount") ?
                                        object.getDouble("toll_amount")
                                        : 0;
                                // Distance and time are kept as strings, with "0.0" and "0min"
                                // used when the field is missing or null.
                                rideDistance = object.has("ride_distance") ? (object.isNull("ride_distance") ? "0.0" : object.getString("ride_distance")) : "0.0";
                                rideTime = object.has("ride_time") ? (object.isNull("ride_time") ? "0min" : object.getString("ride_time")) : "0min";
                                // Start and drop times go through utcToLocal, while pickupTime
                                // keeps the raw start_time string. The address, car_name and
                                // session_id fields are required: a missing one throws, the loop
                                // stops, and the list holds only the trips built before it.
                                Trips trip = new Trips(utcToLocal(object.getString("start_time")),
                                        utcToLocal(object.getString("drop_time")),
                                        d_totalAmount,
                                        object.getString("manual_destination_address"),
                                        object.getString("pickup_location_address"),
                                        d_blackCarFund
                                        , d_taxAmount, object.getString("car_name"), object.getInt("session_id")
                                        , pickupTime, d_payTodriver, d_distancefare, d_timefare, tip, toll_amount, d_ServiceFeeDriver, rideTime, rideDistance, congestionFee);
                                Data.tripsArrayList.add(trip);
                            }

                            if (Data.tripsArrayList.size() > 0) {
                                // Sums pay, tip and toll for the first trip in the list. For
                                // example, 20 + 3 + 1.5 shows as "Last Trip : $ 24.50".
                                mTvLastTripEarning.setText("Last Trip : $ " + String.format(Locale.US, "%.2f", (Data.tripsArrayList.get(0).getPaytoDriver() + Data.tripsArrayList.get(0).getTipPaid() + Data.tripsArrayList.get(0).getTollAmount())));
                            } else {
                                // An empty ride_history shows this fixed text, which has one
                                // decimal place rather than the two used above.
                                mTvLastTripEarning.setText("Last Trip : $ 0.0");
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }

                // Errors are ignored, so the label and the shared list keep their earlier
                // contents.
                @Override
                public void failure(RetrofitError error) {


                }
            });
        }

    }


    /**
     * Parses an ISO-style timestamp with millis and a literal Z as UTC. It formats the result in
     * the device's default zone and locale as month abbreviation, day, "at", and 12-hour time with
     * AM/PM. Any parse failure returns the input unchanged, so callers always get a displayable
     * string.
     */
    public String utcToLocal(String utcTime) {
        SimpleDateFormat sdfUtc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        SimpleDateFormat sdfLocal = new SimpleDateFormat("MMM dd 'at' hh:mm a");

        // Only the parser is set to UTC; leaving the formatter on the default zone is what
        // converts the time to local time.
        sdfUtc.setTimeZone(TimeZone.getTimeZone("UTC"));

        try {
            return sdfLocal.format(sdfUtc.parse(utcTime));
        } catch (Exception e) {
            e.printStackTrace();
            return utcTime;
        }

    }
}
