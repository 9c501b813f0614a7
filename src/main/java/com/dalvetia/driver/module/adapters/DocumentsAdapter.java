/*
 * Binds a list of Documents objects to RecyclerView rows showing each document's name and its
 * expiry date. utcToLocal turns the expiry timestamp into a weekday-and-date string. If the
 * timestamp cannot be parsed, the row shows the raw value instead.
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
import com.dalvetia.driver.models.Documents;
import com.dalvetia.driver.utils.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;

public class DocumentsAdapter extends RecyclerView.Adapter<DocumentsAdapter.ItemViewHolder> {


    /**
     * The caller's list is stored as is; changes to it need a notify call on this adapter to show.
     */
    private ArrayList<Documents> mDocumentsArrayList;
    private Context mContext;

    public DocumentsAdapter(final Context mContext, ArrayList<Documents> mDocumentsArrayList) {
        this.mContext = mContext;
        this.mDocumentsArrayList = mDocumentsArrayList;
    }


    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView tlcHeadingText;
        TextView licenseExpiryText;
        RelativeLayout relDocumentsAdapter;

        public ItemViewHolder(View itemView) {
            super(itemView);
            tlcHeadingText = (TextView) itemView.findViewById(R.id.tlcHeadingText);
            licenseExpiryText = (TextView) itemView.findViewById(R.id.licenseExpiryText);
            relDocumentsAdapter = (RelativeLayout) itemView.findViewById(R.id.relDocumentsAdapter);

        }
    }

    @Override
    public DocumentsAdapter.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // inflate the custom layout
        View contactView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_items_documents, parent, false);
        Log.e("TAGADAPTER","TAGADAPTER");
        // create ViewHolder using custom layout
        ItemViewHolder viewHolder = new ItemViewHolder(contactView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position) {

        holder.tlcHeadingText.setText(mDocumentsArrayList.get(position).getDocumentName());
        // The expiry text goes through utcToLocal, so a malformed date shows its original string
        // rather than failing the bind.
        holder.licenseExpiryText.setText(utcToLocal(mDocumentsArrayList.get(position).getExpiryDate()));

    }

    @Override
    public int getItemCount() {
        return mDocumentsArrayList.size();
    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

    }

    /**
     * Parses a timestamp shaped like yyyy-MM-ddTHH:mm:ss.SSS with a literal trailing Z as UTC,
     * then formats it as the weekday name followed by dd/MM/yyyy.
     */
    public String utcToLocal(String givenDateString){

        SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        // No time zone is set here, so output uses the device's default zone. A time of 00:30 UTC
        // shown in a zone behind UTC falls on the previous day.
        SimpleDateFormat localFormat = new SimpleDateFormat("EEEE', 'dd/MM/yyyy");
        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        String theDate=null;

        try {
            theDate=  localFormat.format(utcFormat.parse(givenDateString));
        } catch (Exception e) {
            e.printStackTrace();
            theDate=givenDateString;
        }
        return theDate;
    }

}
