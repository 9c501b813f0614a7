/*
 * Binds a list of Alerts objects to RecyclerView rows. Each row shows a subject, an icon, a
 * message and a creation time. The icon and subject depend on the alert's flag. A row tap is
 * passed to AlertsFragment's static viewAlertInterface, along with the row's position.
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
import com.dalvetia.driver.models.Alerts;
import com.dalvetia.driver.module.fragments.AlertsFragment;
import com.dalvetia.driver.utils.Log;

import java.util.ArrayList;

public class AlertsAdapter extends RecyclerView.Adapter<AlertsAdapter.ItemViewHolder> {


    /**
     * The adapter keeps the caller's list, so the caller must notify this adapter after changing
     * it.
     */
    private ArrayList<Alerts> mAlertsArrayList;
    private Context mContext;

    public AlertsAdapter(final Context mContext, ArrayList<Alerts> mAlertsArrayList) {
        this.mContext = mContext;
        this.mAlertsArrayList = mAlertsArrayList;
    }


    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView mTvSubject;
        TextView mCircleTv;
        TextView mTimeTv;
        TextView mMessageTv;
        RelativeLayout mMainRl;

        public ItemViewHolder(View itemView) {
            super(itemView);
            mTvSubject = (TextView) itemView.findViewById(R.id.tvSubject);
            mCircleTv = (TextView) itemView.findViewById(R.id.circleTv);
            mMessageTv = (TextView) itemView.findViewById(R.id.messageTv);
            mTimeTv = (TextView) itemView.findViewById(R.id.timeTv);
            mMainRl = (RelativeLayout) itemView.findViewById(R.id.mainRl);
        }
    }

    @Override
    public AlertsAdapter.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // inflate the custom layout
        View contactView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_alerts, parent, false);
        // create ViewHolder using custom layout
        ItemViewHolder viewHolder = new ItemViewHolder(contactView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position) {
        // The listener reads getAdapterPosition when the row is tapped, not the position it was
        // bound at. This reports the row's current place even if items moved after binding.
        holder.mMainRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AlertsFragment.viewAlertInterface != null) {
                    AlertsFragment.viewAlertInterface.viewAlert(holder.getAdapterPosition());
                }
            }
        });

        // Flags 0 and 1 both show the alert's own subject with the schedule icon. Flag 2 shows a
        // fixed add-request subject, uses the favourite-driver icon and clears the icon's text.
        // Any other flag leaves the subject and icon as they were, which on a recycled holder
        // means values from an earlier row.
        switch (mAlertsArrayList.get(position).getFlag()) {
            case 0:
                holder.mTvSubject.setText(mAlertsArrayList.get(position).getSubject());
                holder.mCircleTv.setBackgroundResource(R.drawable.ic_schedule_notif);

                break;
            case 1:
                holder.mTvSubject.setText(mAlertsArrayList.get(position).getSubject());
                holder.mCircleTv.setBackgroundResource(R.drawable.ic_schedule_notif);
                break;
            case 2:
                holder.mTvSubject.setText("VeloFave© Add Request");
                holder.mCircleTv.setBackgroundResource(R.drawable.ic_fav_driver_notif);
                holder.mCircleTv.setText("");
                break;
        }
        // The medium font is set on every bind, whatever the flag.
        holder.mTvSubject.setTypeface(Data.getFontMedium(mContext));
        holder.mMessageTv.setText(mAlertsArrayList.get(position).getMessage());
        Log.e("TimeTv", mAlertsArrayList.get(position).getCreatedAt());


        // The creation time is shown exactly as the model returns it, with no date parsing or
        // formatting.
        holder.mTimeTv.setText(mAlertsArrayList.get(position).getCreatedAt());

    }

    @Override
    public int getItemCount() {
        return (mAlertsArrayList.size());
    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);


    }
}
