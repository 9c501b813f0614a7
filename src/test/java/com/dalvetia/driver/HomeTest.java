/*
 * Signs a driver in, pins the default time zone to UTC, and then exercises the home screen, the
 * options fragments and the screens the menu opens against the mock server. Each test checks what
 * a screen shows, what its requests carry and where it goes next. Server times are made relative
 * to the current day by day, so date-based expectations hold on any run day. Several tests also
 * cover failure paths: empty lists, 404 answers, no network, rejected changes and a revoked token.
 * Static app state that a test changes is reset by the test itself or by signIn.
 */
package com.dalvetia.driver;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalvetia.driver.contants.Data;
import com.dalvetia.driver.models.CustomerInfo;
import com.dalvetia.driver.models.DriverScreenMode;
import com.dalvetia.driver.module.activities.AlertDetailsActivity;
import com.dalvetia.driver.module.activities.ChangePassword;
import com.dalvetia.driver.module.activities.FeedbackActivity;
import com.dalvetia.driver.module.activities.HelpActivity;
import com.dalvetia.driver.module.activities.HoloLightActivity;
import com.dalvetia.driver.module.activities.HomeActivity;
import com.dalvetia.driver.module.activities.InviteDriverActivity;
import com.dalvetia.driver.module.activities.OptionsActivity;
import com.dalvetia.driver.module.activities.PayoutsActivity;
import com.dalvetia.driver.module.activities.ProfileActivity;
import com.dalvetia.driver.module.activities.SelectLanguageActivity;
import com.dalvetia.driver.module.activities.SettingsMenuActivity;
import com.dalvetia.driver.module.activities.SplashActivity;
import com.dalvetia.driver.module.activities.TripDetailsActivity;
import com.dalvetia.driver.module.activities.TripsActivity;
import com.dalvetia.driver.module.activities.WaybillActivity;
import com.dalvetia.driver.module.fragments.ScheduleRidesFragment;
import com.dalvetia.driver.utils.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen, its menu and the screens it opens, against a mock server. */
public class HomeTest extends AppTestBase {
    /**
     * The zone in force before the test, restored afterwards so that other test classes see their
     * usual default.
     */
    private TimeZone zone;

