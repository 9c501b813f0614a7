// Stand-in for the country picker library (not served): a dialog listing the countries that
// libphonenumber knows, by name, with their dial codes from libphonenumber. The device's country
// comes from its locale. Flags are one plain placeholder drawable of the app ("country_flag").
package com.mukesh.countrypicker.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.mukesh.countrypicker.interfaces.CountryPickerListener;
import com.mukesh.countrypicker.models.Country;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class CountryPicker extends DialogFragment {
    private CountryPickerListener listener;

    public static CountryPicker newInstance(String dialogTitle) {
        CountryPicker picker = new CountryPicker();
        Bundle args = new Bundle();
        args.putString("title", dialogTitle);
        picker.setArguments(args);
        return picker;
    }

    public void setListener(CountryPickerListener listener) {
        this.listener = listener;
    }

    public Country getUserCountryInfo(Context context) {
        String region = Locale.getDefault().getCountry();
        if (!PhoneNumberUtil.getInstance().getSupportedRegions().contains(region)) {
            region = "US";
        }
        return country(context, region);
    }

    static Country country(Context context, String region) {
        int dial = PhoneNumberUtil.getInstance().getCountryCodeForRegion(region);
        int flag = context.getResources().getIdentifier("country_flag", "drawable", context.getPackageName());
        return new Country(region, new Locale("", region).getDisplayCountry(), "+" + dial, flag);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle(getArguments().getString("title"));
        final List<Country> countries = new ArrayList<>();
        List<String> names = new ArrayList<>();
        List<String> regions = new ArrayList<>(PhoneNumberUtil.getInstance().getSupportedRegions());
        Collections.sort(regions);
        for (String region : regions) {
            Country country = country(getActivity(), region);
            countries.add(country);
            names.add(country.getName() + " (" + country.getDialCode() + ")");
        }
        // This stub's list has no search box, unlike the library's dialog, which filters the
        // countries as the user types.
        ListView list = new ListView(getActivity());
        list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Country country = countries.get(position);
                if (listener != null) {
                    listener.onSelectCountry(country.getName(), country.getCode(), country.getDialCode(), country.getFlag());
                }
            }
        });
        return list;
    }
}
