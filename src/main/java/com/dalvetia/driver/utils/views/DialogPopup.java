/*
 * Builds the app's message dialogs from dialog_custom_message: not cancelable, dimmed behind, with
 * themed fonts and a fade animation. The listener variants reuse that dialog and replace the OK
 * handler, so OK dismisses first and then runs one extra action: finishing the screen, opening the
 * store page or opening the location settings. A single static loading dialog is shared across
 * screens. showLoadingDialog dismisses any previous one before creating its own, and
 * dismissLoadingDialog always clears the reference, even when dismissing fails.
 */
package com.dalvetia.driver.utils.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dalvetia.driver.R;
import com.dalvetia.driver.contants.Data;

/**
 * The app's alerts, built on its dialog layouts, and the one loading dialog they share.
 */
public class DialogPopup {

    /**
     * Static so any screen can close the loading dialog that another one opened. It holds at most
     * one dialog at a time.
     */
    private static Dialog loadingDialog;

    /** A dialog of dialog_custom_message with the message, its title (or "Alert") and an OK. */
    private Dialog messageDialog(Activity activity, String title, String message) {
        final Dialog dialog = new Dialog(activity, R.style.DialogTheme);
        dialog.getWindow().getAttributes().windowAnimations = R.style.Animations_LoadingDialogFade;
        dialog.setContentView(R.layout.dialog_custom_message);
        dialog.getWindow().getAttributes().dimAmount = Data.DIALOG_DIM_AMOUNT;
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.setCancelable(false);
        TextView textHead = (TextView) dialog.findViewById(R.id.textHead);
        textHead.setTypeface(Data.getFontMedium(activity));
        // Only the empty string falls back to the alert title; any other value, including
        // whitespace, is shown as given.
        textHead.setText("".equals(title) ? activity.getString(R.string.alert) : title);
        TextView textMessage = (TextView) dialog.findViewById(R.id.textMessage);
        textMessage.setTypeface(Data.getFont(activity));
        textMessage.setText(message);
        // The default OK only closes the dialog. The variants below replace this listener instead
        // of adding to it.
        dialog.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    public void alertPopup(Activity activity, String title, String message) {
        messageDialog(activity, title, message).show();
    }

    /** As alertPopup; OK also closes the screen. */
    public void alertPopupWithDismiss(final Activity activity, String title, String message) {
        alertPopupWithListener(activity, title, message, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }

    /** As alertPopup; OK also runs the listener. */
    public void alertPopupWithListener(Activity activity, String title, String message, final View.OnClickListener listener) {
        final Dialog dialog = messageDialog(activity, title, message);
        // Setting a new click listener drops the dismiss-only one from messageDialog, so the
        // dismiss is repeated here.
        dialog.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the extra action runs, so an action that finishes
                // the activity or starts another one leaves no dialog open behind it.
                dialog.dismiss();
                listener.onClick(v);
            }
        });
        dialog.show();
    }

    /** Tells of a new version; OK opens the app's page in the store. */
    public void alertUpdatePopup(final Activity activity, String title, String message) {
        alertPopupWithListener(activity, title, message, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag in shared Data is set before the store page opens, for code elsewhere
                // that reads it.
                Data.isOpenGooglePlay = true;
                // The market: scheme with this app's own package name opens the app's listing in
                // the store app.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
            }
        });
    }

    public void showGooglePlayErrorAlert(Activity activity) {
        alertUpdatePopup(activity, "", "Google Play services are missing or out of date. Please update them to use the app.");
    }

    /** Asks to turn location on, only while it is off; OK opens the location settings. */
    public void showLocationSettingsAlert(final Activity activity) {
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // The alert is shown only when both providers are off; either one being on counts as
        // location enabled.
        if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            return;
        }
        alertPopupWithListener(activity, "Location", "Location is turned off. Please turn it on to use the app.", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });
    }

    public static void showLoadingDialog(Activity activity, String message) {
        // Any earlier loading dialog is closed first, so the static field never points to a dialog
        // other than the one on screen.
        dismissLoadingDialog();
        loadingDialog = new Dialog(activity, R.style.DialogTheme);
        loadingDialog.setContentView(R.layout.dialog_loading);
        loadingDialog.setCancelable(false);
        ((ProgressWheel) loadingDialog.findViewById(R.id.progress_wheel)).spin();
        ((TextView) loadingDialog.findViewById(R.id.textMessage)).setText(message);
        loadingDialog.show();
    }

    public static void dismissLoadingDialog() {
        // Dismissing can throw if the dialog's window is already gone, for example after its
        // activity was destroyed. The exception is logged and the reference is still cleared
        // below.
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared in every case so that the next show starts fresh and the old dialog's activity
        // is not kept reachable.
        loadingDialog = null;
    }
}
