/*
 * Lists the driver's past trips, ten per request, and opens TripDetailsActivity for a tapped row.
 * onCreate clears the shared Data.tripsArrayList and requests the first page. A scroll listener
 * requests the next page when the user nears the end of the list. Each successful response parses
 * the trips, appends them to the shared list the adapter already holds, and advances offset by 10.
 * The loading flag, which both the listener and getAllTripsAsync set, stops a second request while
 * one is pending. The static goToTripsInterface lets the adapter call tripDetails with a row
 * position.
 */
package com.dalvetia.driver.module.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvetia.driver.R;
import com.dalvetia.driver.api.RestClient;
import com.dalvetia.driver.base.BaseActivity;
import com.dalvetia.driver.contants.Data;
import com.dalvetia.driver.interfaces.GoToTripsInterface;
import com.dalvetia.driver.models.Trips;
import com.dalvetia.driver.module.adapters.TripsAdapter;
import com.dalvetia.driver.utils.AppStatus;
import com.dalvetia.driver.utils.Log;
import com.dalvetia.driver.utils.views.DialogPopup;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The same Data.tripsArrayList instance backs both the adapter and TripDetailsActivity, so any
 * change to it here is seen by both.
 */
public class TripsActivity extends BaseActivity implements GoToTripsInterface {

