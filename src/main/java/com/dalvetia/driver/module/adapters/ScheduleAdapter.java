/*
 * Shows a driver's scheduled rides as RecyclerView rows. Each row has a formatted date, pickup and
 * drop addresses, and car-type and status labels mapped from integer codes. The adapter keeps the
 * list passed to its constructor rather than a copy, and getItemCount reads its size, so the
 * caller owns the data and must notify the adapter after changing it. Each row's Accept, Reject
 * and Cancel buttons open a two-button confirmation dialog that can't be dismissed any other way.
 * Confirming hands the row's current adapter position to the static
 * ScheduleRidesFragment.scheduleInterface, which performs the action. Which buttons a row shows
 * depends only on its status code.
 */
package com.dalvetia.driver.module.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvetia.driver.R;
import com.dalvetia.driver.contants.Data;
import com.dalvetia.driver.models.ScheduleData;
import com.dalvetia.driver.module.fragments.ScheduleRidesFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import rmn.androidscreenlibrary.ASSL;

public class ScheduleAdapter extends RecyclerView.Adapter<ScheduleAdapter.ItemViewHolder> {
    /**
     * The empty list is replaced by the constructor's argument, so that argument must be non-null
     * for getItemCount and binding to work.
     */
    public ArrayList<ScheduleData> mScheduleDataArrayList = new ArrayList<>();
    /**
     * Supplies the fonts and is the parent of every confirmation dialog; the dialogs also cast it
     * to Activity, so it must be an Activity for them to open.
     */
    Context mContext;

    public ScheduleAdapter(Context context, ArrayList<ScheduleData> scheduleDataArrayList) {
        this.mContext = context;
        this.mScheduleDataArrayList = scheduleDataArrayList;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false lets the RecyclerView add the row itself while the row
        // still takes its layout params from the parent.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_schedule_ride, parent, false);
        ItemViewHolder viewHolder = new ItemViewHolder(view);
        return viewHolder;
    }

