/*
 * Checks PlacesListActivity's address search. Typing fetches suggestions, picking one fills the
 * field with the address plus its postcode, and Done returns the place id and address as the
 * result. pick drives the AutoCompleteTextView by hand and waits after each asynchronous step. The
 * second test covers a suggestion with no comma and one where the postcode goes before the last
 * part.
 */
package com.elbebex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

public class PlacesListTest extends AppTest {

    /** Types into the search field and picks the first suggestion, as shown; waits for its postcode. */
    private static void pick(AutoCompleteTextView search, String typed, String suggestion, String postcode) {
        search.requestFocus();
        search.setText(typed);
        // Suggestions arrive asynchronously, so the adapter is polled until it has any.
        waitFor(() -> search.getAdapter().getCount() > 0);
        // Robolectric's window tells its views it is hidden, so the field cannot open its list itself.
        search.showDropDown();
        // mPopup is the platform widget's private popup field, read by reflection to reach the
        // list of suggestion rows.
        ListView list = ((ListPopupWindow) ReflectionHelpers.getField(search, "mPopup")).getListView();
        // Idling lets the popup lay out its rows before the first one is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(suggestion, ((TextView) list.getChildAt(0)).getText().toString());
        // Clicking position 0 selects the suggestion as a user would; its postcode is then fetched
        // separately, hence the wait.
        list.performItemClick(list.getChildAt(0), 0, 0);
        waitFor(() -> search.getText().toString().contains(postcode));
    }

    private static AutoCompleteTextView search(PlacesListActivity screen) {
        AutoCompleteTextView search = screen.findViewById(R.id.search_place);
        // The adapter is attached only after setup's asynchronous work, so the field is returned
        // once it has one.
        waitFor(() -> search.getAdapter() != null);
        return search;
    }

    @Test
    public void pickedSuggestionGetsItsPostcode() {
        PlacesListActivity screen = Robolectric.buildActivity(PlacesListActivity.class).setup().get();
        AutoCompleteTextView search = search(screen);
        pick(search, "heath", "Heathrow Airport, Longford, Hounslow, UK", "TW6");
        // The postcode goes before the last part: "..., Hounslow, UK" becomes "..., Hounslow, TW6
        // 1QG, UK".
        assertEquals("Heathrow Airport, Longford, Hounslow, TW6 1QG, UK", search.getText().toString());

        screen.findViewById(R.id.txtDone).performClick();
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // "p1" is the place id the stub gives this suggestion.
        assertEquals("p1", result.getStringExtra("placeid"));
        assertEquals("Heathrow Airport, Longford, Hounslow, TW6 1QG, UK", result.getStringExtra("address"));
    }

    @Test
    public void postcodeOfASuggestionWithoutACommaOrWithAPostcodeSuffix() {
        AutoCompleteTextView search = search(Robolectric.buildActivity(PlacesListActivity.class).setup().get());
        pick(search, "windsor", "Windsor Castle", "SL4");
        // With no comma, the postcode is appended after a new comma.
        assertEquals("Windsor Castle, SL4 1NJ", search.getText().toString());
        pick(search, "white house", "The White House, 1600 Pennsylvania Ave NW, Washington, USA", "20500");
        // Drains posted work left by the second pick so the field's final text is settled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("The White House, 1600 Pennsylvania Ave NW, Washington, 20500, USA", search.getText().toString());
    }
}