    @Before
    public void signedIn() {
        zone = TimeZone.getDefault();
        // UTC makes the 'Z' times built by day fall on the same calendar day the app displays,
        // whatever zone the machine uses.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // Gender 1, not a first login, with a referral code. Tests that need other values call
        // signIn again.
        signIn(1, 0, "ALEX100");
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** A server time, the given days from today at the given hour (UTC). */
    private static String day(int days, int hour) {
        // The Calendar uses the default zone, which @Before set to UTC. The format writes the
        // minutes as 00 literally, so day(-1, 9) is yesterday at 09:00 UTC, whatever the current
        // minute.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, days);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:00:00.000'Z'", Locale.US);
        return format.format(calendar.getTime());
    }

    /**
     * One ride-history entry. Yesterday's ride with the given pay, tip and toll, and a fixed
     * service fee of 3.5. With pay 12.5, tip 3 and toll 1.25, tests expect a payout of 12.5 + 3 +
     * 1.25 = 16.75 and a fare of 12.5 + 3.5 = 16.00.
     */
    private static String trip(int id, double pay, double tip, double toll) {
        return "{\"session_id\":" + id + ",\"start_time\":\"" + day(-1, 9) + "\",\"drop_time\":\"" + day(-1, 10)
                + "\",\"pickup_location_address\":\"Harbour St\",\"manual_destination_address\":\"Park Ave\",\"car_name\":\"Sedan\","
                + "\"pay_to_driver\":" + pay + ",\"driver_service_fee\":3.5,\"tip_paid\":" + tip + ",\"toll_amount\":" + toll
                + ",\"time_fare\":4,\"black_car_fund\":0.3,\"congestion_fee\":0,\"ride_distance\":\"4.2\",\"ride_time\":\"18\"}";
    }

    private static String trips(int from, int count) {
        // A history page of count trips whose session ids run on from `from`, so trips(11, 10)
        // follows trips(1, 10) without overlap.
        StringBuilder list = new StringBuilder("{\"flag\":502,\"ride_history\":[");
        for (int i = 0; i < count; i++) {
            list.append(i > 0 ? "," : "").append(trip(from + i, 12.5, 3, 1.25));
        }
        return list.append("]}").toString();
    }

    private static void grantPermissions() {
        // Granting these up front lets the profile and location code go ahead without a permission
        // request that no test would answer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private static OptionsActivity options(int icon) throws Exception {
        // open settles the screen's first load, and click settles the load of the fragment behind
        // the tapped icon.
        OptionsActivity options = open(OptionsActivity.class);
        click(options, icon);
        return options;
    }

    @Test
    public void homeShowsTheRideAndItsMenuOpensEachScreen() throws Exception {
        // The screen mode is static, so it is set before the screen opens and put back to initial
        // at the end of the test for the tests that follow.
        HomeActivity.driverScreenMode = DriverScreenMode.D_START_RIDE;
        // With arrival at 0, the status line reads as going to the pickup and joins the customer
        // name and pickup address.
        Data.isArrived = 0;
        Data.assignedCustomerInfo = new CustomerInfo("501", "Jamie Lee", "", "+1-5550199", 4.6, 0);
        Data.currentPickupAddress = "12 Harbour Street";
        HomeActivity home = open(HomeActivity.class);
        assertEquals("Alex Morgan", text(home, R.id.driverNameTv));
        assertEquals("Going to pick up: Jamie Lee, 12 Harbour Street", text(home, R.id.rideStatusTv));
        int[] buttons = {R.id.optionsBtn, R.id.settingsBtn, R.id.inviteBtn, R.id.waybillBtn, R.id.languageBtn,
                R.id.feedbackBtn, R.id.helpBtn};
        Class<?>[] screens = {OptionsActivity.class, SettingsMenuActivity.class, InviteDriverActivity.class,
                WaybillActivity.class, SelectLanguageActivity.class, FeedbackActivity.class, HelpActivity.class};
        // Buttons and screens pair by index. next consumes one started intent per tap, so each tap
        // is checked against exactly the screen it opened.
        for (int i = 0; i < buttons.length; i++) {
            click(home, buttons[i]);
            assertEquals(screens[i], next(home));
        }
        HomeActivity.driverScreenMode = DriverScreenMode.D_INITIAL;
    }

    @Test
    public void logoutRevokesTheTokenAndReturnsToSplash() throws Exception {
        answer("logout", "{\"log\":\"Logged out.\"}");
        HomeActivity home = open(HomeActivity.class);
        click(home, R.id.logoutBtn);
        // The logout request must carry the token that signIn saved.
        assertSent("access_token=tok", sent("logout"));
        Intent splash = nextIntent(home);
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        // CLEAR_TASK makes the splash screen start in a fresh task, so back cannot return to the
        // signed-out home.
        assertTrue((splash.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // The saved token and the static driver are both cleared, so a restart does not sign back
        // in.
        assertEquals("", home.getSharedPreferences("myPref", Context.MODE_PRIVATE).getString("access_token", ""));
        assertEquals(null, Data.userData);
    }

    @Test
    public void homeButtonsOfOtherScreensComeBackHome() throws Exception {
        HomeActivity home = open(HomeActivity.class);
        SettingsMenuActivity settings = open(SettingsMenuActivity.class);
        click(settings, R.id.imageViewHome);
        assertTrue(settings.isFinishing());
        Intent back = nextIntent(home);
        assertEquals(HomeActivity.class.getName(), back.getComponent().getClassName());
        // CLEAR_TOP means the existing home instance is brought forward and the screens above it
        // are closed, instead of a second home being stacked.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void optionsShowsEachFragmentAndTheCrossGoesBack() throws Exception {
        // An empty list is enough here. The test checks only navigation between fragments.
        answer("alerts_list", "{\"alerts\":[]}");
        OptionsActivity options = options(R.id.imageViewAlerts);
        assertEquals("Alerts", text(options, R.id.tvHeadingText));
        click(options, R.id.imageViewBack);
        // Back from the alerts fragment pops it, leaving the back stack empty.
        assertEquals(0, options.getSupportFragmentManager().getBackStackEntryCount());
        click(options, R.id.imageViewTrips);
        assertEquals("Schedule Rides", text(options, R.id.tvHeadingText));
        click(options, R.id.imageViewCross);
        // Two cross taps are needed before the screen finishes: one for the schedule fragment, one
        // for the screen.
        click(options, R.id.imageViewCross);
        assertTrue(options.isFinishing());
    }

    @Test
    public void alertsListAndTheirEmptyAndOfflineTexts() throws Exception {
        answer("alerts_list", "{\"alerts\":[{\"alert_id\":7,\"driver_id\":1,\"is_read\":0,\"flag\":0,\"subject\":\"Payout sent\","
                + "\"message\":\"On its way.\",\"created_at\":\"" + day(0, 0) + "\",\"multi_date\":\"" + day(0, 0) + "\"}]}");
        OptionsActivity options = options(R.id.imageViewAlerts);
        // texts joins each shown text with a newline, so the subject and message of the first row
        // appear next to each other.
        String shown = texts(options.findViewById(R.id.alertsRecyclerView));
        assertTrue(shown, shown.contains("Payout sent\nOn its way.\n"));
        answer("alert_details", "{\"alert_details\":{\"subject\":\"Payout sent\",\"message\":\"On its way.\",\"created_at\":\""
                + day(0, 0) + "\"}}");
        RecyclerView list = (RecyclerView) options.findViewById(R.id.alertsRecyclerView);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.mainRl).performClick();
        Intent details = nextIntent(options);
        // The row's alert id travels as a long extra, so the lookup uses getLongExtra.
        assertEquals(7L, details.getLongExtra("alert_id", 0));
        // The details screen is opened with the captured intent, so it reads the same alert id.
        AlertDetailsActivity detail = open(AlertDetailsActivity.class, details);
        assertEquals("Payout sent", text(detail, R.id.subjectTv));
        assertEquals("On its way.", text(detail, R.id.messageTv));
        // Created at 00:00 UTC today, the alert is in the past, so the relative time ends with
        // "ago".
        assertTrue(text(detail, R.id.timeTv).endsWith("ago"));

        // Three failures in turn: an empty list and a 404 both show the empty text, while having
        // no network shows the retry text instead.
        answer("alerts_list", "{\"alerts\":[]}");
        options = options(R.id.imageViewAlerts);
        assertEquals("No Alerts Available.", text(options, R.id.noAlertsText));
        refuse("alerts_list");
        options = options(R.id.imageViewAlerts);
        assertEquals("No Alerts Available.", text(options, R.id.noAlertsText));
        offline();
        options = options(R.id.imageViewAlerts);
        assertEquals("No internet connection. Tap to retry.", text(options, R.id.noAlertsText));
    }

    @Test
    public void scheduleAlertOpensTheScheduleAtItsDate() throws Exception {
        // An alert with flag 1 and a multi_date three days ahead at 15:00. Tapping it should
        // switch to the schedule fragment on that date, and the matching scheduled_rides answer is
        // queued in advance.
        answer("alerts_list", "{\"alerts\":[{\"alert_id\":8,\"driver_id\":1,\"is_read\":0,\"flag\":1,\"subject\":\"New ride\","
                + "\"message\":\"Tomorrow\",\"created_at\":\"" + day(0, 0) + "\",\"multi_date\":\"" + day(3, 15) + "\"}]}");
        answer("scheduled_rides", "{\"scheduled_rides\":[{\"pickup_id\":31,\"pickup_time\":\"" + day(3, 15)
                + "\",\"manual_destination_address\":\"Opera House\",\"address\":\"Hotel Grand\",\"car_type\":2,"
                + "\"request_status\":0}],\"dates\":[\"" + day(3, 15) + "\"]}");
        OptionsActivity options = options(R.id.imageViewAlerts);
        RecyclerView list = (RecyclerView) options.findViewById(R.id.alertsRecyclerView);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.mainRl).performClick();
        settle();
        assertEquals("Schedule Rides", text(options, R.id.tvHeadingText));
        Calendar in3days = Calendar.getInstance();
        in3days.add(Calendar.DAY_OF_MONTH, 3);
        // Formatted in the default locale and in the UTC zone set before the test, as the screen
        // formats its date.
        assertEquals(new SimpleDateFormat("EEE',' dd MMM").format(in3days.getTime()), text(options, R.id.currentDateTv));
        assertTrue(texts(options.findViewById(R.id.recyclerViewSchedule)).contains("Hotel Grand"));
    }

    @Test
    public void scheduleShowsTheChosenDayAndChangesARide() throws Exception {
        // Two rides tomorrow, with request statuses 0 and 1, and one three days ahead. The dates
        // list names both days that have rides.
        answer("scheduled_rides", "{\"scheduled_rides\":[{\"pickup_id\":31,\"pickup_time\":\"" + day(1, 10)
                + "\",\"manual_destination_address\":\"Opera House\",\"address\":\"Hotel Grand\",\"car_type\":2,\"request_status\":0},"
                + "{\"pickup_id\":32,\"pickup_time\":\"" + day(1, 16) + "\",\"manual_destination_address\":\"Tech Park\","
                + "\"address\":\"Pine Lane\",\"car_type\":0,\"request_status\":1},{\"pickup_id\":33,\"pickup_time\":\"" + day(3, 9)
                + "\",\"manual_destination_address\":\"Old Town\",\"address\":\"Stadium\",\"car_type\":1,\"request_status\":0}],"
                + "\"dates\":[\"" + day(1, 10) + "\",\"" + day(3, 9) + "\"]}");
        answer("accept_schedule", "{\"log\":\"The ride was accepted.\"}");
        OptionsActivity options = options(R.id.imageViewTrips);
        // The calendar is closed if it opens expanded, so the test starts from the same layout
        // either way.
        if (options.findViewById(R.id.calendarViewContainer).getVisibility() == View.VISIBLE) {
            click(options, R.id.openCloseCalendarBtn);
        }
        // One step forward from today, the list shows tomorrow's two rides.
        click(options, R.id.btnNextDate);
        String tomorrow = texts(options.findViewById(R.id.recyclerViewSchedule));
        // Car type 2 shows as LUXE and status 0 as Processed, with Accept and Reject. Car type 0
        // shows as QS and status 1 as Accepted, with only a cancel button.
        assertTrue(tomorrow, tomorrow.contains("LUXE\nProcessed\nHotel Grand\nOpera House\nAccept\nReject"));
        assertTrue(tomorrow, tomorrow.contains("QS\nAccepted\nPine Lane\nTech Park\nCancel ride"));
        // The ride three days ahead belongs to another date and must not be listed.
        assertFalse(tomorrow.contains("Stadium"));

        RecyclerView list = (RecyclerView) options.findViewById(R.id.recyclerViewSchedule);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnAccept).performClick();
        settle();
        // Accepting asks for confirmation first, and nothing is sent until OK is tapped.
        assertTrue(dialog().contains("Are you sure to want to Accept this ride?"));
        clickInDialog(R.id.btnOk);
        // The accept form carries the token and the id of the first row's ride.
        assertSent("access_token=tok&pickup_id=31", sent("accept_schedule"));
        // Two schedule requests: the one that showed the list and the reload after accepting.
        assertEquals(2, count("scheduled_rides"));

        click(options, R.id.btnPreviousDate);
        // Stepping back to today, which has no rides in the answer, shows the empty text.
        assertEquals("No Schedules for the day.", text(options, R.id.noSchedulesText));

        // a pickup time in another form is listed under today as it came
        answer("scheduled_rides", "{\"scheduled_rides\":[{\"pickup_id\":34,\"pickup_time\":\"soon\","
                + "\"manual_destination_address\":\"Old Town\",\"address\":\"Stadium\",\"car_type\":1,\"request_status\":0}],"
                + "\"dates\":[]}");
        // Stepping forward and back again reloads today with the new answer, whose pickup time is
        // not in the server's usual form.
        click(options, R.id.btnNextDate);
        click(options, R.id.btnPreviousDate);
        String today = texts(options.findViewById(R.id.recyclerViewSchedule));
        assertTrue(today, today.contains("soon\n") && today.contains("Stadium"));

        // stepping back over a month's first day keeps the day that was chosen
        Data.currentScheduleDate = "2026-12-01T10:00:00.000Z";
        ScheduleRidesFragment.alertsToScheduleInterface.goToSchedule();
        settle();
        click(options, R.id.btnPreviousDate);
        assertEquals("Mon, 30 Nov", text(options, R.id.currentDateTv));
    }

