/*
 * Collects a feedback subject, a message and a chosen feedback type, and sends them to the server
 * with the signed-in user's access token. onCreate wires the four views to this activity as one
 * click listener, and onClick tells them apart by view id. The two type buttons store the type in
 * a shared field and restyle themselves, while the submit button reads the trimmed text fields
 * before submitFeedback runs. submitFeedback checks connectivity, shows a loading dialog and posts
 * the request, and its callbacks close the dialog and show the server's reply or an error popup.
 */
package com.dalvetia.driver.module.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dalvetia.driver.R;
import com.dalvetia.driver.api.RestClient;
import com.dalvetia.driver.base.BaseActivity;
import com.dalvetia.driver.contants.Data;
import com.dalvetia.driver.models.ApiResponseFlags;
import com.dalvetia.driver.utils.AppStatus;
import com.dalvetia.driver.utils.views.DialogPopup;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
    RelativeLayout backBtn;
    TextInputEditText edt_subject, edt_message;
    Button btnSubmit, issue, suggestions;
    /**
     * These fields hand state from onClick to submitFeedback. subject and message are refreshed on
     * each submit tap, and feedbacktype keeps whichever type button was tapped last.
     */
    String subject, feedbacktype, message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        // This must come after setContentView, because findViewById looks views up in the layout
        // that was just set.
        initWidgets();
    }

    private void initWidgets() {
        backBtn = (RelativeLayout) findViewById(R.id.backBtn);
        edt_subject = (TextInputEditText) findViewById(R.id.edt_subject);
        edt_message = (TextInputEditText) findViewById(R.id.edt_message);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        issue = (Button) findViewById(R.id.issue);
        suggestions = (Button) findViewById(R.id.suggestions);

        backBtn.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        issue.setOnClickListener(this);
        suggestions.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.btnSubmit:
                // Trimming means a message of only spaces becomes empty and is rejected below. The
                // subject has no such check and may be sent empty.
                subject = edt_subject.getText().toString().trim();
                message = edt_message.getText().toString().trim();
                if (message == null || message.isEmpty() || message.equalsIgnoreCase("")) {
                    Toast.makeText(FeedbackActivity.this, "Message cannot be empty!", Toast.LENGTH_LONG).show();
                } else {
                    submitFeedback();
                }
                break;

            case R.id.issue:
                // "0" marks an issue here and "1" marks a suggestion below. The tapped button is
                // filled blue with white text and the other goes back to a bordered, black-text
                // look, so only one appears selected.
                feedbacktype = "0";
                issue.setBackgroundColor(Color.parseColor("#3B5999"));
                issue.setTextColor(Color.parseColor("#ffffff"));
                suggestions.setTextColor(Color.parseColor("#000000"));
                suggestions.setBackground(this.getResources().getDrawable(R.drawable.btn_border));
                break;

            case R.id.suggestions:
                feedbacktype = "1";
                issue.setBackground(this.getResources().getDrawable(R.drawable.btn_border));
                issue.setTextColor(Color.parseColor("#000000"));
                suggestions.setBackgroundColor(Color.parseColor("#3B5999"));
                suggestions.setTextColor(Color.parseColor("#ffffff"));
                break;

        }
    }

    private void submitFeedback() {
        // Connectivity is checked before the loading dialog opens, so the offline branch never
        // leaves a dialog showing.
        if (AppStatus.getInstance(getApplicationContext()).isOnline(getApplicationContext())) {
            DialogPopup.showLoadingDialog(FeedbackActivity.this, getString(R.string.loading));

            // The request runs asynchronously, and one of the two callbacks below handles the
            // result.
            RestClient.getApiService().submitFeedback(Data.userData.accessToken, feedbacktype, subject, message, new Callback<String>() {
                public JSONObject jObj;

                @Override
                public void success(String s, Response response) {
                    // The dialog is dismissed before parsing, so it closes even when the JSON
                    // handling throws.
                    DialogPopup.dismissLoadingDialog();
                    try {
                        jObj = new JSONObject(s);
                        // getInt throws when "flag" is absent or not a number, which sends control
                        // to the catch block.
                        int flag = jObj.getInt("flag");
                        if (jObj.has("flag")) {

                            // an invalid access token logs the user out
                            if (jObj.getInt("flag") == ApiResponseFlags.INVALID_ACCESS_TOKEN.getOrdinal()) {
                                jObj.getString("error");
                                HomeActivity.logoutUser(FeedbackActivity.this);

                            } else if (flag == 200) {
                                String message = jObj.getString("message");
                                new DialogPopup().alertPopupWithDismiss(FeedbackActivity.this, "", message);

                            } else {

                                new DialogPopup().alertPopup(FeedbackActivity.this, "", jObj.getString("error"));
                            }

                        }
                    } catch (Exception e) {
                        // Bad JSON or a missing key is logged, and the user is told it failed.
                        e.printStackTrace();
                        new DialogPopup().alertPopup(FeedbackActivity.this, "", "Connection lost. Please try again later.");

                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // A network or HTTP failure closes the dialog and tells the user.
                    DialogPopup.dismissLoadingDialog();
                    new DialogPopup().alertPopup(FeedbackActivity.this, "", "Connection lost. Please try again later.");
                }
            });

        } else {
            // When offline, nothing is sent and the fields keep their values, so the user can tap
            // submit again.
            new DialogPopup().alertPopup(FeedbackActivity.this, "", getString(R.string.check_internet_message));
        }
    }
}
