/*
 * Shows the signed-in user's profile, read from the default shared preferences, with buttons to
 * change the password, edit the profile or log out. The fields are filled in onCreateView and
 * filled again on every resume, and whenever the fragment becomes visible while resumed, so values
 * written to preferences elsewhere show up on return. A payment value of "Account" or "Acct" locks
 * the name and email and shows the username row. Any other value hides the username views. Country
 * codes are parsed once from a raw JSON resource into the shared Constant.countryCodes list, and
 * the spinner selects the entry whose name matches Util.getCountryCodeValue.
 */
package com.elbebex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.elbebex.HelperClasses.Constant;
import com.elbebex.HelperClasses.Util;
import com.elbebex.adapter.CountryAdapter;
import com.elbebex.data.CountryCode;

import java.util.ArrayList;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileFragment extends Fragment {
    SharedPreferences prefs;
    EditText name, email, mobile_no, ediTextStreet, ediTextpostcode, ediTextCity,et_username;
    Button btnSave, btnChangePwd, btnLogout;
    CountryAdapter countryAdapter;
    Spinner mSpinner;
    String c_code = "";
    /**
     * Index of the country whose name matches the device country value. It stays 0 when no name
     * matches.
     */
    int phone_code_position = 0;
    private String payment = "";
    TextView email_b, username;
    View divider2, divid;
    View rootView;
    Toolbar toolbar;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.profile_fragment, null);
        mSpinner = rootView.findViewById(R.id.spinner_profile);
        prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        name = rootView.findViewById(R.id.editText_name);
        email = rootView.findViewById(R.id.edit_text_email);
        email_b = rootView.findViewById(R.id.email);
        divider2 = rootView.findViewById(R.id.divider2);
        mobile_no = rootView.findViewById(R.id.editText_phone_number);
        ediTextStreet = rootView.findViewById(R.id.ediTextStreet);
        ediTextpostcode = rootView.findViewById(R.id.ediTextpostcode);
        ediTextCity = rootView.findViewById(R.id.ediTextCity);
        et_username= rootView.findViewById(R.id.et_username);
        username= rootView.findViewById(R.id.username);
        divid=rootView.findViewById(R.id.divid);
        btnSave = rootView.findViewById(R.id.btnSave);
        btnLogout = rootView.findViewById(R.id.btnLogout);
        btnChangePwd = rootView.findViewById(R.id.btnChangePwd);
        // A missing "payment" key gives "", which takes the non-account branch below.
        payment = prefs.getString("payment", "");
        ediTextpostcode.setText(prefs.getString(Constants.POSTCODE,""));
        ediTextCity.setText(prefs.getString(Constants.CITY,""));

        // The comparison ignores case, so "ACCOUNT" or "acct" also counts as an account user.
        if(payment.equalsIgnoreCase("Account")||payment.equalsIgnoreCase("Acct"))
        {

            name.setEnabled(false);
            et_username.setText(prefs.getString("usernamenamet",""));
            et_username.setEnabled(true);
            email.setEnabled(false);

        }
        else {
            et_username.setVisibility(View.GONE);
            username.setVisibility(View.GONE);
            divid.setVisibility(View.GONE);
        }
        // setValues runs here and again in onResume, so the fields are filled before the first
        // resume and refreshed after it.
        setValues();
        setListener();
        fetchCountryCodes();
        return rootView;
    }

    void setListener() {

        btnChangePwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ChangePasswordActivity.class);
                startActivity(intent);

            }
        });

        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();

            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), UpdateProfile.class);
                startActivity(intent);
            }
        });
    }

    private void logout() {
        // The stored preferences are cleared before leaving, so the login options screen starts
        // without the old user's data.
        Util.clearPreferences(prefs);
        Intent intent = new Intent(getActivity(), LogSignOptionScreen.class);
        // NEW_TASK with CLEAR_TOP, together with finishAffinity, removes this task's screens, so
        // Back cannot return to the profile after logout.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        getActivity().setResult(Activity.RESULT_CANCELED);
        startActivity(intent);
        getActivity().finishAffinity();
        getActivity().overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (isResumed()) {
                setValues();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setValues();
    }

    private void setValues() {


        // Each missing key shows as an empty field. The keys must match those the rest of the app
        // writes.
        name.setText(prefs.getString("account_name", ""));
        email.setText(prefs.getString("USERNAME", ""));
        mobile_no.setText(prefs.getString("MOBILE_NOt", ""));
        ediTextCity.setText(prefs.getString(Constants.CITY, ""));
        ediTextpostcode.setText(prefs.getString(Constants.POSTCODE, ""));
        ediTextStreet.setText(prefs.getString("useradresst", ""));

    }

    /**
     * Parses the resource as an object whose "countries" array holds code and name pairs. It fills
     * and returns the shared Constant.countryCodes list. On a JSON error it returns null, and the
     * shared list is left cleared or partly filled.
     */
    public static ArrayList<CountryCode> readCodes(Context context) {

        try {

            ArrayList<CountryCode> countryCodes = new ArrayList<>();

            JSONObject obj = new JSONObject(readFile(context));
            // Clearing first means a repeated call replaces the entries instead of adding
            // duplicates.
            Constant.countryCodes.clear();
            JSONArray countries = obj.getJSONArray("countries");

            for (int i = 0; i < countries.length(); i++) {

                JSONObject country = (JSONObject) countries.get(i);
                // optString gives "" for a missing code or name, so one incomplete entry does not
                // stop the parse.
                String code = country.optString("code");
                String name = country.optString("name");
                CountryCode countryCode = new CountryCode(code, name);
                Constant.countryCodes.add(countryCode);
            }


            return Constant.countryCodes;

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    private static String readFile(Context context) {

        String json = "";

        // Reads the raw resource line by line and puts each line break back, so the JSON text is
        // rebuilt as it was.
        Scanner s = new Scanner(context.getResources().openRawResource(R.raw.countries_codes));
        while (s.hasNextLine()) {
            json = json + (s.nextLine() + "\n");
        }
        s.close();

        return json;
    }

    void fetchCountryCodes() {
        // The resource is parsed only while the shared list is empty, so later fragments reuse the
        // list already parsed.
        if (Constant.countryCodes.isEmpty()) {
            readCodes(getActivity());
        }

        // The adapter gets the shared list itself, so any later change to Constant.countryCodes
        // changes what the spinner shows.
        countryAdapter = new CountryAdapter(getActivity(), R.layout.list_country_code, Constant.countryCodes);
        mSpinner.setAdapter(countryAdapter);

        if (Constant.countryCodes != null && Constant.countryCodes.size() > 0) {

            for (int i = 0; i < Constant.countryCodes.size(); i++) {

                // The first country whose name equals the device country value, ignoring case, is
                // selected. With no match the spinner keeps its first item.
                if (Constant.countryCodes.get(i).getName().equalsIgnoreCase(Util.getCountryCodeValue(getActivity()))) {

                    phone_code_position = i;
                    mSpinner.setSelection(phone_code_position);
                    break;
                }
            }
        }
    }

}