    @Test
    public void earningsShowTheWeekAndTheLastTrip() throws Exception {
        // Seven days paying i * 10 + 0.25 for i from 0 to 6, for a total of 10 * 21 + 7 * 0.25 =
        // 211.75, shown as $211.75.
        StringBuilder week = new StringBuilder("{\"flag\":803,\"earnings\":[");
        for (int i = 0; i < 7; i++) {
            week.append(i > 0 ? "," : "").append("{\"date\":\"2026-12-").append(14 + i).append("T00:00:00.000Z\",\"pay_to_driver\":")
                    .append(i * 10 + 0.25).append('}');
        }
        answer("weekly_earnings", week.append("]}").toString());
        // One trip with pay 12.5, tip 3 and toll 1.25 makes the last trip worth 16.75.
        answer("ride_history", trips(1, 1));
        // The controller is kept so that the lifecycle can be replayed below, as when returning
        // from another screen.
        ActivityController<OptionsActivity> screen = Robolectric.buildActivity(OptionsActivity.class).setup();
        OptionsActivity options = screen.get();
        click(options, R.id.imageViewEarnings);
        assertEquals("$211.75", text(options, R.id.tvTotalWeeklyEarning));
        assertEquals("This Week", text(options, R.id.weekNameTv));
        assertEquals("Last Trip : $ 16.75", text(options, R.id.tvLastTripEarning));
        // back from another screen, the trips are loaded again in place of the old ones
        answer("ride_history", "{\"flag\":502,\"ride_history\":[" + trip(2, 20, 0, 0) + "]}");
        // pause, stop, restart, start and resume are the callbacks of coming back to a screen that
        // was covered, and they reload the history.
        screen.pause().stop().restart().start().resume();
        settle();
        assertEquals("Last Trip : $ 20.00", text(options, R.id.tvLastTripEarning));
        // Exactly one trip after the reload shows that the new page replaced the old list instead
        // of being appended to it.
        assertEquals(1, Data.tripsArrayList.size());
        click(options, R.id.arrowPrevious);
        // The previous arrow asks for week -1, and the heading switches from "This Week" to a
        // range in dd/MM/yyyy form.
        assertSent("week_no=-1", sent("weekly_earnings"));
        assertEquals("14/12/2026 to 20/12/2026", text(options, R.id.weekNameTv));
        click(options, R.id.arrowNext);
        click(options, R.id.arrowNext);
        // The first load and the previous tap send one request each, and three requests in all
        // across the two next taps mean that not every arrow tap reaches the server.
        assertEquals(3, count("weekly_earnings"));
        click(options, R.id.lastTripRl);
        assertEquals(TripsActivity.class, next(options));
        click(options, R.id.earningsRl);
        assertEquals(PayoutsActivity.class, next(options));
    }

