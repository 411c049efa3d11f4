/*
 * Collects optional booking details (pickup sign, mobile number, flight number, luggage counts,
 * number of people, notes and reference) and passes them on to BookingFinal. Flags and prefill
 * values come from the default SharedPreferences, above all "returnYes" and "asap", and the screen
 * writes its results back there or into Constants.bundleReturn. The Continue button and both
 * return-trip radio choices each build the same "<br/>"-joined summary string and the same
 * Constants.notes text. Continue picks its store by "returnYes": "Y" fills bundleReturn, anything
 * else fills the preferences. Choosing Yes saves everything and finishes with RESULT_OK, while
 * choosing No saves everything and opens BookingFinal.
 */
package com.elbebex;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.elbebex.HelperClasses.Constant;

public class ExtraInfo extends AppCompatActivity {
    Button continueButton;
    EditText pickupSign;
    EditText refrence;
    EditText edit_text_flight_no, Luggage, noOfPeople, handLuggage;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    EditText extra_mobilenumber;
    EditText notes;
    private String payment = "";
    RadioGroup returnTripGroup;
    RadioButton radioYes, radioNo;
    /**
     * Holds the Yes/No return-trip question and is hidden once "returnYes" is "Y".
     */
    LinearLayout linearReturn;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("Add optional info");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimaryDark)));
        setContentView(R.layout.extra_info);
        prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        linearReturn = findViewById(R.id.linearReturn);
        noOfPeople = findViewById(R.id.noOfPeople);
        handLuggage = findViewById(R.id.handLuggage);
        Luggage = findViewById(R.id.Luggage);
        returnTripGroup = findViewById(R.id.rgGrp);
        radioYes = findViewById(R.id.radioYes);
        radioNo = findViewById(R.id.radioNo);
        // The check ignores case and defaults to "" when the key is missing, so the question is
        // shown unless a return trip was already chosen. With it hidden, the radio listener below
        // cannot fire again.
        if (prefs.getString("returnYes", "").equalsIgnoreCase("Y")) {
            linearReturn.setVisibility(View.GONE);
        } else {
            linearReturn.setVisibility(View.VISIBLE);
        }
        continueButton = findViewById(R.id.layout_cont);
        pickupSign = findViewById(R.id.extra_pickup_sign);
        extra_mobilenumber = findViewById(R.id.extra_mobilenumber);
        edit_text_flight_no = findViewById(R.id.edit_text_flight_no);
        notes = findViewById(R.id.extra_notes);
        refrence = findViewById(R.id.extra_refrence_number);
        payment = prefs.getString("payment", "");
        // Prefilled from the keys "usernamenamet" and "MOBILE_NOt"; each box stays empty when its
        // key is absent.
        pickupSign.setText(prefs.getString("usernamenamet", ""));
        extra_mobilenumber.setText(prefs.getString("MOBILE_NOt", ""));

        continueButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Each non-empty part is followed by "<br/>". For example, sign "Sign", empty
                // notes and reference "R1" give "Sign<br/>R1<br/>", which is cut to "Sign<br/>R1"
                // further down.
                String optionalinfo = "";
                if (!pickupSign.getText().toString().isEmpty()) {
                    optionalinfo = pickupSign.getText().toString() + "<br/>";
                }
                if (!notes.getText().toString().isEmpty()) {
                    // The "ASAP " prefix goes into the summary only when notes were typed, so an
                    // empty notes box with the flag set adds nothing.
                    if (prefs.getString("asap", "").equalsIgnoreCase("Y")) {
                        optionalinfo = optionalinfo + "ASAP " + notes.getText().toString() + "<br/>";
                    } else {
                        optionalinfo = optionalinfo + notes.getText().toString() + "<br/>";
                    }
                }
                if (!refrence.getText().toString().isEmpty()) {
                    optionalinfo = optionalinfo + refrence.getText().toString() + "<br/>";
                }
                // Set even when the box is empty, so a stale value from an earlier booking is
                // replaced by "".
                Constants.OtherRef = refrence.getText().toString();
                // The passenger name is committed here, before the branch, so it is saved on both
                // paths, including the bundleReturn path that commits nothing else.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(Constant.SharedPreferences_PassgengerName, pickupSign.getText().toString().trim());
                editor.commit();
                // Reset before appending. Unlike the summary, this text always ends with ", " and
                // Constants.EXTRA_WAN_INFO, so empty notes without the ASAP flag still give ", "
                // followed by that value.
                Constants.notes = "";
                if (prefs.getString("asap", "").equalsIgnoreCase("Y")) {
                    Constants.notes += "ASAP " + notes.getText().toString() + ", " + Constants.EXTRA_WAN_INFO;
                } else {
                    Constants.notes += notes.getText().toString() + ", " + Constants.EXTRA_WAN_INFO;
                }
                // Every appended part ends in "<br/>", so cutting five characters removes only the
                // last separator. An empty summary has nothing to cut and stays "".
                if (!optionalinfo.isEmpty()) {
                    optionalinfo = optionalinfo.substring(0, optionalinfo.length() - "<br/>".length()).trim();
                }
                // On the return leg the values go into Constants.bundleReturn under the same key
                // names, so the outbound values already in the preferences are not overwritten.
                // Notes, reference and "pos" are not copied into the bundle.
                if (prefs.getString("returnYes", "").equalsIgnoreCase("Y")) {

                    Constants.bundleReturn.putString("pickupsignt", pickupSign.getText().toString());
                    Constants.bundleReturn.putString("flightt", edit_text_flight_no.getText().toString());

                    Constants.bundleReturn.putString("luggage", Luggage.getText().toString().trim());
                    Constants.bundleReturn.putString("handluggage", handLuggage.getText().toString().trim());
                    Constants.bundleReturn.putString("noofpeople", noOfPeople.getText().toString().trim());
                    Constants.bundleReturn.putString("optionalinfot", optionalinfo);
                    startActivity(new Intent(ExtraInfo.this, BookingFinal.class));
                    overridePendingTransition(R.anim.slide_in_left_m, R.anim.slide_out_right_m);
                } else {

                    // Outbound path: the same values go to the preferences, together with "pos"
                    // from Constants.IMAGE_INDEX, the notes (trimmed, with the ASAP prefix when
                    // flagged) and the reference.
                    editor.putString("pickupsignt", pickupSign.getText().toString());
                    editor.putString("flightt", edit_text_flight_no.getText().toString());

                    editor.putString("luggage", Luggage.getText().toString().trim());
                    editor.putString("handluggage", handLuggage.getText().toString().trim());
                    editor.putString("noofpeople", noOfPeople.getText().toString().trim());
                    editor.putInt("pos", Constants.IMAGE_INDEX);
                    editor.putString("notes", (prefs.getString("asap", "").equalsIgnoreCase("Y") ? "ASAP " : "") + notes.getText().toString().trim());
                    editor.putString("ref", refrence.getText().toString());
                    editor.putString("optionalinfot", optionalinfo);
                    // commit writes synchronously, so BookingFinal can read these keys as soon as
                    // it starts.
                    editor.commit();
                    startActivity(new Intent(ExtraInfo.this, BookingFinal.class));
                    overridePendingTransition(R.anim.slide_in_left_m, R.anim.slide_out_right_m);

                }


            }
        });
        returnTripGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Reads the checked id from the group, which here equals the checkedId argument.
                int selectedId = group.getCheckedRadioButtonId();
                // Yes path: the current entries are saved as the outbound leg, the return flag is
                // set, and the screen closes without opening BookingFinal.
                if (selectedId == R.id.radioYes) {
                    SharedPreferences.Editor editor = prefs.edit();
                    // The outbound vehicle's "pos" is kept; the return leg starts from index 0.
                    editor.putInt("pos", Constants.IMAGE_INDEX);
                    // This reset must follow the putInt above, or "pos" would be saved as 0
                    // instead of the outbound index.
                    Constants.IMAGE_INDEX = 0;
                    // Once stored, this makes a later ExtraInfo hide the question and send
                    // Continue down the bundleReturn path.
                    editor.putString("returnYes", "Y");

                    if (prefs.getString("asap", "").equalsIgnoreCase("Y")) {
                        // In every branch the stored "notes" carries the "ASAP " prefix when the
                        // flag is set.
                        editor.putString("notes", "ASAP " + notes.getText().toString().trim());
                    } else {
                        editor.putString("notes", notes.getText().toString().trim());
                    }

                    editor.putString("ref", refrence.getText().toString());
                    editor.putString(Constant.SharedPreferences_PassgengerName, pickupSign.getText().toString().trim());
                    editor.putString("pickupsignt", pickupSign.getText().toString());
                    editor.putString("flightt", edit_text_flight_no.getText().toString());
                    editor.putString("luggage", Luggage.getText().toString().trim());
                    editor.putString("handluggage", handLuggage.getText().toString().trim());
                    editor.putString("noofpeople", noOfPeople.getText().toString().trim());
                    String optionalinfo = "";
                    if (!pickupSign.getText().toString().isEmpty()) {
                        optionalinfo = pickupSign.getText().toString() + "<br/>";
                    }
                    if (!notes.getText().toString().isEmpty()) {
                        if (prefs.getString("asap", "").equalsIgnoreCase("Y")) {
                            optionalinfo = optionalinfo + "ASAP " + notes.getText().toString() + "<br/>";
                        } else {
                            optionalinfo = optionalinfo + notes.getText().toString() + "<br/>";
                        }

                    }
                    if (!refrence.getText().toString().isEmpty()) {
                        optionalinfo = optionalinfo + refrence.getText().toString() + "<br/>";
                    }
                    Constants.OtherRef = refrence.getText().toString();
                    Constants.notes = "";
                    if (prefs.getString("asap", "").equalsIgnoreCase("Y")) {
                        Constants.notes += "ASAP " + notes.getText().toString() + ", " + Constants.EXTRA_WAN_INFO;
                    } else {
                        Constants.notes += notes.getText().toString() + ", " + Constants.EXTRA_WAN_INFO;
                    }
                    if (!optionalinfo.isEmpty()) {
                        optionalinfo = optionalinfo.substring(0, optionalinfo.length() - "<br/>".length()).trim();
                    }
                    editor.putString("optionalinfot", optionalinfo);
                    // Committed before finish so whichever screen resumes next sees the stored
                    // values.
                    editor.commit();
                    Intent data = new Intent();
                    // The result carries an empty Intent; only the RESULT_OK code signals that a
                    // return trip was chosen.
                    setResult(RESULT_OK, data);
                    ExtraInfo.this.finish();
                }
                // A separate if rather than else, but the two ids cannot both match. Unlike Yes,
                // IMAGE_INDEX is kept, and BookingFinal is started while this activity stays on
                // the back stack.
                if (selectedId == R.id.radioNo) {
                    String optionalinfo = "";
                    if (!pickupSign.getText().toString().isEmpty()) {
                        optionalinfo = pickupSign.getText().toString() + "<br/>";
                    }
                    if (!notes.getText().toString().isEmpty()) {
                        if (prefs.getString("asap", "").equalsIgnoreCase("Y")) {
                            optionalinfo = optionalinfo + "ASAP " + notes.getText().toString() + "<br/>";
                        } else {
                            optionalinfo = optionalinfo + notes.getText().toString() + "<br/>";
                        }
                    }
                    if (!refrence.getText().toString().isEmpty()) {
                        optionalinfo = optionalinfo + refrence.getText().toString() + "<br/>";
                    }
                    Constants.OtherRef = refrence.getText().toString();
                    SharedPreferences.Editor editor = prefs.edit();
                    // Writing "N" clears any earlier "Y", so later screens treat the booking as
                    // one-way.
                    editor.putString("returnYes", "N");
                    editor.putString(Constant.SharedPreferences_PassgengerName, pickupSign.getText().toString().trim());
                    Constants.notes = "";
                    if (prefs.getString("asap", "").equalsIgnoreCase("Y")) {
                        Constants.notes += "ASAP " + notes.getText().toString() + ", " + Constants.EXTRA_WAN_INFO;
                    } else {
                        Constants.notes += notes.getText().toString() + ", " + Constants.EXTRA_WAN_INFO;
                    }
                    if (!optionalinfo.isEmpty()) {
                        optionalinfo = optionalinfo.substring(0, optionalinfo.length() - "<br/>".length()).trim();
                    }
                    editor.putString("pickupsignt", pickupSign.getText().toString());
                    editor.putString("flightt", edit_text_flight_no.getText().toString());
                    editor.putString("luggage", Luggage.getText().toString().trim());
                    editor.putString("handluggage", handLuggage.getText().toString().trim());
                    editor.putString("noofpeople", noOfPeople.getText().toString().trim());
                    editor.putInt("pos", Constants.IMAGE_INDEX);

                    if (prefs.getString("asap", "").equalsIgnoreCase("Y")) {
                        editor.putString("notes", "ASAP " + notes.getText().toString().trim());
                    } else {
                        editor.putString("notes", notes.getText().toString().trim());
                    }

                    editor.putString("ref", refrence.getText().toString());
                    editor.putString("optionalinfot", optionalinfo);
                    editor.commit();
                    // Same destination and animation as the Continue button's outbound path.
                    startActivity(new Intent(ExtraInfo.this, BookingFinal.class));
                    overridePendingTransition(R.anim.slide_in_left_m, R.anim.slide_out_right_m);

                }

            }
        });


        // Runs once at the end of setup and only hides the keyboard if some view already holds
        // focus.
        hideSoftKeyboard();
    }

    /**
     * Any menu item, including the Up button enabled above, acts as Back. Returning true marks the
     * event as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        onBackPressed();

        return true;
    }

    public void hideSoftKeyboard() {
        // getCurrentFocus is null when nothing has focus; there is then no window token to pass,
        // so the call is skipped.
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Uses the reverse pair of the forward slide animations.
        overridePendingTransition(R.anim.slide_out_left_m, R.anim.slide_in_right_m);
    }
}
