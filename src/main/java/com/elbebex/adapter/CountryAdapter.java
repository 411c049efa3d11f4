/*
 * Fills a spinner from a list of CountryCode entries, using one layout resource for both the
 * closed spinner and its drop-down rows. getView and getDropDownView both go through row, which
 * reuses a recycled view when one is given and writes the entry's name and code into
 * txt_country_name and txt_country_code.
 */
package com.elbebex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elbebex.R;
import com.elbebex.data.CountryCode;

import java.util.List;

/**
 * The profile's country-code spinner: each row shows a country's name and dialling code.
 */
public class CountryAdapter extends ArrayAdapter<CountryCode> {
    private final int layout;

    public CountryAdapter(Context context, int layout, List<CountryCode> countryCodes) {
        super(context, layout, countryCodes);
        this.layout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return row(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return row(position, convertView, parent);
    }

    /**
     * The layout passed to the constructor must contain both text views, as the findViewById
     * results are cast and used without null checks.
     */
    private View row(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(layout, parent, false);
        CountryCode countryCode = getItem(position);
        ((TextView) view.findViewById(R.id.txt_country_name)).setText(countryCode.getName());
        ((TextView) view.findViewById(R.id.txt_country_code)).setText(countryCode.getCode());
        return view;
    }
}