    @Test
    public void payoutsListEachDayAndTheTotal() throws Exception {
        // Two days, 6.56 + 32.48 = 39.04, shown as the total below.
        answer("weekly_earnings", "{\"flag\":803,\"earnings\":[{\"date\":\"2026-12-14T00:00:00.000Z\",\"pay_to_driver\":6.56},"
                + "{\"date\":\"2026-12-15T00:00:00.000Z\",\"pay_to_driver\":32.48}]}");
        PayoutsActivity payouts = open(PayoutsActivity.class);
        assertSent("week_no=0", sent("weekly_earnings"));
        // Each row is the weekday, the date in dd/MM/yyyy form, three spaces and the amount with a
        // dollar sign.
        assertEquals("Mon, 14/12/2026   $ 6.56\nTue, 15/12/2026   $ 32.48\n", texts(payouts.findViewById(R.id.payoutsList)));
        assertEquals("Total: $ 39.04", text(payouts, R.id.totalPayoutTv));
    }

    @Test
    public void tripsLoadPageByPageAndOpenTheirDetails() throws Exception {
        // Three pages of ten trips. The last page repeats for any further request.
        answer("ride_history", trips(1, 10), trips(11, 10), trips(21, 10));
        TripsActivity tripsScreen = open(TripsActivity.class);
        RecyclerView list = (RecyclerView) tripsScreen.findViewById(R.id.tripsRecyclerView);
        // How many pages the screen loads on opening depends on how many rows fit, so the test
        // counts them instead of assuming one.
        int pages = count("ride_history");
        list.scrollBy(0, 100000);
        settle();
        assertEquals(pages + 1, count("ride_history"));
        // The next page's offset is the number of pages already loaded times ten; after one page
        // it is offset=10.
        assertSent("limit=10&offset=" + pages * 10, sent("ride_history"));
        assertEquals((pages + 1) * 10, list.getAdapter().getItemCount());

        // The first visible row may not be at adapter position 0 after scrolling, so its position
        // is looked up from the first child.
        list.findViewHolderForAdapterPosition(list.getChildAdapterPosition(list.getChildAt(0)))
                .itemView.findViewById(R.id.mainRl).performClick();
        Intent details = nextIntent(tripsScreen);
        TripDetailsActivity detail = open(TripDetailsActivity.class, details);
        // Payout 12.5 + 3 + 1.25 = 16.75, fare 12.5 + 3.5 = 16.00 and tip 3.00, all from trip().
        assertEquals("$16.75", text(detail, R.id.estimatedPayoutTv));
        assertEquals("$16.00", text(detail, R.id.fareValueTv));
        assertEquals("$3.00", text(detail, R.id.tvhistoryTipPaid));
        // The toll of 1.25 is non-zero, so its row is shown; the congestion fee of 0 hides its
        // row.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.rltripdetailTollAmount).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.rlvelocongestionFee).getVisibility());
    }

