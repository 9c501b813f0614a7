/*
 * Shows a driver's scheduled rides for one day, with a collapsible month calendar that puts a dot
 * on days that have rides. A day is chosen by tapping the calendar, by the previous and next
 * buttons, by the fragment becoming visible, or through goToSchedule. Each path updates the shared
 * `calendar`, updates the widget or the date label, and calls getScheduleForDayAsync, which
 * fetches rides, keeps those whose pickup falls on that day and rebinds the list. Accept, reject
 * and cancel arrive by list position through ScheduleInterface, post the change, then reload the
 * same day. Static interface handles and the static calendar-visibility flag outlive the view;
 * onDestroyView stops the pulsing animators and clears the handles.
 */
package com.dalvetia.driver.module.fragments;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;
import com.dalvetia.driver.R;
import com.dalvetia.driver.api.RestClient;
import com.dalvetia.driver.contants.Data;
import com.dalvetia.driver.interfaces.AlertsToScheduleInterface;
import com.dalvetia.driver.interfaces.RefreshScheduleInterface;
import com.dalvetia.driver.interfaces.ScheduleInterface;
import com.dalvetia.driver.models.ApiResponseFlags;
import com.dalvetia.driver.models.ScheduleData;
import com.dalvetia.driver.module.activities.HomeActivity;
import com.dalvetia.driver.module.adapters.ScheduleAdapter;
import com.dalvetia.driver.utils.AppStatus;
import com.dalvetia.driver.utils.Log;
import com.dalvetia.driver.utils.views.DialogPopup;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Implements the three interfaces itself, so the static handles below can hand this one instance
 * to other components.
 */
public class ScheduleRidesFragment extends Fragment implements ScheduleInterface, RefreshScheduleInterface, AlertsToScheduleInterface {

