/*
 * Keyboard and file helpers for activities. setupUI walks a view tree and gives each view that is
 * not a text field a touch listener that hides the keyboard through hideSoftKeyboard.
 * getTempImageFile prepares the picture file on external storage.
 */
package com.dalvetia.driver.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.io.File;

public class Utils {

    public static void showSoftKeyboard(Activity activity, View view) {
        // showSoftInput acts on the focused view, so focus is taken first.
        view.requestFocus();
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideSoftKeyboard(Activity activity, View view) {
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** Hides the keyboard when any view of the tree that is not a text field is touched. */
    public static void setupUI(View view, final Activity activity) {
        // Text fields get no listener, so touching one leaves the keyboard up; setOnTouchListener
        // replaces any listener a view already had.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard(activity, v);
                    // Returning false lets the view handle the touch as usual, so clicks and
                    // scrolling still work.
                    return false;
                }
            });
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Only the children present now are covered; views added later need another call.
            for (int i = 0; i < group.getChildCount(); i++) {
                setupUI(group.getChildAt(i), activity);
            }
        }
    }

    /** The file a chosen profile picture is kept in; made empty where it does not exist. */
    public static File getTempImageFile() {
        File folder = new File(Environment.getExternalStorageDirectory(), "DriverApp");
        folder.mkdirs();
        File file = new File(folder, "temp_profile_image.jpg");
        try {
            // createNewFile leaves an existing file and its content alone; a failure is logged and
            // the file is returned anyway.
            file.createNewFile();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }
}