    @Test
    public void accountShowsTheDriverTheirDocumentsAndFavourites() throws Exception {
        // One verified document. Its expiry is expected as a full weekday name followed by
        // dd/MM/yyyy.
        answer("driver_docs", "{\"documents\":[{\"document_name\":\"Driving licence\",\"expiry_date\":\"2028-01-20T10:00:00.000Z\","
                + "\"document_url\":\"\",\"date_added\":\"2026-01-01T10:00:00.000Z\",\"is_verified\":1,\"date_verified\":\"\"}]}");
        // The favourite's image URL points at localhost, so no outside host is reached while the
        // list is built.
        answer("get_favourite_customer", "{\"customers\":[{\"user_name\":\"Jamie Lee\",\"user_image\":\"http://localhost/a.png\"}]}");
        OptionsActivity options = options(R.id.imageViewAccount);
        assertEquals("Alex Morgan", text(options, R.id.nameTv));
        assertEquals("alex@example.com", text(options, R.id.emailTv));
        assertEquals("+1-5550100", text(options, R.id.phoneTv));
        assertTrue(texts(options.findViewById(R.id.documentsRecyclerView)).contains("Driving licence\nThursday, 20/01/2028"));
        assertEquals(1, ((ListView) options.findViewById(R.id.favouriteListView)).getAdapter().getCount());
        click(options, R.id.editProfileTv);
        assertEquals(ProfileActivity.class, next(options));
    }

