/*
 * Lists a driver's past trips as RecyclerView rows showing car type, total earnings and the pickup
 * time converted from UTC to the device's zone. Tapping a row passes its current adapter position
 * to the static TripsActivity.goToTripsInterface, which handles the trip's details. The adapter
 * keeps the caller's list rather than a copy, so the caller must notify it after changing that
 * list.
 */
package com.dalvetia.driver.module.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvetia.driver.R;
import com.dalvetia.driver.contants.Data;
import com.dalvetia.driver.models.Trips;
import com.dalvetia.driver.module.activities.TripsActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TripsAdapter extends RecyclerView.Adapter<TripsAdapter.ItemViewHolder> {
    private ArrayList<Trips> mTripsArrayList;
    private Context mContext;

    public TripsAdapter(Context context, ArrayList<Trips> tripsArrayList) {

        this.mContext = context;
        this.mTripsArrayList = tripsArrayList;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_all_trips, parent, false);
        ItemViewHolder viewHolder = new ItemViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {

        // Reads getAdapterPosition at click time rather than the bound position, so a row that has
        // shifted still reports its current index; nothing happens when no listener is registered.
        holder.mMainRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TripsActivity.goToTripsInterface != null) {
                    TripsActivity.goToTripsInterface.tripDetails(holder.getAdapterPosition());
                }
            }
        });
        holder.mCarTypeTv.setText(mTripsArrayList.get(position).getCarType());
        // Driver's earnings shown per trip: payout plus tip plus tolls.
        double amount = mTripsArrayList.get(position).getPaytoDriver() + mTripsArrayList.get(position).getTipPaid() + mTripsArrayList.get(position).getTollAmount();
        // Locale.US keeps a dot as the decimal separator whatever the device locale. For example,
        // a payout of 12.5, a tip of 2 and a toll of 1.25 give 15.75, shown as "$ 15.75".
        holder.mFareTv.setText("$" + " " + String.format(Locale.US, "%.2f", amount));
        holder.mTimeTv.setText(utcToLocal(mTripsArrayList.get(position).getPickupTime()));

        holder.mTimeTv.setTypeface(Data.getFontMedium(mContext));
    }


    @Override
    public int getItemCount() {
        return mTripsArrayList.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView mTimeTv, mCarTypeTv, mFareTv;
        RelativeLayout mMainRl;

        public ItemViewHolder(View view) {
            super(view);
            mTimeTv = (TextView) view.findViewById(R.id.timeTv);
            mCarTypeTv = (TextView) view.findViewById(R.id.carTypeTv);
            mFareTv = (TextView) view.findViewById(R.id.fareTv);

            mMainRl = (RelativeLayout) view.findViewById(R.id.mainRl);
        }
    }

    /**
     * Parses with UTC set on the source format but formats in the output format's default zone, so
     * the text shows local day/month/year and 12-hour time with an AM/PM marker. Any parse failure
     * returns the input string unchanged.
     */
    public String utcToLocal(String utcDate) {
        SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        SimpleDateFormat outputFormat = new SimpleDateFormat("dd/MM/yyyy',' hh:mm aa");
        sourceFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            Date date = sourceFormat.parse(utcDate);
            return outputFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return utcDate;
    }

}
