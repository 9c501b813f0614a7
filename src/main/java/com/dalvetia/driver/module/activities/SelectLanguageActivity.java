/*
 * Lists the languages from the lang_select string array and lets the user switch the app language
 * after a confirmation dialog. Each entry is a comma-separated pair: the part before the comma is
 * shown in the list, and the part after it is the code. That code is compared with the stored LANG
 * preference and sent to the server. Tapping a row opens confirmationPopup, which records the
 * chosen entry in selectedLanguageParts. Its OK button either just closes the screen when that
 * code is already stored, or calls changeLanguageServerCall, whose successful reply saves the code
 * and restarts at SplashActivity.
 */
package com.dalvetia.driver.module.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvetia.driver.R;
import com.dalvetia.driver.api.RestClient;
import com.dalvetia.driver.base.BaseActivity;
import com.dalvetia.driver.contants.Data;
import com.dalvetia.driver.models.ApiResponseFlags;
import com.dalvetia.driver.utils.AppStatus;
import com.dalvetia.driver.utils.Prefs;
import com.dalvetia.driver.utils.views.DialogPopup;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import rmn.androidscreenlibrary.ASSL;

public class SelectLanguageActivity extends BaseActivity {

    Button backBtn;
    TextView title;
    ListView listViewHelp;
    List<String> availableLanguagesList;
    LanguagesListAdapter languagesListAdapter;
    LinearLayout relative;
    String[] selectedLanguageParts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_language);

        relative = (LinearLayout) findViewById(R.id.relative);
        // The same fixed numbers are passed for the dialog layout in confirmationPopup, and
        // onDestroy releases this root with ASSL.closeActivity.
        new ASSL(this, relative, 1134, 720, false);


        backBtn = (Button) findViewById(R.id.backBtn);
        title = (TextView) findViewById(R.id.title);
        title.setTypeface(Data.getFont(getApplicationContext()));
        listViewHelp = (ListView) findViewById(R.id.listViewHelp);


        // The on-screen back button and the system back key both go through performBackPressed.
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                performBackPressed();
            }
        });

        // Arrays.asList gives a fixed-size list backed by the resource array; the adapter only
        // reads from it.
        availableLanguagesList = Arrays.asList(getResources().getStringArray(R.array.lang_select));

        languagesListAdapter = new LanguagesListAdapter();
        listViewHelp.setAdapter(languagesListAdapter);
    }

    public void performBackPressed() {
        // Ends the screen with the left-slide animation; it also runs when OK is pressed for a
        // language that is already stored.
        finish();
        overridePendingTransition(R.anim.left_in, R.anim.left_out);

    }

    @Override
    public void onBackPressed() {
        performBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the ASSL set up on relative in onCreate.
        ASSL.closeActivity(relative);
        System.gc();
    }

    /**
     * Holds the view references for one row. It is stored as the tag of both the row and its inner
     * layout, so recycled rows are reused without new lookups.
     */
    class ViewHolderHelp {
        TextView name;
        int id;
        LinearLayout relative;
    }

    class LanguagesListAdapter extends BaseAdapter {
        LayoutInflater mInflater;
        /**
         * One holder field is shared by all rows, and getView reassigns it on every call, so it
         * only refers to the row being bound at that moment.
         */
        ViewHolderHelp holder;

        public LanguagesListAdapter() {
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return availableLanguagesList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the index, not the entry string.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated only when no recycled view is given; otherwise the holder is
            // read back from the row's tag.
            if (convertView == null) {
                holder = new ViewHolderHelp();
                convertView = mInflater.inflate(R.layout.list_item_help, null);

                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.name.setTypeface(Data.getFont(getApplicationContext()), Typeface.BOLD);

                holder.relative = (LinearLayout) convertView.findViewById(R.id.relative);
                holder.relative.setTag(holder);
                // The row width is set to 720, the same width passed to ASSL in onCreate, before
                // ASSL.DoMagic is applied.
                holder.relative.setLayoutParams(new AbsListView.LayoutParams(720, AbsListView.LayoutParams.WRAP_CONTENT));
                ASSL.DoMagic(holder.relative);


                convertView.setTag(holder);
            } else {
                holder = (ViewHolderHelp) convertView.getTag();
            }


            holder.id = position;
            try {
                // For an entry such as "English,en", only "English" is shown; an entry without a
                // comma is shown whole.
                String[] names = availableLanguagesList.get(position).split(",");
                holder.name.setText(names[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The listener is replaced on every bind, so a recycled row always opens the popup for
            // its current position.
            holder.relative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder = (ViewHolderHelp) v.getTag();
                    confirmationPopup(SelectLanguageActivity.this, position);
                }
            });
            return convertView;
        }
    }

    /**
     * Builds and shows a two-button dialog for entry pos. Any exception while building it is only
     * logged, and in that case no dialog appears.
     */
    void confirmationPopup(final Activity activity, int pos) {
        try {
            final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
            dialog.getWindow().getAttributes().windowAnimations = R.style.Animations_LoadingDialogFade;
            dialog.setContentView(R.layout.dialog_custom_two_btn);

            FrameLayout rv = (FrameLayout) dialog.findViewById(R.id.rv);
            new ASSL(activity, rv, 1134, 720, true);
            // A zero dimAmount together with FLAG_DIM_BEHIND leaves the screen behind undimmed,
            // and with both cancel settings off the dialog closes only through its buttons.
            dialog.getWindow().getAttributes().dimAmount = 0f;
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            TextView textHead = ((TextView) dialog.findViewById(R.id.textHead));
            textHead.setTypeface(Data.getFont(activity), Typeface.BOLD);
            textHead.setVisibility(View.VISIBLE);
            textHead.setText(getString(R.string.change_language));


            TextView textMessage = ((TextView) dialog.findViewById(R.id.textMessage));
            textMessage.setTypeface(Data.getFont(activity));
            textMessage.setText(getString(R.string.select_language_confirmation_message));

            ImageView imgHorizontalLine = (ImageView) dialog.findViewById(R.id.imgHorizontalLine);
            imgHorizontalLine.setVisibility(View.VISIBLE);

            TextView btnOk = (TextView) dialog.findViewById(R.id.btnOk);
            TextView btnCancel = (TextView) dialog.findViewById(R.id.btnCancel);

            btnOk.setTypeface(Data.getFontMedium(activity));
            btnCancel.setTypeface(Data.getFontMedium(activity));

            Boolean isAlreadySelected = false;

            try {
                // The stored choice, saved only once the server accepts a change. The value is
                // "default" when nothing was stored yet.
                String lang = Prefs.with(getApplicationContext()).getString("LANG", "default");
                // Stored in a field because the OK listener reads it later; it holds the parts of
                // the entry whose popup was opened last.
                selectedLanguageParts = availableLanguagesList.get(pos).split(",");
                // The comparison ignores case, so a stored "EN" matches the code "en". On a match
                // the message changes, and OK will not call the server.
                if (selectedLanguageParts[1].equalsIgnoreCase(lang)) {
                    isAlreadySelected = true;
                    textMessage.setText(getString(R.string.language_already_selected_message));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Copied into a local that is never reassigned, so the anonymous listener below can
            // capture it.
            Boolean finalIsAlreadySelected = isAlreadySelected;
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both branches close the dialog afterwards; the server call runs
                    // asynchronously and shows its own loading dialog.
                    if (finalIsAlreadySelected) {
                        performBackPressed();
                    } else {
                        changeLanguageServerCall(selectedLanguageParts[1]);
                    }
                    dialog.dismiss();
                }
            });

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void changeLanguageServerCall(final String language) {
        // Offline, no request is sent and only an alert is shown.
        if (AppStatus.getInstance(getApplicationContext()).isOnline(getApplicationContext())) {
            DialogPopup.showLoadingDialog(SelectLanguageActivity.this, getString(R.string.loading));
            RestClient.getApiService().changeLanguageServerCall(Data.userData.accessToken, language,
                    new Callback<String>() {
                        @Override
                        public void success(String responseString, Response response) {
                            try {
                                JSONObject jsonObject = new JSONObject(responseString);
                                // isNull is true when "error" is missing or is JSON null, so only
                                // a non-null error takes this branch.
                                if (!jsonObject.isNull("error")) {
                                    DialogPopup.dismissLoadingDialog();
                                    int code = jsonObject.getInt("flag");
                                    String errorMessage = jsonObject.getString("error");
                                    // An invalid-token flag logs the user out instead of showing
                                    // the message; any other flag shows the server's error text.
                                    if (ApiResponseFlags.INVALID_ACCESS_TOKEN.getOrdinal() == code) {
                                        HomeActivity.logoutUser(SelectLanguageActivity.this);
                                    } else {
                                        new DialogPopup().alertPopup(SelectLanguageActivity.this, "", errorMessage);
                                    }
                                } else {
                                    DialogPopup.dismissLoadingDialog();
                                    // The success reply must contain "message". If it is missing,
                                    // getString throws and the catch below runs, so the language
                                    // is neither saved nor applied and the app is not restarted.
                                    jsonObject.getString("message");
                                    // Data.currentLanguage and the stored LANG are updated only
                                    // here, after the server accepted the change.
                                    Data.currentLanguage = language;
                                    Prefs.with(getApplicationContext()).save("LANG", language);
                                    Intent logoutIntent = new Intent(getApplicationContext(), SplashActivity.class);
                                    // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an
                                    // existing SplashActivity in the task before it is shown, and
                                    // finish() also ends this screen.
                                    logoutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(logoutIntent);
                                    finish();
                                    overridePendingTransition(R.anim.left_in, R.anim.left_out);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                DialogPopup.dismissLoadingDialog();
                            }
                            // This dismiss runs after the error branch, the success branch and the
                            // catch alike.
                            DialogPopup.dismissLoadingDialog();
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            // On a network or HTTP failure, the dialog closes with no message and
                            // the stored language stays unchanged.
                            DialogPopup.dismissLoadingDialog();
                        }
                    });
        } else {
            new DialogPopup().alertPopup(this, "", getString(R.string.check_internet_message));
        }
    }
}
