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
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric, its host here: opens SplashActivity, runs the main thread,
 * opens each screen the app starts, plays the taps and typing given in the STEPS environment variable
 * ("click ID [N]; type ID TEXT; typecode ID; wait SECONDS; back"), then prints the screen reached and its texts.
 * Run by the start script, not by the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class Start {
    private Activity current;

    @Test
    public void run() throws Exception {
        // the driver has allowed what the app asks for
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION);
        current = Robolectric.buildActivity(SplashActivity.class).setup().get();
        settle(4);
        for (String step : String.valueOf(System.getenv("STEPS")).split(";")) {
            String[] words = step.trim().split(" ", 3);
            if (words[0].equals("click")) {
                find(words[1], words.length > 2 ? Integer.parseInt(words[2]) : 0).performClick();
            } else if (words[0].equals("type")) {
                ((EditText) find(words[1], 0)).setText(words.length > 2 ? words[2] : "");
            } else if (words[0].equals("typecode")) {
                ((EditText) find(words[1], 0)).setText(lastCode());
            } else if (words[0].equals("back")) {
                current.onBackPressed();
            } else if (words[0].equals("wait")) {
                settle(Integer.parseInt(words[1]));
            }
            settle(1);
        }
        System.out.println("\n=== Screen: " + current.getClass().getSimpleName());
        print(current.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("=== Dialog:");
            print(dialog.getWindow().getDecorView());
        }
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

    /** Runs the main thread for the given seconds, opening each screen the app starts. */
    private void settle(int seconds) throws Exception {
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                current = Robolectric.buildActivity(screen, next).setup().get();
            }
            Thread.sleep(100);
        }
    }

    /** The index-th shown view with that id, in the showing dialog if it has one, else on the screen. */
    private View find(String name, int index) {
        int id = current.getResources().getIdentifier(name, "id", current.getPackageName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<View> found = new ArrayList<>();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), id, found);
        }
        if (found.isEmpty()) {
            collect(current.getWindow().getDecorView(), id, found);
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
