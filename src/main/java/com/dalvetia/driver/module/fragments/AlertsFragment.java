/*
 * Fetches the driver's alerts from the server, turns each JSON entry into an Alerts model, and
 * shows them in a RecyclerView, or shows a message when there are none, the request fails, or the
 * device is offline. The fetch runs when the view is created, whenever the fragment is made
 * menu-visible, and when the message text is tapped. Each entry's creation time becomes a relative
 * "N unit ago" label, and its second timestamp is converted from UTC to the device zone. A static
 * ViewAlertInterface handle routes item selection to viewAlert. viewAlert either jumps to the
 * schedule for that alert's date or opens a details screen.
 */
package com.dalvetia.driver.module.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvetia.driver.R;
import com.dalvetia.driver.api.RestClient;
import com.dalvetia.driver.contants.Data;
import com.dalvetia.driver.interfaces.ViewAlertInterface;
import com.dalvetia.driver.models.Alerts;
import com.dalvetia.driver.models.ApiResponseFlags;
import com.dalvetia.driver.module.activities.AlertDetailsActivity;
import com.dalvetia.driver.module.activities.HomeActivity;
import com.dalvetia.driver.module.adapters.AlertsAdapter;
import com.dalvetia.driver.utils.AppStatus;
import com.dalvetia.driver.utils.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Alerts Fragment.
 */
public class AlertsFragment extends Fragment implements ViewAlertInterface {

    private ImageView imageViewBack;
    TextView noAlertsText, tvHeadingText;
    AlertsAdapter alertsAdapter;
    RecyclerView recyclerViewAlerts;
    /**
     * The backing list for the adapter. The adapter gets this same reference, and viewAlert
     * indexes into it, so a position is only valid for the most recent fetch.
     */
    ArrayList<Alerts> alertsArrayList = new ArrayList<>();

    public static ViewAlertInterface viewAlertInterface;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =inflater.inflate(R.layout.fragment_alerts, container,false);


        recyclerViewAlerts = (RecyclerView)view.findViewById(R.id.alertsRecyclerView);
        recyclerViewAlerts.setHasFixedSize(true);
        LinearLayoutManager recyclerViewLinearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerViewAlerts.setLayoutManager(recyclerViewLinearLayoutManager);

        noAlertsText = (TextView)view.findViewById(R.id.noAlertsText);
        noAlertsText.setVisibility(View.GONE);
        // The message view doubles as the retry button. The offline branch tells the user to tap
        // it, and the tap simply repeats the whole fetch.
        noAlertsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    getAlertsListAsync();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        tvHeadingText = (TextView)view.findViewById(R.id.tvHeadingText);
        tvHeadingText.setText("Alerts");

        imageViewBack  = (ImageView)view.findViewById(R.id.imageViewBack);
        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

        // Static handle so the adapter can call viewAlert. It is reassigned to the newest view
        // each time one is created, and cleared when that view goes.
        viewAlertInterface = this;

