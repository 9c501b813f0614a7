/*
 * Shows one alert fetched from the server. onCreate binds the views and passes the "alert_id"
 * extra to getAlertDetails, which checks connectivity, shows a loading dialog and requests the
 * details with the stored access token. The callback dismisses the dialog, then either fills
 * subject, message and relative time or handles an error reply. getTimeDifference turns the
 * created_at timestamp into text such as "5 min ago", and back navigation plays a left slide
 * animation.
 */
package com.dalvetia.driver.module.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvetia.driver.R;
import com.dalvetia.driver.api.RestClient;
import com.dalvetia.driver.base.BaseActivity;
import com.dalvetia.driver.contants.Data;
import com.dalvetia.driver.models.ApiResponseFlags;
import com.dalvetia.driver.utils.AppStatus;
import com.dalvetia.driver.utils.Log;
import com.dalvetia.driver.utils.views.DialogPopup;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AlertDetailsActivity extends BaseActivity {

	private RelativeLayout mBackBtn;
	private TextView mSubjectTv, mMessageTv, mTimeTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alert_details);

		mBackBtn = (RelativeLayout) findViewById(R.id.backBtn);
		mBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		mSubjectTv = (TextView) findViewById(R.id.subjectTv);
		mSubjectTv.setTypeface(Data.getFontBold(getApplicationContext()));
		mMessageTv = (TextView) findViewById(R.id.messageTv);
		mTimeTv = (TextView) findViewById(R.id.timeTv);

		// A missing extra yields alert id 0, which is still sent to the server.
		getAlertDetails(getIntent().getLongExtra("alert_id", 0));


	}

	public void getAlertDetails(long alertId) {
		if(AppStatus.getInstance(this).isOnline(this)) {
			// Both success and failure dismiss this dialog, so it never stays up after a reply.
			DialogPopup.showLoadingDialog(this, "Loading...");
			RestClient.getApiService().getAlertDetails(Data.userData.accessToken,
					alertId, new Callback<String>() {
				@Override
				public void success(String message, Response response) {
					DialogPopup.dismissLoadingDialog();
				Log.e("alert_details", message);
					JSONObject jObj;
				try {
					jObj = new JSONObject(message);
					// An error key wins over any details; an invalid access token logs out, other flags
					// show the text.
					if(jObj.has("error")){
						int flag = jObj.getInt("flag");
						if(flag == ApiResponseFlags.INVALID_ACCESS_TOKEN.getOrdinal()){
							HomeActivity.logoutUser(AlertDetailsActivity.this);
						}
						else{
							new DialogPopup().alertPopup(AlertDetailsActivity.this, "", jObj.getString("error"));
						}
					}
					else{
						// A missing key here or below throws JSONException, which is only printed,
						// leaving the views unfilled.
						jObj = jObj.getJSONObject("alert_details");
						mMessageTv.setText(jObj.getString("message"));
						mSubjectTv.setText(jObj.getString("subject"));
						mTimeTv.setText(getTimeDifference(jObj.getString("created_at")));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				}

				@Override
				public void failure(RetrofitError error) {
					// A network failure only closes the dialog; no message is shown.
					DialogPopup.dismissLoadingDialog();
				}
			});
		}
		else {
			new DialogPopup().alertPopup(AlertDetailsActivity.this, "", getString(R.string.check_internet_message));
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Set after super.onBackPressed so it applies to the closing transition.
		overridePendingTransition(R.anim.left_in, R.anim.left_out);
	}

	// Turns a UTC timestamp into a relative "... ago" text; empty when no range matches.
	public String getTimeDifference(String dateStr) {

		String requiredFormat = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
		SimpleDateFormat sdf = new SimpleDateFormat(requiredFormat);
		SimpleDateFormat sdfApp = new SimpleDateFormat(requiredFormat);
		// Only the parser gets UTC; the quoted Z is a literal, so the zone comes from this setting
		// alone.
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

		try {
			final Date serverSentDate = sdf.parse(dateStr);
			Date createdAt = sdfApp.parse(sdfApp.format(serverSentDate));

			// Elapsed milliseconds between now and the creation instant.
			long different = new Date().getTime() - createdAt.getTime();

			long diff = different / 1000;

			int div = 60;
			// Each unit is truncated by integer division before ceil, e.g. 5400 s gives 90
			// minutes, 1 hour, 0 days.
			int diffInMins = (int) Math.ceil(diff / div);
			int diffInhour = (int) Math.ceil(diff / (div * div));
			int diffInDays = (int) Math.ceil(diffInhour / 24);
			int diffInWeek = (int) Math.ceil(diffInDays / 7);
			int diffInMonth = (int) Math.ceil(diffInDays / 30);

			// Checks run in this order, so 5400 s skips minutes (90) and returns "1 hour ago",
			// while 259200 s gives 72 hours and 3 days, "3 day ago".
			if (diffInMins > 0 && diffInMins < 60) {
				return diffInMins + " min ago";
			} else if (diffInhour < 24) {
				if (diffInhour < 1) {
					return diffInhour + " min ago";
				}
				return diffInhour + " hour ago";
			}
			else if(diffInDays > 0 && diffInDays < 7) {
				return diffInDays + " day ago";
			}
			else if(diffInWeek > 0 && diffInMonth == 0) {
				return diffInWeek + " week ago";
			}
			else if(diffInMonth > 0) {
				return diffInMonth + " month ago";
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

}