    LinearLayout calendarViewContainer;
    RelativeLayout topBarCalenderRl;
    /**
     * Days that get a dot on the calendar. Day loads only add to this set, while the month load
     * clears it first. EventDecorator copies it, so changes appear only once a new decorator is
     * added.
     */
    HashSet<CalendarDay> hashSet = new HashSet<>();
    /**
     * The day whose rides are shown. Every reload formats this field as yyyy-MM-dd, so a handler
     * must update it before calling getScheduleForDayAsync.
     */
    Calendar calendar;
    RecyclerView recyclerView;
    MaterialCalendarView calendarView;
    LinearLayout burgerBtnLayout;
    /**
     * Static, so the open or closed state of the calendar survives view recreation and is shared
     * by all instances; onCreateView restores the container's visibility from it.
     */
    static boolean isCalendarVisible = true;
    /**
     * Animators for the three pulsing views started in pulsator; they repeat forever until
     * onDestroyView cancels them.
     */
    ObjectAnimator va, va1, va2;
    private ImageView imageViewBack;
    Animation slide_down, slide_up;
    TextView currentDateTv;
    Date currentDate;
    Button openCloseCalendarBtn, btnNextDate, btnPreviousDate;
    SimpleDateFormat simpleDateFormat;
    ScheduleAdapter scheduleAdapter;
    /**
     * The first list holds every ride from the last day response; the second holds only those on
     * the shown day. After the first load the adapter wraps the second list, and that is the list
     * action positions index into.
     */
    ArrayList<ScheduleData> scheduleDataArrayList, currentDayList;
    TextView tvHeadingText, noSchedulesText;
    /**
     * Set in onCreateView and cleared in onDestroyView only while they still point at this
     * instance.
     */
    public static ScheduleInterface scheduleInterface;
    public static RefreshScheduleInterface refreshScheduleInterface;
    public static AlertsToScheduleInterface alertsToScheduleInterface;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_schedule_trips, container, false);
        calendarView = (MaterialCalendarView) rootView.findViewById(R.id.calendarView);
        calendar = Calendar.getInstance();
        // Selecting and showing today makes the widget start on the same day that `calendar`
        // holds.
        calendarView.setSelectedDate(calendar);
        calendarView.setCurrentDate(calendar);
        burgerBtnLayout = (LinearLayout) rootView.findViewById(R.id.burgerBtnLayout);
        alertsToScheduleInterface = this;

        topBarCalenderRl = (RelativeLayout) rootView.findViewById(R.id.topBarCalenderRl);
        openCloseCalendarBtn = (Button) rootView.findViewById(R.id.openCloseCalendarBtn);
        btnPreviousDate = (Button) rootView.findViewById(R.id.btnPreviousDate);
        noSchedulesText = (TextView) rootView.findViewById(R.id.noSchedulesText);
        // Placeholder text that stays until a day has been loaded.
        noSchedulesText.setVisibility(View.VISIBLE);
        noSchedulesText.setText("Please select a date from calendar");

        pulsator(rootView);
        imageViewBack = (ImageView) rootView.findViewById(R.id.imageViewBack);
        tvHeadingText = (TextView) rootView.findViewById(R.id.tvHeadingText);
        tvHeadingText.setText("Schedule Rides");
        tvHeadingText.setTextColor(Color.parseColor("#ffffff"));
        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        // This handler only closes the calendar; reopening it is done by openCloseCalendarBtn.
        burgerBtnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isCalendarVisible){
                    isCalendarVisible=false;
                    calendarViewContainer.startAnimation(slide_up);
                    calendarViewContainer.setVisibility(View.GONE);
                }
            }
        });

        // Assigned after the burger listener above is set, which works because that listener reads
        // the field only when clicked.
        calendarViewContainer = (LinearLayout) rootView.findViewById(R.id.calendarViewContainer);

        btnNextDate = (Button) rootView.findViewById(R.id.btnNextDate);
        btnNextDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-read the widget's selected day first, so the step starts from the day shown
                // as selected.
                calendarView.getSelectedDate().copyTo(calendar);
                // Calendar rolls over month and year ends, so day 31 of a 31-day month plus one
                // gives day 1 of the next month.
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                calendarView.setSelectedDate(calendar);
                // Moves the widget's shown month along with the selection, so stepping across a
                // month end keeps the selected day in view.
                calendarView.setCurrentDate(calendar);
                currentDateTv.setText(simpleDateFormat.format(calendar.getTime()));
                currentDate=calendar.getTime();
                try {
                    getScheduleForDayAsync(new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        btnPreviousDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same flow as the next button with a step of -1; day 1 minus one becomes the last
                // day of the previous month.
                calendarView.getSelectedDate().copyTo(calendar);
                calendar.add(Calendar.DAY_OF_MONTH, -1);
                calendarView.setSelectedDate(calendar);
                calendarView.setCurrentDate(calendar);
                currentDateTv.setText(simpleDateFormat.format(calendar.getTime()));
                currentDate=calendar.getTime();
                try {
                    getScheduleForDayAsync(new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Day label pattern: short weekday, a literal comma, day of month, short month name. It is
        // created after the button listeners, which read it only when clicked.
        simpleDateFormat = new SimpleDateFormat("EEE',' dd MMM");
        currentDateTv = (TextView) rootView.findViewById(R.id.currentDateTv);
        currentDateTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the label toggles the calendar exactly as the arrow button does.
                openCloseCalendarBtn.performClick();
            }
        });

        // Publishes this instance through the static handles so other components can call back
        // into it.
        scheduleInterface=this;
        refreshScheduleInterface=this;
        scheduleDataArrayList = new ArrayList<>();
        currentDayList = new ArrayList<>();

        slide_down = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down);
        slide_up = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up);
        slide_up.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // After the close animation, the top bar is restyled for the closed state, with
                // white arrows and a down arrow on the colored bar.
                topBarCalenderRl.setBackgroundDrawable(getResources().getDrawable(R.drawable.second_interaction_color_drawable));
                currentDateTv.setTextColor(getActivity().getResources().getColor(R.color.white));
                btnNextDate.setBackgroundResource(R.drawable.right_arrow_white);
                btnPreviousDate.setBackgroundResource(R.drawable.right_arrow_white);
                openCloseCalendarBtn.setBackgroundResource(R.drawable.arrow_down);
                calendarViewContainer.clearAnimation();
                // Returns the widget to `calendar`'s month, so when the calendar is reopened it
                // shows the tracked day even if the user paged to another month.
                calendarView.setCurrentDate(calendar);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        slide_down.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // After the open animation, the top bar gets the open-state styling: white
                // background, dark text, dark arrows and an up arrow.
                topBarCalenderRl.setBackgroundDrawable(getResources().getDrawable(R.drawable.white_background_solid));
                currentDateTv.setTextColor(getActivity().getResources().getColor(R.color.dark_text_color_on_plane_bg));
                btnNextDate.setBackgroundResource(R.drawable.right_arrow);
                btnPreviousDate.setBackgroundResource(R.drawable.right_arrow);
                openCloseCalendarBtn.setBackgroundResource(R.drawable.arrow_up);
                calendarViewContainer.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerViewSchedule);
        // The list's size does not depend on its content, so the RecyclerView can skip relayout
        // when items change.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        // Starts bound to the full list, which is empty at this point; getScheduleForDayAsync
        // later swaps in an adapter over currentDayList.
        scheduleAdapter = new ScheduleAdapter(getActivity(), scheduleDataArrayList);
        recyclerView.setAdapter(scheduleAdapter);

        // Restores the container's visibility from the static flag, since a new view would
        // otherwise use the layout's default.
        if (isCalendarVisible) {
            calendarViewContainer.setVisibility(View.VISIBLE);
        } else {
            calendarViewContainer.setVisibility(View.GONE);
        }

        calendarView.setOnDateChangedListener(new OnDateSelectedListener() {

            @Override
            public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
                // Picking a date closes the calendar and loads that day.
                isCalendarVisible=false;
                calendarViewContainer.startAnimation(slide_up);
                calendarViewContainer.setVisibility(View.GONE);
                currentDateTv.setText(simpleDateFormat.format(date.getDate()));
                // Keeps `calendar` in step with the pick, so later reloads and the previous and
                // next steps start from this day.
                calendar.setTime(date.getDate());
                currentDate = date.getDate();
                try {
                    getScheduleForDayAsync(new SimpleDateFormat("yyyy-MM-dd").format(date.getDate()));
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });
        // Until a day is chosen the label shows month and year, not the day pattern used
        // everywhere else.
        currentDateTv.setText(new SimpleDateFormat("MMM yyyy").format(calendar.getTime()));
        calendarView.setOnMonthChangedListener(new OnMonthChangedListener() {
            @Override
            public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
                // Directly IF user has swiped the calendar: the tracked day stays, and its rides
                // and the calendar's marks are loaded again.
                try {
                    getScheduleForDayAsync(new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        openCloseCalendarBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the flag first and then animates, so the flag already matches the new
                // state while the animation runs.
                if (isCalendarVisible == true) {
                    isCalendarVisible = false;
                    calendarViewContainer.startAnimation(slide_up);
                    calendarViewContainer.setVisibility(View.GONE);

                } else {

                    isCalendarVisible = true;
                    calendarViewContainer.startAnimation(slide_down);
                    calendarViewContainer.setVisibility(View.VISIBLE);

                }

            }
        });

        return rootView;

    }


    public void pulsator(View rootView) {
        // Each pulse goes from white to this color and back.
        int color1 = getResources().getColor(R.color.text_color_on_plane_bg);
        int color2 = getResources().getColor(R.color.white);

        va = ObjectAnimator.ofInt(rootView.findViewById(R.id.burgerBtn), "backgroundColor", color2, color1);
        va.setDuration(1000);
        // ArgbEvaluator blends each color channel separately; blending the packed ints directly
        // would pass through unrelated colors midway.
        va.setEvaluator(new ArgbEvaluator());
        // Infinite repeat in reverse mode means white to color in one second, then back to white,
        // over and over.
        va.setRepeatCount(ValueAnimator.INFINITE);
        va.setRepeatMode(ValueAnimator.REVERSE);
        va.start();


        va1 = ObjectAnimator.ofInt(rootView.findViewById(R.id.burgerBtn2), "backgroundColor", color2, color1);
        va1.setDuration(1000);
        va1.setEvaluator(new ArgbEvaluator());
        va1.setRepeatCount(ValueAnimator.INFINITE);
        va1.setRepeatMode(ValueAnimator.REVERSE);
        va1.start();


        va2 = ObjectAnimator.ofInt(rootView.findViewById(R.id.burgerBtn3), "backgroundColor", color2, color1);
        va2.setDuration(1000);
        va2.setEvaluator(new ArgbEvaluator());
        va2.setRepeatCount(ValueAnimator.INFINITE);
        va2.setRepeatMode(ValueAnimator.REVERSE);
        va2.start();
    }

    /**
     * Stops the pulsing that onCreateView started, and lets go of the static handles that still
     * point at this fragment; onCreateView sets both up again when the view comes back.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The animators repeat forever, so without these calls they would keep running on the
        // views after they are gone.
        va.cancel();
        va1.cancel();
        va2.cancel();
        if (scheduleInterface == this) {
            scheduleInterface = null;
            refreshScheduleInterface = null;
            alertsToScheduleInterface = null;
        }
    }

    @Override
    public void acceptRequest(int position) {
        // The list position is passed on unchanged; the Async methods resolve it to a schedule id.
        acceptScheduleAsync(position);
    }

    @Override
    public void rejectRequest(int position) {
        rejectScheduleAsync(position);
    }

    @Override
    public void cancelRequest(int position) {
        cancelScheduleAsync(position);
    }

    /**
     * `position` indexes the adapter's current list, which is the filtered list for the shown day,
     * not the full response. On success the shown day is reloaded; on failure the driver is told
     * that the change did not go through.
     */
    public void acceptScheduleAsync(int position) {
        // When offline, only an alert is shown and no request is sent.
        if (AppStatus.getInstance(getActivity()).isOnline(getActivity())) {
            DialogPopup.showLoadingDialog(getActivity(), "Loading");
            // The schedule id is read from the adapter's list when the call is made, and the
            // empty-string concatenation turns it into text for the request.
            RestClient.getApiService().acceptScheduleAsync(
                    Data.userData.accessToken, "" + scheduleAdapter.mScheduleDataArrayList.get(position).getScheduleId(),
                    new Callback<String>() {
                        @Override
                        public void success(String s, Response response) {
                            DialogPopup.dismissLoadingDialog();
                            try {
                                // Reloads whatever day `calendar` holds when the reply arrives,
                                // which can differ from the day shown when the action was sent.
                                getScheduleForDayAsync(new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime()));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            // The loading dialog is dismissed on both outcomes, since it was shown
                            // before the request.
                            DialogPopup.dismissLoadingDialog();
                            new DialogPopup().alertPopup(getActivity(), "", "Connection lost. Please try again later.");
                        }
                    });

        } else {
            new DialogPopup().alertPopup(getActivity(), "", getString(R.string.check_internet_message));
        }
    }

    /**
     * Same flow as acceptScheduleAsync, against the reject endpoint.
     */
    public void rejectScheduleAsync(int position) {
        if (AppStatus.getInstance(getActivity()).isOnline(getActivity())) {
            DialogPopup.showLoadingDialog(getActivity(), "Loading");
            RestClient.getApiService().rejectScheduleAsync(
                    Data.userData.accessToken, "" + scheduleAdapter.mScheduleDataArrayList.get(position).getScheduleId(),
                    new Callback<String>() {
                        @Override
                        public void success(String s, Response response) {
                            DialogPopup.dismissLoadingDialog();
                            try {
                                getScheduleForDayAsync(new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime()));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            DialogPopup.dismissLoadingDialog();
                            new DialogPopup().alertPopup(getActivity(), "", "Connection lost. Please try again later.");
                        }
                    });

        } else {
            new DialogPopup().alertPopup(getActivity(), "", getString(R.string.check_internet_message));
        }
    }


    /**
     * Same flow as acceptScheduleAsync, against the cancel endpoint.
     */
    public void cancelScheduleAsync(int position) {
        if (AppStatus.getInstance(getActivity()).isOnline(getActivity())) {
            DialogPopup.showLoadingDialog(getActivity(), "Loading");
            RestClient.getApiService().cancelScheduleAsync(
                    Data.userData.accessToken, "" + scheduleAdapter.mScheduleDataArrayList.get(position).getScheduleId(),
                    new Callback<String>() {
                        @Override
                        public void success(String s, Response response) {
                            DialogPopup.dismissLoadingDialog();
                            try {
                                getScheduleForDayAsync(new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime()));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            DialogPopup.dismissLoadingDialog();
                            new DialogPopup().alertPopup(getActivity(), "", "Connection lost. Please try again later.");
                        }
                    });

        } else {
            new DialogPopup().alertPopup(getActivity(), "", getString(R.string.check_internet_message));
        }
    }

    /**
     * `date` is yyyy-MM-dd in the device zone. The request sends only the access token and no
     * date, so the rides are narrowed to `date` here after the reply arrives.
     */
    public void getScheduleForDayAsync(final String date) {
        if (AppStatus.getInstance(getActivity()).isOnline(getActivity())) {
            DialogPopup.showLoadingDialog(getActivity(), "Loading");
            RestClient.getApiService().getScheduleForDayAsync(
                    Data.userData.accessToken,
                    new Callback<String>() {
                        @Override
                        public void success(String s, Response response) {
                            DialogPopup.dismissLoadingDialog();
                            Log.e("day", s);
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                // A reply without "error" is parsed. With "error", only the
                                // invalid-token flag leads to an action; any other error leaves
                                // the screen unchanged.
                                if (!jsonObject.has("error")) {
                                    // Cleared before refilling, so a reload replaces the old rides
                                    // instead of adding to them.
                                    scheduleDataArrayList.clear();

                                    JSONArray j_arr = jsonObject.getJSONArray("scheduled_rides");
                                    for (int j = 0; j < j_arr.length(); j++) {
                                        JSONObject jobj_new = j_arr.getJSONObject(j);
                                        // Each ride keeps its pickup time twice: as a string
                                        // rewritten to local wall time for display, and as a Date
                                        // parsed as UTC that is used for the day check below.
                                        ScheduleData scheduleData = new ScheduleData(jobj_new.getInt("pickup_id"), utcToLocal(jobj_new.getString("pickup_time")), jobj_new.getString("manual_destination_address"), jobj_new.getString("address"),
                                                jobj_new.getInt("car_type"), jobj_new.getInt("request_status"),currentDate(jobj_new.getString("pickup_time")));
                                        scheduleDataArrayList.add(scheduleData);
                                    }
                                    JSONArray j_arr_date = jsonObject.getJSONArray("dates");
                                    for (int j = 0; j < j_arr_date.length(); j++) {
                                        // getDate parses in the device zone, so a string ending
                                        // T00:00:00.000Z marks the day as written instead of
                                        // moving it by the zone offset.
                                        hashSet.add(new CalendarDay(getDate(j_arr_date.getString(j))));
                                    }

                                    // Old decorators are removed before a new one is added over a
                                    // fresh copy of hashSet, so dots do not pile up across loads.
                                    calendarView.removeDecorators();
                                    calendarView.addDecorator(new EventDecorator(Color.parseColor("#f5a623"), hashSet));
                                    currentDayList.clear();
                                    Date date_new = null;
                                    SimpleDateFormat currentFormat = new SimpleDateFormat("yyyy-MM-dd");
                                    {
                                        try {
                                            // `date` comes from a formatter with this same
                                            // pattern, so it parses to local midnight of that day.
                                            date_new = currentFormat.parse(date);
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    for (int k = 0; k < scheduleDataArrayList.size(); k++) {
                                        // compareDates matches local calendar days. With the
                                        // device at UTC+2, a pickup_time ending T23:30:00.000Z is
                                        // 01:30 local on the next day, so that ride is listed
                                        // under the next day.
                                        if (compareDates(date_new,scheduleDataArrayList.get(k).getCurrentDate())) {
                                            currentDayList.add(scheduleDataArrayList.get(k));
                                        }
                                    }
                                    // An empty day shows the message in place of the list.
                                    if(currentDayList.size()==0){
                                        noSchedulesText.setVisibility(View.VISIBLE);
                                        noSchedulesText.setText("No Schedules for the day.");
                                    }else{
                                        noSchedulesText.setVisibility(View.GONE);
                                    }
                                    // A new adapter is created on each load, bound to
                                    // currentDayList. Storing it in the field makes accept, reject
                                    // and cancel read positions from this day's list.
                                    scheduleAdapter = new ScheduleAdapter(getActivity(), currentDayList);
                                    recyclerView.setAdapter(scheduleAdapter);
                                    scheduleAdapter.notifyDataSetChanged();

                                } else {
                                    // getInt throws JSONException when "flag" is missing, which
                                    // lands in the catch below and shows the no-schedules text.
                                    if (jsonObject.getInt("flag") == ApiResponseFlags.INVALID_ACCESS_TOKEN.getOrdinal()) {
                                        HomeActivity.logoutUser(getActivity());
                                    }
                                }
                            } catch (JSONException e) {
                                // Reached on malformed JSON or on any missing key or wrongly typed
                                // value in the reply.
                                noSchedulesText.setVisibility(View.VISIBLE);
                                noSchedulesText.setText("No Schedules for the day.");
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void failure(RetrofitError error) {
                            DialogPopup.dismissLoadingDialog();
                            // On a network failure the driver sees the empty-day message.
                            noSchedulesText.setVisibility(View.VISIBLE);
                            noSchedulesText.setText("No Schedules for the day.");
                        }
                    });

        } else {
            new DialogPopup().alertPopup(getActivity(), "", getString(R.string.check_internet_message));
            // When offline, the alert is shown and the text area states the connection problem.
            noSchedulesText.setVisibility(View.VISIBLE);
            noSchedulesText.setText("No internet connection. Tap to retry.");
        }
    }

    /**
     * Both times are placed in default-zone Calendars and match when year and day of year are
     * equal. For example, 00:10 and 23:50 on the same local day match, while the same day of year
     * in two different years does not.
     */
    public  boolean compareDates(Date date1,Date date2)
    {
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        cal1.setTime(date1);
        cal2.setTime(date2);
        boolean sameDay = cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);

        return sameDay;
    }

    /**
     * Parses the string as UTC and formats it again in the device zone, keeping the same pattern
     * with its literal Z. At UTC+2, a time ending T10:00:00.000Z becomes T12:00:00.000Z. On a
     * parse failure the input string is returned unchanged.
     */
    public String  utcToLocal(String dateUTC){
        SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        SimpleDateFormat localFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            String formattedDate = localFormat.format(utcFormat.parse(dateUTC));
            localFormat.parse(formattedDate);
            return formattedDate;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dateUTC;
    }
    /**
     * Parses the ISO string as a UTC instant. If parsing fails, it falls back to the time of the
     * call.
     */
    public Date currentDate(String dateUTC) {
        Date date=new Date();
        SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            Date formattedDate = utcFormat.parse(dateUTC);
            return formattedDate;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }


    /**
     * Sends the month as 1 to 12, because Calendar.MONTH counts from 0 (January is 0, so 1 is
     * sent). The zone offset is sent in minutes: UTC+5:30 is 19,800,000 ms divided by 60,000,
     * giving 330; zones west of UTC give negative values. The offset is taken at the current
     * instant, not for `cal`'s month, so it reflects today's daylight-saving state.
     */
    public void getScheduleForMonthAsync(final Calendar cal) {
        if (AppStatus.getInstance(getActivity()).isOnline(getActivity())) {
            RestClient.getApiService().getScheduleForMonthAsync(

                    Data.userData.accessToken,
                    cal.get(Calendar.MONTH) + 1,
                    cal.get(Calendar.YEAR),
                    (TimeZone.getDefault().getOffset(
                            Calendar.getInstance().getTime().getTime()))/(60*1000),
                    new Callback<String>() {
                        @Override
                        public void success(String s, Response response) {
                            Log.e("month_data", s);
                            try {
                                // Cleared before parsing, so an invalid-token reply or a parse
                                // error leaves the set empty, while the widget keeps its current
                                // decorator.
                                hashSet.clear();

                                JSONObject jsonObject = new JSONObject(s);
                                // An invalid access token logs the user out and skips the rest.
                                if (jsonObject.has("flag")) {
                                    if (jsonObject.getInt("flag") == ApiResponseFlags.INVALID_ACCESS_TOKEN.getOrdinal()) {
                                        HomeActivity.logoutUser(getActivity());
                                        return;
                                    }
                                }
                                // In this reply each entry is an object with a "date" field,
                                // unlike the plain strings in the day reply.
                                JSONArray array = jsonObject.getJSONArray("dates");

                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject jsonObj_new = array.getJSONObject(i);
                                    hashSet.add(new CalendarDay(getDate(jsonObj_new.getString("date"))));
                                }

                                calendarView.removeDecorators();
                                calendarView.addDecorator(new EventDecorator(Color.parseColor("#f5a623"), hashSet));


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                        }
                    });

        } else {
            new DialogPopup().alertPopup(getActivity(), "", getString(R.string.check_internet_message));
        }
    }


    /**
     * Parses in the device zone with no UTC setting, and requires milliseconds and a literal Z. An
     * unparseable string yields the current time, so it marks today.
     */
    public Date getDate(String dateString){

        Date date = Calendar.getInstance().getTime();
        SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        try {
            Date formattedDate = utcFormat.parse(dateString);
            return formattedDate;
        } catch (ParseException e) {
            e.printStackTrace();
            Log.e("error_in_parsing",e.toString());
        }
        return date;
    }

    /**
     * Puts a dot under every calendar day contained in its own copy of the given days.
     */
    class EventDecorator implements DayViewDecorator {

        private final int color;
        private final HashSet<CalendarDay> dates;

        public EventDecorator(int color, Collection<CalendarDay> dates) {
            this.color = color;
            // The set is copied, so later changes to the fragment's hashSet do not change a
            // decorator that is already installed.
            this.dates = new HashSet<CalendarDay>(dates);
        }

        @Override
        public boolean shouldDecorate(CalendarDay day) {
            return dates.contains(day);
        }

        @Override
        public void decorate(DayViewFacade view) {
            // DotSpan draws a dot of radius 12 in the given color under the day number.
            view.addSpan(new DotSpan(12, color));
        }
    }


    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // Becoming visible (for example, as a pager page) resets `calendar` to today and loads
        // today. The widget selection and the date label move to today with it.
        if (menuVisible) {
            // A fresh Calendar holds the current moment, so the day loaded here is today.
            calendar = Calendar.getInstance();
            try {
                getScheduleForDayAsync(new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime()));
                // These view calls are inside the try, so an exception they raise is printed
                // instead of thrown.
                calendarView.setSelectedDate(calendar);
                currentDateTv.setText(simpleDateFormat.format(calendar.getTime()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void refreshSchedule() {
        try {
            // Reloads the tracked day without changing the selection, so callers can refresh after
            // outside changes.
            getScheduleForDayAsync(new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void goToSchedule() {
        // Acts only when a pending date is set; clearing it below consumes it, so repeated calls
        // do not jump again.
        if(!Data.currentScheduleDate.equalsIgnoreCase("")){
            calendar = Calendar.getInstance();

            // Parsed with getDate, so an unparseable value lands on today.
            calendar.setTime(getDate(Data.currentScheduleDate));
            Data.currentScheduleDate="";
            calendarView.setSelectedDate(calendar);

            calendarView.setCurrentDate(calendar);
            // The calendar is hidden directly with no animation, so the closed-state styling in
            // slide_up's end listener does not run on this path.
            calendarViewContainer.setVisibility(View.GONE);
            isCalendarVisible=false;
            currentDateTv.setText(simpleDateFormat.format(calendar.getTime()));

            try {
                getScheduleForDayAsync(new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

}