    @Test
    public void profileChecksItsFieldsAndSavesAChange() throws Exception {
        grantPermissions();
        // opened again after the process was restored: the driver comes from the saved copy
        Prefs.with(RuntimeEnvironment.getApplication()).save("USER_DATA", Data.userData);
        Data.userData = null;
        ProfileActivity profile = open(ProfileActivity.class);
        assertEquals("Alex Morgan", text(profile, R.id.nameEt));
        // The phone field shows only the part after the dialling prefix; the full number is sent
        // again at 906.
        assertEquals("5550100", text(profile, R.id.phoneEt));
        // Each row holds a name, a phone, an email and the expected message. Checks run in the
        // order name, phone, email, then a phone that is too short, then an email without a
        // domain.
        String[][] cases = {{"", "5550100", "alex@example.com", "Please fill name."},
                {"Alex", "", "alex@example.com", "Please fill phone number."},
                {"Alex", "5550100", "", "Please fill email."},
                {"Alex", "555", "alex@example.com", "Please enter valid phone number."},
                {"Alex", "5550100", "alex@", "Please enter valid email."}};
        for (String[] c : cases) {
            type(profile, R.id.nameEt, c[0]);
            type(profile, R.id.phoneEt, c[1]);
            type(profile, R.id.emailEt, c[2]);
            click(profile, R.id.doneBtn);
            assertEquals(c[3], text(profile, R.id.snackbar_text));
        }
        // No invalid case may reach the server.
        assertEquals(0, count("edit_profile"));

        answer("edit_profile", "{\"log\":\"Your profile has been updated.\",\"user_image\":\"\"}");
        type(profile, R.id.nameEt, "Alex M Morgan");
        type(profile, R.id.emailEt, "alex.m@example.com");
        click(profile, R.id.doneBtn);
        String form = sent("edit_profile");
        // The unchanged phone goes out with its prefix joined back on.
        assertTrue(form, form.contains("Alex M Morgan") && form.contains("alex.m@example.com") && form.contains("+1-5550100"));
        assertTrue(dialog().contains("Your profile has been updated."));
        // The saved copy in preferences is updated as well as the shown fields, so a later restore
        // sees the new name and email.
        com.dalvetia.driver.models.UserData saved = Prefs.with(profile).getObject("USER_DATA", com.dalvetia.driver.models.UserData.class);
        assertEquals("Alex M Morgan", saved.userName);
        assertEquals("alex.m@example.com", saved.email);
        // Regaining window focus after the success dialog is what makes the screen finish.
        profile.onWindowFocusChanged(true);
        assertTrue(profile.isFinishing());
        click(profile, R.id.changePasswordBtn);
        assertEquals(ChangePassword.class, next(profile));
    }

