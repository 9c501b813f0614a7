package com.dalvetia.driver;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvetia.driver.module.activities.SplashActivity;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric, its host here, on a phone-sized screen: opens SplashActivity, runs the
 * main thread with its clock, opens each screen the app starts over the one that started it and goes back to
 * that one when it closes (handing on its result), gives a screen focus back when its dialog closes, plays the
 * taps and typing given in the STEPS environment variable
 * ("click ID [N]; longclick ID [N]; type ID TEXT; typecode ID; wait SECONDS; back"), then prints the screen
 * reached, its texts and the last toast. Run by the start script, not by the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h800dp")
public class Start {
    /** The open screens, the shown one first. */
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    /** The request code each screen was started for, -1 where no result is asked. */
    private final Map<Activity, Integer> requestCodes = new HashMap<>();
    private boolean covered;

    @Test
    public void run() throws Exception {
        // the driver has allowed what the app asks for
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION);
        screens.push(Robolectric.buildActivity(SplashActivity.class).setup());
        settle(4);
        for (String step : String.valueOf(System.getenv("STEPS")).split(";")) {
            String[] words = step.trim().split(" ", 3);
            if (words[0].equals("click")) {
                find(words[1], words.length > 2 ? Integer.parseInt(words[2]) : 0).performClick();
            } else if (words[0].equals("longclick")) {
                find(words[1], words.length > 2 ? Integer.parseInt(words[2]) : 0).performLongClick();
            } else if (words[0].equals("type")) {
                ((EditText) find(words[1], 0)).setText(words.length > 2 ? words[2] : "");
            } else if (words[0].equals("typecode")) {
                ((EditText) find(words[1], 0)).setText(lastCode());
            } else if (words[0].equals("back")) {
                current().onBackPressed();
            } else if (words[0].equals("wait")) {
                settle(Integer.parseInt(words[1]));
            }
            settle(1);
        }
        System.out.println("\n=== Screen: " + current().getClass().getSimpleName());
        print(current().getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("=== Dialog:");
            print(dialog.getWindow().getDecorView());
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("=== Toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private Activity current() {
        return screens.peek().get();
    }

    /** The last code the stub server says it sent to a phone, as a driver reads it from the SMS. */
    private static String lastCode() throws Exception {
        String code = "";
        for (String line : Files.readAllLines(Paths.get("target/stub-server.log"))) {
            if (line.startsWith("code for ")) {
                code = line.substring(line.lastIndexOf(' ') + 1);
            }
        }
        return code;
    }

    /** Runs the main thread and its clock for the given seconds, opening and closing screens as the app asks. */
    private void settle(int seconds) throws Exception {
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            ShadowActivity.IntentForResult next = shadowOf(current()).getNextStartedActivityForResult();
            if (next != null && next.intent.getComponent() != null) {
                Class<? extends Activity> screen = Class.forName(next.intent.getComponent().getClassName()).asSubclass(Activity.class);
                ActivityController<? extends Activity> below = screens.peek().pause();
                screens.push(Robolectric.buildActivity(screen, next.intent).setup());
                requestCodes.put(current(), next.requestCode);
                below.stop();
                covered = false;
            }
            for (ActivityController<? extends Activity> below : new ArrayList<>(screens).subList(1, screens.size())) {
                if (below.get().isFinishing()) {
                    screens.remove(below.destroy());
                }
            }
            if (current().isFinishing() && screens.size() > 1) {
                ActivityController<? extends Activity> closed = screens.pop().pause();
                screens.peek().restart();
                int requestCode = requestCodes.remove(closed.get());
                if (requestCode >= 0) {
                    shadowOf(current()).callOnActivityResult(requestCode, shadowOf(closed.get()).getResultCode(),
                            shadowOf(closed.get()).getResultIntent());
                }
                screens.peek().resume();
                closed.stop().destroy();
                covered = false;
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (covered != (dialog != null && dialog.isShowing())) {
                covered = !covered;
                screens.peek().windowFocusChanged(!covered);
            }
            Thread.sleep(100);
        }
    }

    /** The index-th shown view with that id, in the showing dialog if it has one, else on the screen. */
    private View find(String name, int index) {
        int id = current().getResources().getIdentifier(name, "id", current().getPackageName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<View> found = new ArrayList<>();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), id, found);
        }
        if (found.isEmpty()) {
            collect(current().getWindow().getDecorView(), id, found);
        }
        return found.get(index);
    }

    private static void collect(View view, int id, List<View> found) {
        if (view.getId() == id && view.isShown()) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof TextView && ((TextView) view).getHint() != null) {
            System.out.println("  [" + ((TextView) view).getHint() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
