package com.dalvetia.driver.utils.facebook;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.WebDialog;

import java.util.Arrays;

/**
 * Signs in to Facebook through its SDK and posts to the driver's feed.
 */
public class FacebookLoginHelper {

    /** Opens (or reuses) a session, then tells the callback once it is open. */
    public void openFacebookSession(Activity activity, final FacebookLoginCallback callback, boolean allowLoginUI) {
        Session session = Session.getActiveSession();
        if (session != null && session.isOpened()) {
            callback.facebookLoginDone();
            return;
        }
        Session.StatusCallback statusCallback = new Session.StatusCallback() {
            @Override
            public void call(Session session, SessionState state, Exception exception) {
                if (session.isOpened()) {
                    callback.facebookLoginDone();
                }
            }
        };
        if (Session.openActiveSession(activity, allowLoginUI, statusCallback) == null) {
            Session opening = new Session(activity);
            Session.setActiveSession(opening);
            opening.openForRead(new Session.OpenRequest(activity).setPermissions(Arrays.asList("public_profile"))
                    .setCallback(statusCallback));
        }
    }

    /** Shows the feed dialog with the text and caption. */
    public void publishFeedDialog(Activity activity, String text, String caption) {
        Bundle params = new Bundle();
        params.putString("description", text);
        params.putString("caption", caption);
        new WebDialog.FeedDialogBuilder(activity, Session.getActiveSession(), params).build().show();
    }
}
