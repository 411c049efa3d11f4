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

    @Test
    public void pickedSuggestionGetsItsPostcode() {
        PlacesListActivity screen = Robolectric.buildActivity(PlacesListActivity.class).setup().get();
        AutoCompleteTextView search = screen.findViewById(R.id.search_place);
        waitFor(() -> search.getAdapter() != null);
        search.requestFocus();
        search.setText("heath");
        waitFor(() -> search.getAdapter().getCount() > 0);
        // Robolectric's window tells its views it is hidden, so the field cannot open its list itself.
        search.showDropDown();
        ListView list = ((ListPopupWindow) ReflectionHelpers.getField(search, "mPopup")).getListView();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Heathrow Airport, Longford, Hounslow, UK", ((TextView) list.getChildAt(0)).getText().toString());
        list.performItemClick(list.getChildAt(0), 0, 0);
        waitFor(() -> search.getText().toString().contains("TW6"));
        assertEquals("Heathrow Airport, Longford, Hounslow, TW6 1QG, UK", search.getText().toString());

        screen.findViewById(R.id.txtDone).performClick();
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("p1", result.getStringExtra("placeid"));
        assertEquals("Heathrow Airport, Longford, Hounslow, TW6 1QG, UK", result.getStringExtra("address"));
    }
}
