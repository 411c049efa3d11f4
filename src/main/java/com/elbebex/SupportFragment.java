/*
 * Shows the support layout and, when either call button is tapped, hands a tel: URI to the dialler
 * with ACTION_DIAL, so the user still confirms the call before it is placed.
 */
package com.elbebex;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The Support tab: opens the dialler on the office's UK or US number.
 */
public class SupportFragment extends Fragment implements View.OnClickListener {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.support_fragment, null);
        view.findViewById(R.id.support_call_uk).setOnClickListener(this);
        view.findViewById(R.id.support_call_us).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Any clicked view other than the UK button dials the US number; only the two buttons get
        // this listener, so no other id reaches here.
        String number = v.getId() == R.id.support_call_uk ? "+44(0)20 7946 0123" : "+1 (555)5550123";
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
    }
}