    /**
     * Runs again each time a holder is recycled for another item, so every piece of view state
     * here (text, typefaces, click listeners and visibility) is set anew on every bind rather than
     * once per holder.
     */
    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position) {

        holder.mDateOfScheduleTv.setTypeface(Data.getFontMedium(mContext));
        holder.mScheduleStatusTv.setTypeface(Data.getFontMedium(mContext));
        holder.mBtnAccept.setTypeface(Data.getFontMedium(mContext));
        holder.mBtnReject.setTypeface(Data.getFontMedium(mContext));
        holder.mBtnCancel.setTypeface(Data.getFontMedium(mContext));

        // Output pattern: two-digit day, short month name, a comma and the year, the literal word
        // "at", then 12-hour hours and minutes with an AM/PM marker, using the device's default
        // locale and time zone.
        SimpleDateFormat displayFormat = new SimpleDateFormat("dd MMM, yyyy 'at' hh:mm a");
        // A stored date that does not match getDate's pattern is shown as it came.
        Date date = getDate(mScheduleDataArrayList.get(position).getDate());
        String formattedDate = date == null ? mScheduleDataArrayList.get(position).getDate() : displayFormat.format(date);
        holder.mDateOfScheduleTv.setText(formattedDate);

        holder.mPickupLocationTv.setText(mScheduleDataArrayList.get(position).getPickupLocation());
        holder.mDropLocationTv.setText(mScheduleDataArrayList.get(position).getDropLocation());

        // Codes 0 to 3 map to fixed labels; any other code sets no text, so a recycled row keeps
        // the car-type label it last showed.
        switch (mScheduleDataArrayList.get(position).getCarType()) {
            case 0:
                holder.mCarTypeTv.setText("QS");
                break;
            case 1:
                holder.mCarTypeTv.setText("QLE");
                break;
            case 2:
                holder.mCarTypeTv.setText("LUXE");
                break;
            case 3:
                holder.mCarTypeTv.setText("GRANDE");
                break;
        }

        // The status mapping follows the same rule: only codes 0 to 3 set a label, and other
        // values leave the previous text in place.
        switch (mScheduleDataArrayList.get(position).getStatus()) {
            case 0:
                holder.mScheduleStatusTv.setText("Processed");
                break;
            case 1:
                holder.mScheduleStatusTv.setText("Accepted");
                break;
            case 2:
                holder.mScheduleStatusTv.setText("Rejected");
                break;
            case 3:
                holder.mScheduleStatusTv.setText("Cancelled");
                break;
        }

        // Each bind installs a new listener, replacing the one left from the holder's previous
        // item; the listener captures the holder, not the bound position.
        holder.mBtnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any exception while building the dialog is printed and no dialog appears. One
                // example is a ClassCastException when mContext is not an Activity.
                try {
                    final Dialog acceptDialog = new Dialog(mContext, R.style.DialogTheme);
                    acceptDialog.getWindow().getAttributes().windowAnimations = R.style.Animations_LoadingDialogFade;
                    acceptDialog.setContentView(R.layout.dialog_custom_two_btn);

                    final FrameLayout rlContainer = (FrameLayout) acceptDialog.findViewById(R.id.rv);
                    new ASSL((Activity) mContext, rlContainer, 1134, 720, true);
                    acceptDialog.getWindow().getAttributes().dimAmount = Data.DIALOG_DIM_AMOUNT;
                    // FLAG_DIM_BEHIND is what makes the dimAmount set on the line above take
                    // effect behind the dialog.
                    acceptDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    // With both set to false, neither the back key nor a tap outside closes the
                    // dialog; only its two buttons do.
                    acceptDialog.setCancelable(false);
                    acceptDialog.setCanceledOnTouchOutside(false);

                    TextView textHead = (TextView) acceptDialog.findViewById(R.id.textHead);
                    textHead.setTypeface(Data.getFont(mContext));
                    TextView textMessage = (TextView) acceptDialog.findViewById(R.id.textMessage);
                    textMessage.setTypeface(Data.getFont(mContext));
                    // The title view is hidden, so the message below is the dialog's only text.
                    textHead.setVisibility(View.GONE);
                    textMessage.setText("Are you sure to want to Accept this ride?");


                    TextView button1 = (TextView) acceptDialog.findViewById(R.id.btnOk);
                    TextView button2 = (TextView) acceptDialog.findViewById(R.id.btnCancel);
                    button1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog closes only when a listener is registered; with none,
                            // pressing OK does nothing and the dialog stays open.
                            if (ScheduleRidesFragment.scheduleInterface != null) {
                                // getAdapterPosition gives the row's position at click time, which
                                // stays correct after items above it are inserted or removed. If
                                // the row is no longer bound, it returns RecyclerView.NO_POSITION
                                // (-1), and that value is passed on unchecked.
                                ScheduleRidesFragment.scheduleInterface.acceptRequest(holder.getAdapterPosition());
                                acceptDialog.dismiss();
                            }
                        }
                    });
                    button2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            acceptDialog.dismiss();

                        }
                    });
                    acceptDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();

                }


            }
        });

        // Builds the same confirmation dialog as Accept, differing only in its message and in
        // calling rejectRequest on confirmation.
        holder.mBtnReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    final Dialog rejectDialog = new Dialog(mContext, R.style.DialogTheme);
                    rejectDialog.getWindow().getAttributes().windowAnimations = R.style.Animations_LoadingDialogFade;
                    rejectDialog.setContentView(R.layout.dialog_custom_two_btn);

                    final FrameLayout rlContainer = (FrameLayout) rejectDialog.findViewById(R.id.rv);
                    new ASSL((Activity) mContext, rlContainer, 1134, 720, true);
                    rejectDialog.getWindow().getAttributes().dimAmount = Data.DIALOG_DIM_AMOUNT;
                    rejectDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    rejectDialog.setCancelable(false);
                    rejectDialog.setCanceledOnTouchOutside(false);

                    TextView textHead = (TextView) rejectDialog.findViewById(R.id.textHead);
                    textHead.setTypeface(Data.getFont(mContext));
                    TextView textMessage = (TextView) rejectDialog.findViewById(R.id.textMessage);
                    textMessage.setTypeface(Data.getFont(mContext));
                    textHead.setVisibility(View.GONE);
                    textMessage.setText("Are you sure to want to reject this ride?");


                    TextView button1 = (TextView) rejectDialog.findViewById(R.id.btnOk);
                    TextView button2 = (TextView) rejectDialog.findViewById(R.id.btnCancel);
                    button1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (ScheduleRidesFragment.scheduleInterface != null) {
                                // Like acceptRequest, this receives the position read at click
                                // time, and the dialog closes only once a listener has taken the
                                // request.
                                ScheduleRidesFragment.scheduleInterface.rejectRequest(holder.getAdapterPosition());
                                rejectDialog.dismiss();
                            }
                        }
                    });
                    button2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            rejectDialog.dismiss();

                        }
                    });
                    rejectDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();

                }


            }
        });

        // Builds the same confirmation dialog a third time, calling cancelRequest on confirmation.
        // This is the only one of the three that also sets the medium font on its two buttons.
        holder.mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    final Dialog cancelDialog = new Dialog(mContext, R.style.DialogTheme);
                    cancelDialog.getWindow().getAttributes().windowAnimations = R.style.Animations_LoadingDialogFade;
                    cancelDialog.setContentView(R.layout.dialog_custom_two_btn);

                    final FrameLayout rlContainer = (FrameLayout) cancelDialog.findViewById(R.id.rv);
                    new ASSL((Activity) mContext, rlContainer, 1134, 720, true);
                    cancelDialog.getWindow().getAttributes().dimAmount = Data.DIALOG_DIM_AMOUNT;
                    cancelDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    cancelDialog.setCancelable(false);
                    cancelDialog.setCanceledOnTouchOutside(false);

                    TextView textHead = (TextView) cancelDialog.findViewById(R.id.textHead);
                    textHead.setTypeface(Data.getFont(mContext));
                    TextView textMessage = (TextView) cancelDialog.findViewById(R.id.textMessage);
                    textMessage.setTypeface(Data.getFont(mContext));
                    textHead.setVisibility(View.GONE);
                    textMessage.setText("Are you sure to want to cancel this ride?");


                    final TextView button1 = (TextView) cancelDialog.findViewById(R.id.btnOk);
                    final TextView button2 = (TextView) cancelDialog.findViewById(R.id.btnCancel);
                    button1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (ScheduleRidesFragment.scheduleInterface != null) {
                                // Cancel is offered for every status other than 0, so this can be
                                // called for rows labelled Accepted, Rejected or Cancelled.
                                ScheduleRidesFragment.scheduleInterface.cancelRequest(holder.getAdapterPosition());
                                cancelDialog.dismiss();
                            }
                        }
                    });
                    button2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancelDialog.dismiss();

                        }
                    });
                    button1.setTypeface(Data.getFontMedium(mContext));
                    button2.setTypeface(Data.getFontMedium(mContext));
                    cancelDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();

                }


            }
        });


        // Pending rides can be accepted or rejected; any other status can only be cancelled.
        if (mScheduleDataArrayList.get(position).getStatus() == 0) {
            holder.mBtnAccept.setVisibility(View.VISIBLE);
            holder.mBtnReject.setVisibility(View.VISIBLE);
            holder.mBtnCancel.setVisibility(View.GONE);
        } else {
            holder.mBtnAccept.setVisibility(View.GONE);
            holder.mBtnReject.setVisibility(View.GONE);
            holder.mBtnCancel.setVisibility(View.VISIBLE);
        }

    }

    void cancelSchedulePopup(Activity activity) {

    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        return mScheduleDataArrayList.size();
    }

    /**
     * Looks up every row view once when the holder is created, so repeated binds reuse these
     * references instead of searching the layout again.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView mDateOfScheduleTv, mCarTypeTv, mScheduleStatusTv, mPickupLocationTv, mDropLocationTv;
        Button mBtnAccept, mBtnReject, mBtnCancel;

        LinearLayout linearAcceptReject;


        public ItemViewHolder(View view) {
            super(view);
            mDateOfScheduleTv = (TextView) view.findViewById(R.id.dateOfScheduleTv);
            mCarTypeTv = (TextView) view.findViewById(R.id.carTypeTv);
            mScheduleStatusTv = (TextView) view.findViewById(R.id.scheduleStatusTv);
            mPickupLocationTv = (TextView) view.findViewById(R.id.pickupLocationTv);
            mDropLocationTv = (TextView) view.findViewById(R.id.dropLocationTv);
            mBtnAccept = (Button) view.findViewById(R.id.btnAccept);
            mBtnReject = (Button) view.findViewById(R.id.btnReject);
            mBtnCancel = (Button) view.findViewById(R.id.btnCancel);


            linearAcceptReject = (LinearLayout) view.findViewById(R.id.linearAcceptReject);

        }
    }

    /**
     * Expects a timestamp of year-month-day, a literal T, hours, minutes, seconds and
     * milliseconds, then a literal Z. On ParseException it returns null, which onBindViewHolder
     * handles by showing the raw stored string.
     */
    public Date getDate(String strDate) {
        // The Z is matched as a plain character and no time zone is set on this format, so the
        // parsed time is read in the device's default zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        Date date = null;
        try {
            date = format.parse(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }
}
