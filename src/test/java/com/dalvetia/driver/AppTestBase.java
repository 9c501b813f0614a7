/*
 * Base class for Robolectric tests on a paused main looper. Before each test, a new MockWebServer
 * starts, the app's server URL points at it and the signed-in driver is cleared. The server's
 * dispatcher answers each request by its path from bodies queued with answer, and records every
 * request. Tests drive screens with open, click and clickInDialog, each of which ends with settle
 * so that responses are handled. They then read what was sent with sent and count, and what is
 * shown with text, texts and dialog. The answers map is also the lock for the request list,
 * because the dispatcher runs on the server's thread while tests read on their own.
 */
package com.dalvetia.driver;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvetia.driver.contants.Data;
import com.dalvetia.driver.models.UserData;
import com.squareup.okhttp.mockwebserver.Dispatcher;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app's screens under Robolectric against a MockWebServer that answers by path. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestBase {
    protected MockWebServer server;
    /**
     * Maps a path with its leading slash to the bodies still to serve. A missing or empty queue
     * means 404.
     */
    private final Map<String, ArrayDeque<MockResponse>> answers = new HashMap<>();
    private final List<RecordedRequest> requests = new ArrayList<>();
    /**
     * Written by the server thread and read by settle on the test thread, hence volatile. Static,
     * because settle is static.
     */
    private static volatile long lastRequestAt;

    @Before
    public void startServer() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                synchronized (answers) {
                    lastRequestAt = System.currentTimeMillis();
                    requests.add(request);
                    // getPath includes any query string, so a request with a query does not match
                    // a key registered for the bare path.
                    ArrayDeque<MockResponse> queue = answers.get(request.getPath());
                    if (queue == null || queue.isEmpty()) {
                        return new MockResponse().setResponseCode(404);
                    }
                    // The last body is peeked rather than polled, so it repeats. With bodies A and
                    // B, the first request gets A and every later one gets B.
                    return queue.size() > 1 ? queue.poll() : queue.peek();
                }
            }
        });
        server.start();
        // The trailing slash is stripped so that the app, which appends paths to this base,
        // reaches "/path" without a double slash.
        Data.SERVER_URL = serverUrl();
        // Clearing the driver here keeps a signed-in state from one test out of the next.
        Data.userData = null;
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    protected String serverUrl() {
        String url = server.url("/").toString();
        return url.substring(0, url.length() - 1);
    }

    /** Answers the path with these bodies in turn; the last one repeats. */
    protected void answer(String path, String... bodies) {
        synchronized (answers) {
            ArrayDeque<MockResponse> queue = new ArrayDeque<>();
            for (String body : bodies) {
                queue.add(new MockResponse().setBody(body));
            }
            // Replaces any earlier queue for the path. Calling it with no bodies leaves an empty
            // queue, which answers 404 just like refuse.
            answers.put("/" + path, queue);
        }
    }

    /** Answers the path with 404 from now on, as a server that cannot serve it. */
    protected void refuse(String path) {
        synchronized (answers) {
            answers.remove("/" + path);
        }
    }

    /** The form fields of the last request to the path. */
    protected String sent(String path) {
        synchronized (answers) {
            // Searches from the newest request, so the body returned belongs to the last request
            // sent to the path.
            for (int i = requests.size() - 1; i >= 0; i--) {
                if (requests.get(i).getPath().equals("/" + path)) {
                    // readUtf8 drains the recorded body buffer, so the body of each request can be
                    // read only once.
                    return requests.get(i).getBody().readUtf8();
                }
            }
        }
        throw new AssertionError("nothing was sent to " + path);
    }

    protected int count(String path) {
        int n = 0;
        synchronized (answers) {
            for (RecordedRequest request : requests) {
                n += request.getPath().equals("/" + path) ? 1 : 0;
            }
        }
        return n;
    }

    /** Runs the main thread while the app's requests come back: 0.4 s, longer while requests keep coming. */
    protected static void settle() throws InterruptedException {
        // Runs at least 16 rounds (about 0.4 s of 25 ms sleeps), and goes on while a request
        // arrived in the last 200 ms. It is capped at 200 rounds, about 5 s, so a screen that
        // keeps polling cannot hang the test.
        for (int i = 0; i < 200 && (i < 16 || System.currentTimeMillis() - lastRequestAt < 200); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // A last idle runs whatever the final response posted during the last sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static <T extends Activity> T open(Class<T> screen) throws InterruptedException {
        return open(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    protected static <T extends Activity> T open(Class<T> screen, Intent intent) throws InterruptedException {
        // setup takes the activity through create, start, resume and visible, so its first
        // requests have been sent before settle waits for their answers.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        settle();
        return controller.get();
    }

    /** A signed-in driver, as the login leaves it. */
    protected static void signIn(int gender, int firstLogin, String referralCode) {
        // The token matches the one saved in preferences below, and tests look for
        // "access_token=tok" in the forms the app sends.
        Data.userData = new UserData("tok", "Alex Morgan", "", "alex@example.com", "+1-5550100", referralCode,
                1, gender, 0, firstLogin);
        // commit writes synchronously, so the screen opened next already sees the token.
        RuntimeEnvironment.getApplication().getSharedPreferences("myPref", Context.MODE_PRIVATE).edit()
                .putString("access_token", "tok").commit();
    }

    protected static void offline() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the app's connectivity check reports offline, and the screens
        // then take their no-connection paths without sending requests.
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    protected static Class<?> next(Activity activity) {
        // Each call consumes one started intent, so successive calls return the started screens in
        // order. nextIntent returns null when none is left.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected static Intent nextIntent(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The shown texts of the latest dialog, joined by newlines. */
    protected static String dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        // Reads from the decor view, so both the title and the message of the dialog are included.
        return texts(dialog.getWindow().getDecorView());
    }

    protected static void clickInDialog(int id) throws InterruptedException {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        settle();
    }

    protected static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // Views that are not shown, including the children of hidden groups, add nothing. Each
        // non-empty text is followed by a newline, so expected strings end with "\n".
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Sets the text directly, without key events, so only listeners that react to text changes see
     * it.
     */
    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) throws InterruptedException {
        activity.findViewById(id).performClick();
        settle();
    }

    protected static void assertSent(String expected, String form) {
        assertTrue(form + " lacks " + expected, form.contains(expected));
    }

    /** The login answer of the server for a driver, with the given ride_data object. */
    protected static String login(String token, int firstLogin, String rideData) {
        // rideData is spliced in as raw JSON, so it must be a complete value such as {} or an
        // object literal.
        return "{\"login\":{\"driver_data\":{\"access_token\":\"" + token + "\",\"driver_name\":\"Alex Morgan\","
                + "\"driver_image\":\"\",\"driver_email\":\"alex@example.com\",\"driver_mobile\":\"+1-5550100\","
                + "\"referral_code\":\"ALEX100\",\"is_available\":1,\"gender\":1,\"only_request_female\":0,"
                + "\"is_first_login\":" + firstLogin + "},\"popup\":0},\"active_requests\":{},\"ride_data\":" + rideData + "}";
    }
}
