/*
 * ListView adapter that shows favourite customers, each row with a name and an image loaded by
 * Picasso. Picasso applies the CircleTransform transformation to each image.
 */
package com.dalvetia.driver.module.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.dalvetia.driver.R;
import com.dalvetia.driver.models.FavouriteCustomer;
import com.dalvetia.driver.utils.imgloader.CircleTransform;

import java.util.ArrayList;

public class FavouriteCustomerAdapter extends BaseAdapter {

    /**
     * Replaced by the list passed to the constructor, so the adapter shares the caller's list.
     */
    public ArrayList<FavouriteCustomer> FavouriteCustomersList = new ArrayList<FavouriteCustomer>();
    LayoutInflater mInflater;
    private Context context;

    public FavouriteCustomerAdapter(Context context, ArrayList<FavouriteCustomer> rowData) {
        this.context = context;
        FavouriteCustomersList = rowData;

    }

    public int getCount() {
        return FavouriteCustomersList.size();
    }

    public Object getItem(int i) {
        return FavouriteCustomersList.get(i);
    }

    public long getItemId(int i) {
        // Item ids are just positions, so they do not stay the same if the list changes.
        return i;
    }

    public View getView(final int i, View view, ViewGroup viewgroup) {

        // A fresh row is inflated on every call and the passed-in view is not reused. The Holder
        // only groups lookups for this one call and is not stored as a tag.
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View vi = mInflater.inflate(R.layout.list_item_favourite_customer, null);

        Holder holder = new Holder();

        holder.nameTv = (TextView) vi.findViewById(R.id.driverNameTv);
        holder.image = (ImageView) vi.findViewById(R.id.driverImageView);

        holder.nameTv.setText(FavouriteCustomersList.get(i).getName());

        // skipMemoryCache makes Picasso skip the memory cache for this request, so each bind loads
        // the image again from disk or network.
        Picasso.with(this.context).load(FavouriteCustomersList.get(i).getImage()).
                skipMemoryCache().transform(new CircleTransform()).into(holder.image);


        return vi;
    }

    class Holder {
        TextView nameTv;
        ImageView image;
        Button removeButton;
    }


}
