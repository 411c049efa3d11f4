/*
 * Shows the book button that starts a new booking. A tap resets the stored booking data and the
 * return flag, then opens location selection if the logged-in flag is set. Otherwise it opens
 * login for a result and tries again after a successful login.
 */
package com.elbebex;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.elbebex.HelperClasses.Util;

public class HomeFragment extends Fragment implements View.OnClickListener {
    View view;
    Button bookBtn;

    SharedPreferences prefs;


    /**
     * Checked in onActivityResult; calling the fragment's own startActivityForResult sends the
     * result back to this fragment.
     */
    private final int LOGIN_REQUEST = 999;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        view  = inflater.inflate(R.layout.home_fragment,null);
        bookBtn = view.findViewById(R.id.home_book_btn);
        prefs = PreferenceManager.getDefaultSharedPreferences(getContext());

        bookBtn.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId())
        {
            case R.id.home_book_btn:

                // Old booking values are cleared, Constants.bundleReturn is replaced with an empty
                // bundle and returnYes is set to "N" before navigating, so each booking starts
                // without leftover return data.
                Util.clearBookingData(prefs);

                Constants.bundleReturn = new Bundle();

                SharedPreferences.Editor editAir = prefs.edit();
                editAir.putString("returnYes","N");
                editAir.commit();


                startActivity();
                break;
        }
    }

    private void startActivity()
    {
        // Reads the same "loggedt" flag that Home uses for its gated tabs.
        if(prefs.getBoolean("loggedt",false))
        {
            startActivity(new Intent(getContext(),SelectLocation.class));
            getActivity().overridePendingTransition(R.anim.slide_in_left_m,R.anim.slide_out_right_m);
        }
        else {
            startActivityForResult(new Intent(getContext(),Login.class),LOGIN_REQUEST);
            getActivity().overridePendingTransition(R.anim.slide_in_left_m,R.anim.slide_out_right_m);
            }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful login retries. The retry checks the flag again, so if login returns OK
        // without setting it, login opens once more.
        if (requestCode == LOGIN_REQUEST && resultCode == Activity.RESULT_OK)
        {
            startActivity();
        }
    }
}