        // Initial load. Any exception while starting the request is printed rather than thrown out
        // of onCreateView.
        try {
            getAlertsListAsync();
        }catch (Exception e){
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Checks connectivity first, then calls the alert list endpoint with the stored access token.
     * The Retrofit callback fills the list and chooses which of the RecyclerView and the message
     * is visible. Every outcome leaves exactly one of the two shown.
     */
    public void getAlertsListAsync(){

        if (AppStatus.getInstance(getActivity()).isOnline(getActivity())) {
            RestClient.getApiService().getAlertListAsync(Data.userData.accessToken, new Callback<String>() {
                @Override
                public void success(String s, Response response) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        // The top-level "flag" is optional. Its absence is treated as success, and
                        // parsing goes straight to the "alerts" array.
                        if(jsonObject.has("flag")) {
                            // An invalid access token logs the user out and returns before the list
                            // is touched.
                            if (jsonObject.getInt("flag") == ApiResponseFlags.INVALID_ACCESS_TOKEN.getOrdinal()) {
                                HomeActivity.logoutUser(getActivity());
                                return;
                            }
                        }

                        JSONArray jsonArray = jsonObject.getJSONArray("alerts");

                        // Clearing happens only after the token check, so a logout response leaves
                        // the previous list untouched. Clearing before refilling keeps repeated
                        // fetches from stacking duplicates.
                        alertsArrayList.clear();
                        for(int i=0;i<jsonArray.length();i++){
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            // created_at becomes a relative age via getTimeDifference, and
                            // multi_date is converted by utcToLocal. If any required key is
                            // missing, parsing stops in the catch below.
                            alertsArrayList.add(new Alerts(jsonObject1.getLong("alert_id"),jsonObject1.getLong("driver_id"),
                                    jsonObject1.getInt("is_read"),jsonObject1.getInt("flag"),jsonObject1.getString("subject"),jsonObject1.getString("message"),getTimeDifference(jsonObject1.getString("created_at")),utcToLocal(jsonObject1.getString("multi_date"))));
                        }

                        // A fresh adapter is built on every successful fetch, wrapping the same
                        // list instance.
                        alertsAdapter = new AlertsAdapter(getActivity(),alertsArrayList);
                        recyclerViewAlerts.setAdapter(alertsAdapter);

                        if(jsonArray.length() == 0){
                            recyclerViewAlerts.setVisibility(View.GONE);
                            noAlertsText.setVisibility(View.VISIBLE);
                            noAlertsText.setText("No Alerts Available.");
                        }else {
                            recyclerViewAlerts.setVisibility(View.VISIBLE);
                            noAlertsText.setVisibility(View.GONE);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        recyclerViewAlerts.setVisibility(View.GONE);
                        noAlertsText.setVisibility(View.VISIBLE);
                        noAlertsText.setText("No Alerts Available.");
                    }

                }

                @Override
                public void failure(RetrofitError error) {
                    Log.e("alerts_list_error",error.toString());
                    recyclerViewAlerts.setVisibility(View.GONE);
                    noAlertsText.setVisibility(View.VISIBLE);
                    noAlertsText.setText("No Alerts Available.");
                }
            });

        } else {
            // No request is made when offline. Only the retry message is shown.
            recyclerViewAlerts.setVisibility(View.GONE);
            noAlertsText.setText("No internet connection. Tap to retry.");
            noAlertsText.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Parses the string as a UTC instant and formats it again with the same pattern in the
     * device's default zone. On a UTC+2 device, 22:00:00.000 becomes 00:00:00.000 of the next day.
     * If parsing fails, the input is returned unchanged.
     */
    public String utcToLocal(String utc){
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        SimpleDateFormat out=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return out.format(sdf.parse(utc));

        } catch (Exception e) {
            e.printStackTrace();
            return utc;
        }
    }


    /**
     * Returns a short relative label for how long ago a UTC timestamp was, measured against the
     * device clock. It returns an empty string if the timestamp cannot be parsed.
     */
    public String getTimeDifference(String startTStamp){
        SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        SimpleDateFormat deviceFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        serverFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String difference;
        try {
            // Parsing as UTC and then formatting and re-parsing in the device zone yields the same
            // instant. The only effect is dropping any precision the pattern does not carry.
            Date date = deviceFormat.parse(deviceFormat.format(serverFormat.parse(startTStamp)));
            // elapsed time in seconds
            long diff = (new Date().getTime() - date.getTime()) / 1000L;

            // All divisions are on integers, so each unit is truncated before Math.ceil sees it.
            // For example, 200000 s gives min 3333, hours 55, days 2, week 0 and month 0, which
            // shows "2 day ago".
            int min = (int)Math.ceil(diff / 60L);
            int hours = (int)Math.ceil(diff / 3600L);
            int days = (int)Math.ceil(hours / 24);
            int week = (int)Math.ceil(days/7);
            int month = (int)Math.ceil(days/30);

            String diff_hours = String.valueOf(hours);
            String diff_min = String.valueOf(min);
            String diff_week = String.valueOf(week);
            String diff_month = String.valueOf(month);
            String diff_days = String.valueOf(days);

            // Under 60 s min is 0 and this branch is skipped, so the next one shows "0 min ago".
            // From 60 min to 23 h it shows hours, days 1 to 6 show days, and weeks run until the
            // first whole month, so 28 or 29 days give "4 week ago".
            if(min > 0 && min < 60){
                difference = diff_min+" min ago";
            } else if(hours < 24){
                if(hours <1){
                    difference = diff_hours +" min ago";
                }else {
                    difference = diff_hours + " hour ago";
                }
            } else if(days > 0 && days < 7){
                difference = diff_days +" day ago";
            } else if(week > 0 && month == 0){
                difference = diff_week +" week ago";
            }
            else if(month > 0){
                difference = diff_month +" month ago";
            }
            else {
                difference = "";
            }

            return difference;

        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Each time the fragment is made menu-visible, the list is fetched again. A failure while
     * starting the request is printed and swallowed.
     */
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (menuVisible) {
            try {
                getAlertsListAsync();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * The handle is cleared only if it still points at this instance, so a newer view's
     * registration is not wiped out by an older one being destroyed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (viewAlertInterface == this) {
            viewAlertInterface = null;
        }
    }

    /**
     * pos is an index into alertsArrayList as filled by the latest fetch.
     */
    @Override
    public void viewAlert(int pos) {

        // flag 1 opens the schedule for the alert's date
        if(alertsArrayList.get(pos).getFlag() == 1){
            // Stores the converted multi_date string for the schedule screen to read. Navigation
            // happens only if HomeActivity has registered its handle, and in either case the
            // details screen is skipped.
            Data.currentScheduleDate = alertsArrayList.get(pos).getMultiDate();
            if(HomeActivity.alertsToScheduleInterface != null){
                HomeActivity.alertsToScheduleInterface.goToSchedule();
            }
            return;
        }

        // Every other flag value opens the details screen, passing the alert's id as a long extra
        // under "alert_id", with a slide-in transition.
        Intent alertDetailsIntent = new Intent(getActivity(), AlertDetailsActivity.class);
        alertDetailsIntent.putExtra("alert_id",alertsArrayList.get(pos).getAlertId());
        getActivity().startActivity(alertDetailsIntent);
        getActivity().overridePendingTransition(R.anim.right_in,R.anim.right_out);
    }
}