    @Test
    public void profilePictureIsChosenCroppedAndSent() throws Exception {
        grantPermissions();
        // The controller is kept so that the screen can be recreated while the gallery is open.
        ActivityController<ProfileActivity> screen = Robolectric.buildActivity(ProfileActivity.class).setup();
        ProfileActivity profile = screen.get();
        click(profile, R.id.reviewUserImageRL);
        assertTrue(dialog().contains("Choose Image Via\nCamera\nGallery"));
        // In this dialog, the cancel button is the gallery choice, which starts a GET_CONTENT
        // pick.
        clickInDialog(R.id.btnCancel);
        ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // the screen is recreated while the gallery is open
        profile = screen.recreate().get();

        File picture = new File(profile.getCacheDir(), "picked.png");
        // A 40x20 picture, so a square crop can be told apart from the input.
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF2E7D32);
        FileOutputStream out = new FileOutputStream(picture);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        shadowOf(profile).callOnActivityResult(pick.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        settle();
        // Picking an image starts the cropper with the library's request code instead of using the
        // picture directly.
        ShadowActivity.IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, crop.requestCode);
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        Uri cropped = shadowOf(cropper).getResultIntent().getData();
        Bitmap square = BitmapFactory.decodeFile(cropped.getPath());
        // The cropper's output is square, as the profile picture requires.
        assertEquals(square.getWidth(), square.getHeight());
        shadowOf(profile).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());

        answer("edit_profile", "{\"log\":\"Your profile has been updated.\",\"user_image\":\"http://localhost/p.jpg\"}");
        click(profile, R.id.doneBtn);
        String body = sent("edit_profile");
        // The update is sent multipart: the image_flag part holds 1, and the file part is named
        // after the cropped file.
        assertTrue(body.contains("name=\"image_flag\"") && body.contains("\r\n\r\n1\r\n"));
        assertTrue(body.contains("filename=\"" + new File(cropped.getPath()).getName() + "\""));
        // The image URL from the server's answer replaces the driver's picture.
        assertEquals("http://localhost/p.jpg", Data.userData.userImage);
    }

    @Test
    public void settingsSwitchesAndNavigationChoice() throws Exception {
        // A driver of gender 2 is shown the switch for taking requests only from female users.
        signIn(2, 0, "ALEX100");
        answer("request_from_female_user", "{\"log\":\"Saved.\"}");
        SettingsMenuActivity settings = open(SettingsMenuActivity.class);
        ((SwitchCompat) settings.findViewById(R.id.notificationSwitch)).performClick();
        // Turning the notification switch off stores "0" locally, without a request.
        assertEquals("0", Prefs.with(settings).getString("IS_RING_ENABLE", ""));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.relativefdriver).getVisibility());
        SwitchCompat female = (SwitchCompat) settings.findViewById(R.id.fdriverSwitch);
        assertFalse(female.isChecked());
        female.performClick();
        settle();
        // A successful change sends flag 1 and stores "1".
        assertSent("female_flag=1", sent("request_from_female_user"));
        assertEquals("1", Prefs.with(settings).getString("IS_FEMALE_ENABLE", ""));
        // a change the server did not take, or that could not be sent, puts the switch back
        answer("request_from_female_user", "{\"flag\":4,\"error\":\"Not now.\"}");
        female.performClick();
        settle();
        assertTrue(female.isChecked());
        refuse("request_from_female_user");
        female.performClick();
        settle();
        assertTrue(female.isChecked());
        // Three requests: the successful one, the refused one and the 404. Offline, nothing is
        // sent, so the count does not change.
        assertEquals(3, count("request_from_female_user"));
        offline();
        female.performClick();
        settle();
        assertTrue(female.isChecked());
        assertEquals(3, count("request_from_female_user"));
        assertEquals("1", Prefs.with(settings).getString("IS_FEMALE_ENABLE", ""));
        click(settings, R.id.relativeNavigation);
        MaterialDialog navigation = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog().contains("Waze Maps"));
        // Choosing the second app stores its index, 1.
        navigation.setSelectedIndex(1);
        navigation.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(1, Prefs.with(settings).getInt("NAVIGATION_APP", 0));
    }

    @Test
    public void inviteShowsTheCodeAndShares() throws Exception {
        InviteDriverActivity invite = open(InviteDriverActivity.class);
        assertTrue(text(invite, R.id.textViewReferralCodeDisplay).contains("ALEX100"));
        assertNotNull(((android.widget.ImageView) invite.findViewById(R.id.qrCodeImage)).getDrawable());
        click(invite, R.id.shareSMSImg);
        Intent sms = nextIntent(invite);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The SMS text must include the driver's referral code.
        assertTrue(sms.getStringExtra("sms_body").contains("ALEX100"));
        click(invite, R.id.shareWhatsappImg);
        // With the messaging app absent, a toast is shown instead of starting it.
        assertEquals("WhatsApp not Installed", ShadowToast.getTextOfLatestToast());
        // Runs what the previous tap scheduled in the next two seconds before the next share is
        // tried.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        click(invite, R.id.shareAllImg);
        assertEquals(Intent.ACTION_CHOOSER, nextIntent(invite).getAction());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        click(invite, R.id.shareFacebookImg);
        assertEquals("com.facebook.LoginActivity", nextIntent(invite).getComponent().getClassName());

        // An empty referral code and a missing one both offer to generate a code.
        signIn(1, 0, "");
        invite = open(InviteDriverActivity.class);
        assertEquals(View.VISIBLE, invite.findViewById(R.id.tvGenerateReferralCode).getVisibility());
        signIn(1, 0, null);
        invite = open(InviteDriverActivity.class);
        assertEquals(View.VISIBLE, invite.findViewById(R.id.tvGenerateReferralCode).getVisibility());
    }

    @Test
    public void waybillLoadsAndRetriesAfterAFailure() throws Exception {
        WaybillActivity waybill = open(WaybillActivity.class);
        // With no answer queued, the first load gets a 404 and the info text stays visible.
        assertEquals(View.VISIBLE, waybill.findViewById(R.id.textViewInfo).getVisibility());
        answer("get_waybill", "<html><body>Driver: Alex</body></html>");
        // Tapping the info text retries the load. Once the page arrives, it is loaded into the web
        // view and the info text is hidden.
        click(waybill, R.id.textViewInfo);
        assertEquals(View.VISIBLE, waybill.findViewById(R.id.webView).getVisibility());
        assertEquals(View.GONE, waybill.findViewById(R.id.textViewInfo).getVisibility());
        assertTrue(shadowOf((android.webkit.WebView) waybill.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data
                .contains("Driver: Alex"));
    }

    @Test
    public void languageChangeRestartsAtSplash() throws Exception {
        answer("change_language", "{\"message\":\"Language changed.\"}");
        SelectLanguageActivity languages = open(SelectLanguageActivity.class);
        ListView list = (ListView) languages.findViewById(R.id.listViewHelp);
        // Two languages are offered, and the second one is tapped each time.
        assertEquals(2, list.getAdapter().getCount());
        list.getChildAt(1).performClick();
        settle();
        clickInDialog(R.id.btnCancel);
        // Cancelling the confirmation leaves the language preference unset.
        assertEquals("", Prefs.with(languages).getString("LANG", ""));
        list.getChildAt(1).performClick();
        settle();
        assertTrue(dialog().contains("Do you want to change the app language?"));
        clickInDialog(R.id.btnOk);
        // Confirming sends the second language's code, and the app restarts at the splash screen.
        assertSent("lang=es", sent("change_language"));
        assertEquals(SplashActivity.class, next(languages));

        languages = open(SelectLanguageActivity.class);
        ((ListView) languages.findViewById(R.id.listViewHelp)).getChildAt(1).performClick();
        settle();
        assertTrue(dialog().contains("This language is already selected."));
        clickInDialog(R.id.btnOk);
        assertEquals(1, count("change_language"));
        assertTrue(languages.isFinishing());
    }

    @Test
    public void feedbackNeedsAMessageThenIsSent() throws Exception {
        FeedbackActivity feedback = open(FeedbackActivity.class);
        click(feedback, R.id.btnSubmit);
        // An empty message is rejected with a toast, and nothing is sent.
        assertEquals("Message cannot be empty!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, count("submit_driver_feedback"));
        answer("submit_driver_feedback", "{\"flag\":200,\"message\":\"Thank you for your feedback.\"}");
        type(feedback, R.id.edt_subject, "Hello");
        type(feedback, R.id.edt_message, "The app works");
        click(feedback, R.id.btnSubmit);
        // The form is URL-encoded, so spaces in the message go out as '+'.
        assertSent("subject=Hello&message=The+app+works", sent("submit_driver_feedback"));
        assertTrue(dialog().contains("Thank you for your feedback."));
        clickInDialog(R.id.btnOk);
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void helpShowsTheSectionsAndTheirTexts() throws Exception {
        answer("get_information", "{\"data\":\"Payouts are made every week.\"}");
        HelpActivity help = open(HelpActivity.class);
        RecyclerView list = (RecyclerView) help.findViewById(R.id.helpRecyclerView);
        // Four fixed sections are shown before anything is loaded.
        assertEquals("About\nFAQ\nTerms of use\nPrivacy policy\n", texts(list));
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        settle();
        // The tapped row's index is sent as the section, and the answer's text is shown.
        assertSent("section=1", sent("get_information"));
        assertEquals("Payouts are made every week.", text(help, R.id.helpTextTv));
    }

    @Test
    public void holoLightOpensAndItsCrossCloses() throws Exception {
        HoloLightActivity holo = open(HoloLightActivity.class);
        // The fade animation is attached as soon as the screen opens.
        assertNotNull(holo.findViewById(R.id.fade_out_image).getAnimation());
        click(holo, R.id.imcross);
        assertTrue(holo.isFinishing());
    }

    @Test
    public void invalidTokenOnTheseScreensLogsOut() throws Exception {
        // Flag 101 marks the token as invalid. On each of these screens, that answer signs the
        // driver out and starts the splash screen.
        String revoked = "{\"flag\":101,\"error\":\"invalid access token\"}";
        answer("alerts_list", revoked);
        OptionsActivity options = options(R.id.imageViewAlerts);
        assertEquals(SplashActivity.class, next(options));

        // The sign-out cleared the driver, so the driver is signed in again before each following
        // screen.
        signIn(1, 0, "ALEX100");
        answer("submit_driver_feedback", revoked);
        FeedbackActivity feedback = open(FeedbackActivity.class);
        type(feedback, R.id.edt_message, "Hi");
        click(feedback, R.id.btnSubmit);
        assertEquals(SplashActivity.class, next(feedback));

        signIn(1, 0, "ALEX100");
        answer("weekly_earnings", revoked);
        assertEquals(SplashActivity.class, next(open(PayoutsActivity.class)));
    }
}
