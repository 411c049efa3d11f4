/*
 * Checks the Introduction tour: a ViewPager of three pages, three radio-button dots marking the
 * current page, Back stepping one page back until the first page and then finishing, and a Proceed
 * button that opens Home. dots and page read what the user sees rather than the pager's index.
 */
package com.elbebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.TextView;
import android.view.View;
import java.util.ArrayList;
import org.junit.Test;
import org.robolectric.Robolectric;

public class TourTest extends AppTest {

    /**
     * One character per dot, "o" when checked and "." otherwise; the second page gives ".o.".
     */
    private static String dots(Introduction tour) {
        String s = "";
        for (int id : new int[]{R.id.rd1, R.id.rd2, R.id.rd3})
            s += ((RadioButton) tour.findViewById(id)).isChecked() ? "o" : ".";
        return s;
    }

    /** The text on the page the pager shows. */
    private static String page(ViewPager pager) {
        // Idling applies the pager's pending layout and scroll before the children are compared.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            // The pager keeps neighbouring pages as children too; the page shown is the child
            // whose left edge equals the current scroll offset.
            if (child.getLeft() == pager.getScrollX())
                return ((TextView) child.findViewById(R.id.intro_text)).getText().toString();
        }
        // null when no child lines up with the scroll offset.
        return null;
    }

    @Test
    public void pagesWithDotsAndBackStepsBack() {
        Introduction tour = Robolectric.setupActivity(Introduction.class);
        ViewPager pager = tour.findViewById(R.id.pager);
        assertEquals("Book your airport transfer in a few taps, at any hour.", page(pager));
        assertEquals("o..", dots(tour));
        // false jumps without animation, so the new page is in place at once.
        pager.setCurrentItem(1, false);
        assertEquals("Choose the vehicle that best suits your needs.", page(pager));
        pager.setCurrentItem(2, false);
        assertEquals("Sit back, relax and let your chauffeur take care of the rest.", page(pager));
        assertEquals("..o", dots(tour));

        // Back steps one page back and the dots follow it.
        tour.onBackPressed();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(".o.", dots(tour));
        tour.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        assertEquals("o..", dots(tour));
        assertFalse(tour.isFinishing());
        // Back on the first page finishes the tour.
        tour.onBackPressed();
        assertTrue(tour.isFinishing());
    }

    @Test
    public void proceedOpensHome() {
        Introduction tour = Robolectric.setupActivity(Introduction.class);
        ArrayList<View> proceed = new ArrayList<>();
        // Proceed is found by its text.
        tour.getWindow().getDecorView().findViewsWithText(proceed, "Proceed", View.FIND_VIEWS_WITH_TEXT);
        proceed.get(0).performClick();
        assertEquals(Home.class.getName(), shadowOf(tour).getNextStartedActivity().getComponent().getClassName());
        assertTrue(tour.isFinishing());
    }
}
