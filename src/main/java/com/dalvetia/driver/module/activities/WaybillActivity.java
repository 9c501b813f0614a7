/*
 * Fetches the driver's waybill as an HTML string from the REST API and shows it in a WebView. If
 * the request fails or the device is offline, it shows an info text view instead, and tapping that
 * text retries. The WebView client keeps every link inside the same view and uses the
 * loadingFinished and redirect flags to tell a finished page from one that was interrupted by a
 * redirect. The chrome client closes the loading dialog once progress reaches 100.
 */
package com.dalvetia.driver.module.activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvetia.driver.R;
import com.dalvetia.driver.api.RestClient;
import com.dalvetia.driver.base.BaseActivity;
import com.dalvetia.driver.contants.Data;
import com.dalvetia.driver.utils.AppStatus;
import com.dalvetia.driver.utils.views.DialogPopup;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class WaybillActivity extends BaseActivity {

    private WebView mWebView;
    private RelativeLayout mBackBtn;
    private TextView mTextViewInfo;
    private ImageView imageViewHome;

    /**
     * loadingFinished is cleared whenever a load starts, and set again in onPageFinished unless
     * that load was cut short by a redirect.
     */
    boolean loadingFinished = true;
    /**
     * Set when a new URL is requested before the previous load finished, so that the interrupted
     * page's onPageFinished is not taken as the real end of loading.
     */
    boolean redirect = false;
    /**
     * onPageFinished dismisses the loading dialog only while this is false; the progress callback
     * dismisses it regardless.
     */
    boolean apiCalling = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_waybill);
        mTextViewInfo = (TextView) findViewById(R.id.textViewInfo);
        mBackBtn = (RelativeLayout) findViewById(R.id.backBtn);
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mWebView = (WebView) findViewById(R.id.webView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setDatabaseEnabled(true);
        // Ignores the WebView cache, so each page load goes to the network and shows the current
        // content.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.setWebViewClient(new MyWebViewClient());
        mWebView.setWebChromeClient(new MyWebChromeClient());
        imageViewHome=(ImageView)findViewById(R.id.imageViewHome);
        imageViewHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The home shortcut works only when HomeActivity has registered its interface;
                // otherwise the tap does nothing and this screen stays open.
                if (HomeActivity.goToHomeInterface!=null)
                {
                    finish();
                    overridePendingTransition(R.anim.left_in, R.anim.left_out);
                    HomeActivity.goToHomeInterface.goToHome();
                }
            }
        });

        // The info text is visible only after a failed or offline fetch, so tapping it acts as a
        // retry.
        mTextViewInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getWayBillAsync(WaybillActivity.this);
            }
        });

        getWayBillAsync(this);

    }

    public void loadHTMLContent(String data) {

        // The HTML is loaded straight from the string, declared as UTF-8 text/html, rather than
        // fetched from a URL.
        mWebView.loadDataWithBaseURL("", data, "text/html", "UTF-8", "");
    }

    /**
     * Checks connectivity first and, if online, requests the waybill with the stored access token.
     * That token requires Data.userData to be set, which means a logged-in session. On success the
     * WebView is shown and the info text hidden; on failure, or when offline, the reverse happens.
     */
    public void getWayBillAsync(final Activity activity) {
        if (AppStatus.getInstance(activity).isOnline(activity)) {
            RestClient.getApiService().getWaybill(Data.userData.accessToken, new Callback<String>() {
                @Override
                public void success(String s, Response response) {
                    // Retrofit delivers these callbacks on the main thread, so the views can be
                    // changed here directly.
                    Log.e("waybill_response", s);
                    mWebView.setVisibility(View.VISIBLE);
                    mTextViewInfo.setVisibility(View.GONE);
                    loadHTMLContent(s);
                }

                @Override
                public void failure(RetrofitError error) {
                    com.dalvetia.driver.utils.Log.e("error_waybill", error.toString());
                    mWebView.setVisibility(View.GONE);
                    mTextViewInfo.setVisibility(View.VISIBLE);
                }
            });
        } else
        {
            // When offline, no request is made: the user gets an alert and the retry text.
            new DialogPopup().alertPopup(activity, "", getString(R.string.check_internet_message));
            mWebView.setVisibility(View.GONE);
            mTextViewInfo.setVisibility(View.VISIBLE);

        }

    }

    class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            String urlNewString = url;
            // If the previous load had not finished, this URL is a redirect, and the flag makes
            // the next onPageFinished clear it instead of marking the load finished.
            if (!loadingFinished) {
                redirect = true;
            }
            loadingFinished = false;
            view.loadUrl(urlNewString);
            Log.e("shouldOverride", "urlNewString=" + urlNewString);
            // Returning true after loadUrl keeps navigation inside this WebView instead of handing
            // the link to another app.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            loadingFinished = false;
            DialogPopup.showLoadingDialog(WaybillActivity.this, "Loading...");
            Log.e("onPageStarted", "url=" + url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            // For a redirect, the first finish callback (the interrupted page) goes to the else
            // branch, which resets redirect; the next finish then counts as complete.
            if (!redirect) {
                loadingFinished = true;
            }
            if (loadingFinished && !redirect) {
                if(!apiCalling) {DialogPopup.dismissLoadingDialog();}
            } else {
                redirect = false;
            }
            Log.e("onPageFinished", "url=" + url);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            Log.i("onLoadResource", "url=" + url);
            super.onLoadResource(view, url);
        }
    }

    private class MyWebChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            Log.e("message", message);
            // Returning false lets the WebView apply its default alert handling after the message
            // is logged.
            return false;
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            Log.e("consoleMessage", "=" + consoleMessage);
            return super.onConsoleMessage(consoleMessage);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            Log.i("newProgress", "=" + newProgress);
            // Dismissing at 100% progress closes the dialog opened in onPageStarted for every
            // load.
            if (newProgress == 100) {
                DialogPopup.dismissLoadingDialog();
            }
            super.onProgressChanged(view, newProgress);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the same slide animation as the home shortcut when leaving.
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }
}
