/*
 * Builds the account screen: the user's details from Data.userData, a RecyclerView of documents
 * and a ListView of favourite customers. onCreateView wires both lists to adapters over the
 * documents and favourites fields and, when online, starts the two requests. Each request goes
 * through ListCallback, which drops answers that arrive after the fragment is detached and hands
 * an invalid token to HomeActivity.logoutUser. Otherwise ListCallback calls read, which refills
 * the shared list in place and notifies the adapter, found again through the stored view. onResume
 * rewrites the text fields and the picture each time the fragment comes back.
 */
package com.dalvetia.driver.module.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvetia.driver.R;
import com.dalvetia.driver.api.RestClient;
import com.dalvetia.driver.contants.Data;
import com.dalvetia.driver.models.ApiResponseFlags;
import com.dalvetia.driver.models.Documents;
import com.dalvetia.driver.models.FavouriteCustomer;
import com.dalvetia.driver.module.activities.HomeActivity;
import com.dalvetia.driver.module.activities.ProfileActivity;
import com.dalvetia.driver.module.adapters.DocumentsAdapter;
import com.dalvetia.driver.module.adapters.FavouriteCustomerAdapter;
import com.dalvetia.driver.utils.AppStatus;
import com.dalvetia.driver.utils.imgloader.CircleTransform;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The driver's account: name, email, phone and picture, the documents on file and the customers
 * who made the driver a favourite.
 */
public class ProfileFragment extends Fragment {

    /**
     * The root view is kept so that onResume and the request callbacks can find child views after
     * onCreateView returns.
     */
    private View view;
    /**
     * Passed to the adapter in onCreateView; read refills this list in place and then notifies
     * that adapter.
     */
    private final ArrayList<Documents> documents = new ArrayList<>();
    private final ArrayList<FavouriteCustomer> favourites = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_profile, container, false);
        ((TextView) view.findViewById(R.id.tvHeadingText)).setText("Account");
        view.findViewById(R.id.imageViewBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        view.findViewById(R.id.editProfileTv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().startActivity(new Intent(getActivity(), ProfileActivity.class));
                getActivity().overridePendingTransition(R.anim.right_in, R.anim.right_out);
            }
        });
        RecyclerView documentsList = (RecyclerView) view.findViewById(R.id.documentsRecyclerView);
        documentsList.setLayoutManager(new LinearLayoutManager(getActivity()));
        documentsList.setAdapter(new DocumentsAdapter(getActivity(), documents));
        ((ListView) view.findViewById(R.id.favouriteListView)).setAdapter(new FavouriteCustomerAdapter(getActivity(), favourites));
        // When offline, no request is sent and both lists stay empty, with no message.
        if (AppStatus.getInstance(getActivity()).isOnline(getActivity())) {
            getDocuments();
            getFavouriteCustomers();
        }
        return view;
    }

    /**
     * Details are read here rather than in onCreateView, so values changed while another screen,
     * such as ProfileActivity, was in front appear on return.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((TextView) view.findViewById(R.id.nameTv)).setText(Data.userData.userName);
        ((TextView) view.findViewById(R.id.emailTv)).setText(Data.userData.email);
        ((TextView) view.findViewById(R.id.phoneTv)).setText(Data.userData.phoneNo);
        // Picasso is called only with a non-empty URL; otherwise the image view keeps what the
        // layout gave it.
        if (Data.userData.userImage != null && !Data.userData.userImage.isEmpty()) {
            Picasso.with(getActivity()).load(Data.userData.userImage).transform(new CircleTransform())
                    .into((ImageView) view.findViewById(R.id.profileImage));
        }
    }

    private void getDocuments() {
        RestClient.getApiService().getDocumentsAsync(Data.userData.accessToken, new ListCallback() {
            @Override
            void read(JSONObject answer) throws Exception {
                JSONArray list = answer.getJSONArray("documents");
                // Cleared first, so a repeated answer replaces the rows instead of adding
                // duplicates.
                documents.clear();
                for (int i = 0; i < list.length(); i++) {
                    JSONObject d = list.getJSONObject(i);
                    // getString and getInt throw on any missing key, which ends read early;
                    // ListCallback catches and logs the exception.
                    documents.add(new Documents(d.getString("document_name"), d.getString("expiry_date"),
                            d.getString("document_url"), d.getString("date_added"), d.getInt("is_verified"),
                            d.getString("date_verified")));
                }
                // The adapter is reached again through the view, not through a stored field.
                RecyclerView documentsList = (RecyclerView) view.findViewById(R.id.documentsRecyclerView);
                documentsList.getAdapter().notifyDataSetChanged();
            }
        });
    }

    private void getFavouriteCustomers() {
        RestClient.getApiService().getFavouriteCustomer(Data.userData.accessToken, new ListCallback() {
            @Override
            void read(JSONObject answer) throws Exception {
                JSONArray list = answer.getJSONArray("customers");
                favourites.clear();
                for (int i = 0; i < list.length(); i++) {
                    JSONObject c = list.getJSONObject(i);
                    favourites.add(new FavouriteCustomer(c.getString("user_name"), c.getString("user_image")));
                }
                // The cast is needed because ListView.getAdapter returns a ListAdapter, which has
                // no notifyDataSetChanged.
                ListView favouriteList = (ListView) view.findViewById(R.id.favouriteListView);
                ((FavouriteCustomerAdapter) favouriteList.getAdapter()).notifyDataSetChanged();
            }
        });
    }

    /** Logs out on an invalid token; otherwise reads the answer while the fragment is still shown. */
    private abstract class ListCallback implements Callback<String> {
        /**
         * Runs only while the fragment is attached and the flag is not the invalid-token one; any
         * exception it throws is logged by success.
         */
        abstract void read(JSONObject answer) throws Exception;

        @Override
        public void success(String s, Response response) {
            // Answers can arrive after the fragment is detached, when getActivity would be null
            // and the views are no longer shown.
            if (!isAdded()) {
                return;
            }
            try {
                JSONObject answer = new JSONObject(s);
                // Unlike getInt, optInt does not throw when flag is absent; it gives 0, so such an
                // answer goes on to read unless that ordinal is 0.
                if (answer.optInt("flag") == ApiResponseFlags.INVALID_ACCESS_TOKEN.getOrdinal()) {
                    HomeActivity.logoutUser(getActivity());
                    return;
                }
                read(answer);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Network failures change nothing: the lists keep their contents and no message appears.
         */
        @Override
        public void failure(RetrofitError error) {
        }
    }
}
