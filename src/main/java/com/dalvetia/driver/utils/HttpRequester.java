/*
 * Sends a URL-encoded form by blocking POST to a path under Data.SERVER_URL. It returns the
 * response body read as UTF-8, and SERVER_TIMEOUT instead for any failure.
 */
package com.dalvetia.driver.utils;

import android.content.Context;

import com.dalvetia.driver.contants.Data;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Blocking form posts to the app's server, for callers already off the main thread.
 */
public class HttpRequester {

    /**
     * Returned in place of a body, so a non-200 status and a timeout look the same to the caller.
     */
    public static final String SERVER_TIMEOUT = "SERVER_TIMEOUT";

    /** Posts the params as a form to SERVER_URL/path; the body, or SERVER_TIMEOUT on any failure. */
    public String getJSONFromUrlParams(String path, List<NameValuePair> params, Context context) {
        try {
            StringBuilder form = new StringBuilder();
            for (NameValuePair pair : params) {
                // The separator goes before every pair except the first.
                if (form.length() > 0) {
                    form.append('&');
                }
                // Names and values are encoded as UTF-8 form text: pairs (a, x y) and (b, 1&2)
                // give a=x+y&b=1%262, and a null value is sent as the text null.
                form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(pair.getValue()), "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(Data.SERVER_URL + "/" + path).openConnection();
            // Connecting, and each read, gives up after 30 seconds and throws into the catch.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            // Any status other than 200 is reported as SERVER_TIMEOUT without the body being read.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return SERVER_TIMEOUT;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // With a non-empty buffer, read never returns 0; it returns -1 at the end of the
            // stream, which is the only way the loop ends.
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return SERVER_TIMEOUT;
        }
    }
}
