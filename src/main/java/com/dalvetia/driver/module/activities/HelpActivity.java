/*
 * Lists every HelpSection in a RecyclerView and hands itself to HelpAdapter as the HelpInterface.
 * onHelpClicked checks the connection, shows a loading dialog and asks the server for that
 * section's text. It then puts either that text or the server's error into one TextView. onCreate
 * also publishes the screen in the static helpInterface field.
 */
package com.dalvetia.driver.module.activities;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dalvetia.driver.R;
import com.dalvetia.driver.api.RestClient;
import com.dalvetia.driver.base.BaseActivity;
import com.dalvetia.driver.interfaces.HelpInterface;
import com.dalvetia.driver.models.HelpSection;
import com.dalvetia.driver.module.adapters.HelpAdapter;
import com.dalvetia.driver.utils.AppStatus;
import com.dalvetia.driver.utils.views.DialogPopup;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The help sections; a tap fetches that section's text from the server and shows it.
 */
public class HelpActivity extends BaseActivity implements HelpInterface {

    /**
     * Set in onCreate, so it points at the most recently created HelpActivity.
     */
    public static HelpInterface helpInterface;

    private TextView mHelpText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        helpInterface = this;
        mHelpText = (TextView) findViewById(R.id.helpTextTv);
        RecyclerView sections = (RecyclerView) findViewById(R.id.helpRecyclerView);
        sections.setLayoutManager(new LinearLayoutManager(this));
        // Every section in enum order, in a list of its own that the adapter may change.
        sections.setAdapter(new HelpAdapter(new ArrayList<>(Arrays.asList(HelpSection.values())), this));
        findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.left_out);
            }
        });
    }

    @Override
    public void onHelpClicked(int helpNum) {
        // When offline, only an alert appears: no request is sent and no loading dialog opens.
        if (!AppStatus.getInstance(getApplicationContext()).isOnline(getApplicationContext())) {
            new DialogPopup().alertPopup(this, "", getString(R.string.check_internet_message));
            return;
        }
        DialogPopup.showLoadingDialog(this, getString(R.string.loading));
        // helpNum is sent as text, so 2 becomes "2".
        RestClient.getApiService().getHelpAsync("" + helpNum, new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                DialogPopup.dismissLoadingDialog();
                try {
                    JSONObject jObj = new JSONObject(s);
                    // An absent or null "error" counts as success and shows "data"; otherwise the
                    // server's error message takes the text's place.
                    mHelpText.setText(jObj.isNull("error") ? jObj.getString("data") : jObj.getString("error"));
                } catch (Exception e) {
                    e.printStackTrace();
                    // A reply that cannot be parsed, or that lacks "data", ends here with the same
                    // message as a network failure.
                    mHelpText.setText("Connection lost. Please try again later.");
                }
            }

            @Override
            public void failure(RetrofitError error) {
                DialogPopup.dismissLoadingDialog();
                mHelpText.setText("Connection lost. Please try again later.");
            }
        });
    }
}
