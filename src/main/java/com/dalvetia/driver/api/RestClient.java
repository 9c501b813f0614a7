/*
 * Builds and caches the Retrofit adapters that turn ApiService into live clients, with one static
 * slot per remote endpoint. Every adapter uses StringConverter, so each call yields the response
 * body as a String, and an OkHttp client from getOkHttpClient. The main and location services are
 * rebuilt when Data.SERVER_URL changes; the autocomplete, place-details, directions and toll
 * getters keep their first instance; getDistanceMatrixApiService builds a new one on every call.
 * Callers should fetch the service through these getters each time rather than keep a reference,
 * so that a server switch takes effect.
 */
package com.dalvetia.driver.api;

import android.content.Context;

import com.squareup.okhttp.OkHttpClient;
import com.dalvetia.driver.contants.Data;
import com.dalvetia.driver.utils.Prefs;

import java.util.concurrent.TimeUnit;

import retrofit.RestAdapter;
import retrofit.client.OkClient;

public class RestClient {

    /**
     * Cached main-backend client; it is paired with apiServiceUrl so that a changed
     * Data.SERVER_URL invalidates it.
     */
    private static ApiService apiService = null;
    /** The SERVER_URL that apiService was built for. */
    private static String apiServiceUrl = null;
    /**
     * Location client, invalidated through the shared Data.PREVIOUS_URL rather than through a
     * private URL field.
     */
    private static ApiService apiLocation = null;
    private static ApiService distanceMatrixApiService = null;
    private static ApiService autoCompleteSearchResult = null;
    private static ApiService searchResultsFromPlaceIdService = null;
    private static ApiService directionApiService = null;
    private static ApiService coordTollApiService = null;


    public static ApiService getApiService() {
        // Rebuilds whenever SERVER_URL differs from the URL this adapter was built for.
        if (apiService == null || !Data.SERVER_URL.equalsIgnoreCase(apiServiceUrl)) {
            // The URL is recorded before building so the next comparison matches. Because the
            // check ignores case, a change only in letter case keeps the old adapter.
            apiServiceUrl = Data.SERVER_URL;
            RestAdapter retrofit = new RestAdapter.Builder()
                    .setEndpoint(Data.SERVER_URL)
                    .setConverter(new StringConverter())
                    .setLogLevel(RestAdapter.LogLevel.NONE)
                    .setClient(new OkClient(getOkHttpClient()))
                    .build();
            apiService = retrofit.create(ApiService.class);
        }
        return apiService;
    }

    public static ApiService getLocationApiService(Context context) {
        // The stored previous_url, or the fixed fallback, is read on every call but used as the
        // endpoint only when the adapter is rebuilt.
        String url = Prefs.with(context).getString("previous_url", "http://rides.example:3005");
        if (apiLocation == null || !Data.SERVER_URL.equalsIgnoreCase(Data.PREVIOUS_URL)) {
            // Copying SERVER_URL into the shared field is what makes the next call skip the
            // rebuild. For example, after SERVER_URL switches hosts, one rebuild happens and later
            // calls reuse apiLocation.
            Data.PREVIOUS_URL = Data.SERVER_URL;
            RestAdapter retrofit = new RestAdapter.Builder()
                    .setEndpoint(url)
                    .setConverter(new StringConverter())
                    .setLogLevel(RestAdapter.LogLevel.NONE)
                    .setClient(new OkClient(getOkHttpClient()))
                    .build();
            apiLocation = retrofit.create(ApiService.class);
        }
        return apiLocation;
    }

    /**
     * Builds a fresh adapter and client on every call; the field only keeps the latest one.
     */
    public static ApiService getDistanceMatrixApiService() {
            RestAdapter retrofit = new RestAdapter.Builder()
                    .setEndpoint("https://maps.googleapis.com/maps/api/distancematrix")
                    .setConverter(new StringConverter())
                    .setLogLevel(RestAdapter.LogLevel.NONE)
                    .setClient(new OkClient(getOkHttpClient()))
                    .build();
            distanceMatrixApiService = retrofit.create(ApiService.class);
        return distanceMatrixApiService;
    }

    public static ApiService getAutoCompleteSearchResult() {
        // Built once, on first use, and reused for the life of the process.
        if(autoCompleteSearchResult == null) {
            RestAdapter retrofit = new RestAdapter.Builder()
                    .setEndpoint("https://maps.googleapis.com/maps/api/place/autocomplete")
                    .setConverter(new StringConverter())
                    .setLogLevel(RestAdapter.LogLevel.NONE)
                    .setClient(new OkClient(getOkHttpClient()))
                    .build();
            autoCompleteSearchResult = retrofit.create(ApiService.class);
        }
        return autoCompleteSearchResult;
    }

    public static ApiService getSearchResultsFromPlaceId() {
        if(searchResultsFromPlaceIdService == null) {
            RestAdapter retrofit = new RestAdapter.Builder()
                    .setEndpoint("https://maps.googleapis.com/maps/api/place/details")
                    .setConverter(new StringConverter())
                    .setLogLevel(RestAdapter.LogLevel.NONE)
                    .setClient(new OkClient(getOkHttpClient()))
                    .build();
            searchResultsFromPlaceIdService = retrofit.create(ApiService.class);
        }
        return searchResultsFromPlaceIdService;
    }

    public static ApiService getDirectionsUrl() {
        if(directionApiService == null) {
            // No log level is set here, so Retrofit's default of NONE applies, the same as the
            // getters that set it explicitly.
            RestAdapter retrofit = new RestAdapter.Builder()
                    .setEndpoint("https://maps.googleapis.com/maps/api/directions")
                    .setConverter(new StringConverter())
                    .setClient(new OkClient(getOkHttpClient()))
                    .build();
            directionApiService = retrofit.create(ApiService.class);
        }
        return directionApiService;
    }public static ApiService getCoordTollApi() {
        if(coordTollApiService == null) {
            RestAdapter retrofit = new RestAdapter.Builder()
                    .setEndpoint("https://api.coord.co/v1")
                    .setConverter(new StringConverter())
                    .setClient(new OkClient(getOkHttpClient()))
                    .build();
            coordTollApiService = retrofit.create(ApiService.class);
        }
        return coordTollApiService;
    }
    /**
     * Returns a new client on each call, with read and connect timeouts of 180 seconds each, so a
     * stalled request fails after three minutes.
     */
    public static OkHttpClient getOkHttpClient() {
        OkHttpClient client = new OkHttpClient();
        client.setReadTimeout(180, TimeUnit.SECONDS);
        client.setConnectTimeout(180, TimeUnit.SECONDS);
        return client;
    }
}
