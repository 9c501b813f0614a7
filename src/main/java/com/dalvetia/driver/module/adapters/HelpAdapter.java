/*
 * Binds HelpSection items to RecyclerView rows, each showing the section's name in the medium
 * font. The name is resolved through the context's resources, so the context passed in must be
 * able to supply them. Tapping a row reports its current adapter position to HelpActivity's static
 * helpInterface, if one is set.
 */
package com.dalvetia.driver.module.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvetia.driver.R;
import com.dalvetia.driver.contants.Data;
import com.dalvetia.driver.models.HelpSection;
import com.dalvetia.driver.module.activities.HelpActivity;

import java.util.ArrayList;

public class HelpAdapter extends RecyclerView.Adapter<HelpAdapter.ItemViewHolder> {

    /**
     * The constructor replaces this initial empty list with the caller's list, which it stores
     * without copying.
     */
    ArrayList<HelpSection> mHelpSections = new ArrayList<>();
    Context mContext;

    public HelpAdapter(ArrayList<HelpSection> helpSections, Context context) {
        this.mHelpSections = helpSections;
        this.mContext = context;
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView mName;
        LinearLayout mMainRl;

        public ItemViewHolder(View itemView) {
            super(itemView);
            mName = (TextView) itemView.findViewById(R.id.name);
            mMainRl = (LinearLayout) itemView.findViewById(R.id.relative);
        }
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View contactView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_help, parent, false);
        ItemViewHolder viewHolder = new ItemViewHolder(contactView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int i) {
        // getName takes Resources, so a section's label can come from string resources rather than
        // a fixed string.
        holder.mName.setText(mHelpSections.get(i).getName(mContext.getResources()));
        holder.mName.setTypeface(Data.getFontMedium(mContext));

        holder.mMainRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no registered interface the tap is ignored; getAdapterPosition gives the
                // row's position at tap time rather than when it was bound.
                if (HelpActivity.helpInterface != null) {
                    HelpActivity.helpInterface.onHelpClicked(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mHelpSections.size();
    }


}