    public static GoToTripsInterface goToTripsInterface;
    private RelativeLayout backBtn;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLinearLayoutManager;
    TripsAdapter tripsAdapter;
    private TextView mNoTripsText;
    /**
     * offset is the paging start sent with each request. It grows by 10 for each parsed page,
     * whatever the page's length.
     */
    int offset = 0;
    /**
     * previousTotal is the item count last seen by the scroll listener. A larger count means the
     * pending page has arrived.
     */
    private int previousTotal = 0;
    private boolean loading = true;
    /**
     * visibleThreshold is the number of rows that may remain below the first visible one before
     * the next page is requested.
     */
    private int visibleThreshold = 10;
    int firstVisibleItem, visibleItemCount, totalItemCount;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trips);
        mRecyclerView = (RecyclerView) findViewById(R.id.tripsRecyclerView);
        mLinearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        backBtn = (RelativeLayout) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // The adapter gets the shared list itself, so the rows appended in success become visible
        // after notifyDataSetChanged.
        tripsAdapter = new TripsAdapter(TripsActivity.this, Data.tripsArrayList);
        mRecyclerView.setAdapter(tripsAdapter);

        mNoTripsText = (TextView) findViewById(R.id.noTripsText);
        mNoTripsText.setVisibility(View.GONE);
        // The empty or error text doubles as a retry button. Tapping it requests a page at the
        // current offset.
        mNoTripsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAllTripsAsync();
            }
        });

        imageViewHome = (ImageView) findViewById(R.id.imageViewHome);
        imageViewHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(HomeActivity.goToHomeInterface != null)
                {
                    finish();
                    overridePendingTransition(R.anim.left_in, R.anim.left_out);
                    HomeActivity.goToHomeInterface.goToHome();
                }
            }
        });

        // Other screens reach tripDetails through this static field. onDestroy clears it again.
        goToTripsInterface = TripsActivity.this;

        // Paging state is reset and the shared list emptied before the first request. Without
        // this, trips left from an earlier visit would be kept and the offsets would be skewed.
        offset = 0;
        previousTotal = 0;
        Data.tripsArrayList.clear();
        getAllTripsAsync();

        // Example: after the first page, totalItemCount is 10 and previousTotal is 0, so loading
        // clears and previousTotal becomes 10. With 6 rows visible from position 0, 10 - 6 = 4 <=
        // 0 + 10, so the next page is requested at once.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                visibleItemCount = recyclerView.getChildCount();
                totalItemCount = mLinearLayoutManager.getItemCount();
                firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();

                // While loading is set, a growth in item count is taken as the arrival of the
                // pending page. Until then, scrolling triggers nothing.
                if (loading) {
                    if (totalItemCount > previousTotal) {
                        loading = false;
                        previousTotal = totalItemCount;
                    }
                }
                // The request fires when the rows left below the visible window are within
                // visibleThreshold. loading is set first, so later scroll events do not send a
                // duplicate request.
                if (!loading && (totalItemCount - visibleItemCount)
                        <= (firstVisibleItem + visibleThreshold)) {
                    // End has been reached
                    Log.i("Yaeye!", "end called");
                    loading = true;
                    getAllTripsAsync();
                }
            }
        });
    }

    private ImageView imageViewHome;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The field is cleared only if it still points at this instance, so a newer TripsActivity
        // that registered itself is not unset.
        if (goToTripsInterface == this) {
            goToTripsInterface = null;
        }
    }

    @Override
    public void tripDetails(int position) {
        Intent intent = new Intent(TripsActivity.this, TripDetailsActivity.class);
        intent.putExtra("position", position);
        startActivity(intent);
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    public void getAllTripsAsync()
    {
        // When offline, no request is made and loading is left as it was. A tap on the message
        // text tries again.
        if(AppStatus.getInstance(getApplicationContext()).isOnline(getApplicationContext()))
        {

            DialogPopup.showLoadingDialog(this, "Loading...");
            // loading is set before the call, so the scroll listener cannot start a second page
            // while this one is in flight.
            loading = true;
            // This requests 10 trips starting at the current offset, authenticated with the stored
            // access token.
            RestClient.getApiService().getAllTrips(Data.userData.accessToken, 10, offset, "0", new retrofit.Callback<String>()
            {
                @Override
                public void success(String s, Response response) {
                    DialogPopup.dismissLoadingDialog();
                    try
                    {
                        JSONObject jsonObject = new JSONObject(s);
                        Log.e("all_trips_response", s);
                        int flag = jsonObject.getInt("flag");
                        // Only flag 502 is treated as a page of trips. Any other value shows the
                        // error message and hides the list.
                        if (flag == 502)
                        {
                            JSONArray jObject = jsonObject.getJSONArray("ride_history");
                            for(int i=0; i<jObject.length(); i++)
                            {
                                JSONObject object = jObject.getJSONObject(i);
                                // The raw start_time is kept unconverted for TripDetailsActivity,
                                // which formats its own header date from it.
                                String pickupTime = object.getString("start_time");
                                double driver_service_fee = 0d;
                                // Each optional numeric field falls back to 0 when it is absent or
                                // JSON null. Any other non-numeric value makes getDouble throw.
                                if(object.has("driver_service_fee") && !object.isNull("driver_service_fee")) {
                                    driver_service_fee = object.getDouble("driver_service_fee");
                                } else {
                                    driver_service_fee = 0d;
                                }
                                double congestion_fee = 0d;
                                if(object.has("congestion_fee") && !object.isNull("congestion_fee")) {
                                    congestion_fee = object.getDouble("congestion_fee");
                                } else {
                                    congestion_fee = 0d;
                                }
                                double total_with_tax = 0d;
                                if(object.has("total_with_tax") && !object.isNull("total_with_tax")) {
                                    total_with_tax = object.getDouble("total_with_tax");
                                } else {
                                    total_with_tax = 0d;
                                }
                                double sales_tax = 0d;
                                if(object.has("sales_tax") && !object.isNull("sales_tax")) {
                                    sales_tax = object.getDouble("sales_tax");
                                } else {
                                    sales_tax = 0d;
                                }
                                double blackCarFund = 0d;
                                if(object.has("black_car_fund") && !object.isNull("black_car_fund")) {
                                    blackCarFund = object.getDouble("black_car_fund");
                                } else {
                                    blackCarFund = 0d;
                                }
                                double distance_fare = 0d;
                                if(object.has("distance_fare") && !object.isNull("distance_fare")) {
                                    distance_fare = object.getDouble("distance_fare");
                                } else {
                                    distance_fare = 0d;
                                }
                                double time_fare = 0d;
                                if(object.has("time_fare") && !object.isNull("time_fare")) {
                                    time_fare = object.getDouble("time_fare");
                                } else {
                                    time_fare = 0d;
                                }
                                double pay_to_driver = 0d;
                                if(object.has("pay_to_driver") && !object.isNull("pay_to_driver")) {
                                    pay_to_driver = object.getDouble("pay_to_driver");
                                } else {
                                    pay_to_driver = 0d;
                                }
                                double tip_paid = 0d;
                                if(object.has("tip_paid") && !object.isNull("tip_paid")) {
                                    tip_paid = object.getDouble("tip_paid");
                                } else {
                                    tip_paid = 0d;
                                }
                                double toll_amount = 0d;
                                if(object.has("toll_amount") && !object.isNull("toll_amount")) {
                                    toll_amount = object.getDouble("toll_amount");
                                } else {
                                    toll_amount = 0d;
                                }
                                // The distance is kept as a string and defaults to "0.0". It is
                                // parsed to a number only on the details screen.
                                String ride_distance = "0.0";
                                if(object.has("ride_distance")) {
                                    if(object.isNull("ride_distance")) {
                                        ride_distance = "0.0";
                                    } else {
                                        ride_distance = object.getString("ride_distance");
                                    }
                                } else {
                                    ride_distance = "0.0";
                                }
                                // The ride time defaults to the text "0min" when it is missing or
                                // null. Otherwise the server's string is kept as is.
                                String ride_time = "0min";
                                if(object.has("ride_time")) {
                                    if(object.isNull("ride_time")) {
                                        ride_time = "0min";
                                    } else {
                                        ride_time = object.getString("ride_time");
                                    }
                                } else {
                                    ride_time = "0min";
                                }
                                // pickupTime carries start_time as received, next to the
                                // converted pickup and drop times. Keys read with getString or
                                // getInt here are required. A missing one throws, the rest of the
                                // page is skipped, and trips already appended from it stay in the
                                // shared list.
                                Trips trips = new Trips(
                                        utcToLocal(object.getString("start_time")),
                                        utcToLocal(object.getString("drop_time")), total_with_tax,
                                        object.getString("manual_destination_address"),
                                        object.getString("pickup_location_address"),
                                        blackCarFund, sales_tax,
                                        object.getString("car_name"),
                                        object.getInt("session_id"), pickupTime,
                                        pay_to_driver, distance_fare, time_fare, tip_paid, toll_amount,
                                        driver_service_fee, ride_time, ride_distance, congestion_fee);
                                // Trips are appended, never replaced, so the shared list grows by
                                // one page per successful call.
                                Data.tripsArrayList.add(trips);
                            }
                            tripsAdapter.notifyDataSetChanged();
                            // offset advances even when the page is empty. A later scroll near the
                            // end therefore asks for the next block of 10 again.
                            offset = offset + 10;

                            // The no-trips message appears only when the whole list is empty. An
                            // empty later page keeps the earlier trips visible.
                            if (Data.tripsArrayList.size() == 0)
                            {
                                mRecyclerView.setVisibility(View.GONE);
                                mNoTripsText.setVisibility(View.VISIBLE);
                                mNoTripsText.setText("No Trips Available.");
                            }
                            else
                            {
                                mRecyclerView.setVisibility(View.VISIBLE);
                                mNoTripsText.setVisibility(View.GONE);
                            }
                        }
                        else
                        {
                            mRecyclerView.setVisibility(View.GONE);
                            mNoTripsText.setVisibility(View.VISIBLE);
                            mNoTripsText.setText("Some error occurred. Tap yo retry.");
                        }

                        // loading is cleared after the response, and the scroll listener may then
                        // request another page.
                        loading = false;
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                        mRecyclerView.setVisibility(View.GONE);
                        mNoTripsText.setVisibility(View.VISIBLE);
                        mNoTripsText.setText("No Trips Available.");
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    DialogPopup.dismissLoadingDialog();
                    mRecyclerView.setVisibility(View.GONE);
                    mNoTripsText.setVisibility(View.VISIBLE);
                    mNoTripsText.setText("No Trips Available.");
                    loading = false;
                }
            });
        }
        else
        {
            // The alert and the tappable message both run on the offline path. The list's own
            // visibility is left unchanged.
            new DialogPopup().alertPopup(this, "", getString(R.string.check_internet_message));
            mNoTripsText.setVisibility(View.VISIBLE);
            mNoTripsText.setText("No internet connection. Tap to retry.");
        }
    }

    /**
     * The time is parsed as UTC and formatted in the device's default zone. For example, an input
     * time of 18:30 UTC on a UTC device becomes the month, the day, then "at 06:30 PM".
     */
    public String utcToLocal(String dateStr)
    {
        SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        SimpleDateFormat localFormat = new SimpleDateFormat("MMM dd 'at' hh:mm a");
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
        }
        // When parsing fails, the input is returned unchanged, so the Trips entry stores the raw
        // string instead of formatted text.
        return dateStr;
    }


    @Override
    public void onBackPressed()
    {
        // The slide-back animation is applied after super.onBackPressed, so that it replaces the
        // default exit animation.
        super.onBackPressed();
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

}
