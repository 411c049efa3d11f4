/*
 * Shows a three-page swipeable introduction, with one radio button per page as a position
 * indicator. onCreate must call initialize before the pager listener can fire, because
 * onPageSelected and onBackPressed index into buttons and uncheck checkedButton. The adapter
 * builds each page fragment on demand by position, and the listener moves the check mark as pages
 * change. Back steps to the previous page until page zero, and Proceed leaves for Home.
 */
package com.elbebex;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;

public class Introduction extends AppCompatActivity {

    /**
     * Sized by NUM_PAGES, a compile-time constant, so the array has 3 slots even though the
     * constant is declared below. The slots map to rd1, rd2 and rd3 by page index.
     */
    RadioButton[] buttons = new RadioButton[NUM_PAGES];
    private static final int NUM_PAGES = 3;
    private ViewPager mPager;
    private PagerAdapter mPagerAdapter;
    /**
     * Tracks the one checked indicator so the listener can clear it without scanning every button;
     * starts as page 0's button.
     */
    RadioButton checkedButton = null;

    private void initialize(){
        buttons[0]= findViewById(R.id.rd1);
        buttons[1]= findViewById(R.id.rd2);
        buttons[2]= findViewById(R.id.rd3);
        checkedButton = buttons[0];
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.introduction);
        initialize();
        mPager = findViewById(R.id.pager);
        mPager.animate();
        mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mPagerAdapter);
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Example: swiping from page 0 to page 2 unchecks rd1, then rd3 becomes
                // checkedButton and is checked.
                checkedButton.setChecked(false);
                checkedButton = buttons[position];
                buttons[position].setChecked(true);
            }
        });
    }
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        AirportFragment fragment=new AirportFragment();
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public Fragment getItem(int position) {
            // Page positions 0 to 2 map to the airport, hotel and wedding fragments; any position
            // outside that range returns null.
            switch (position) {
                case 0:
                    return new AirportFragment();
                case 1:
                    return new HotelFragment();
                case 2:
                    return new WeddingFragment();
                default:
                    return null;
            }
        }
        @Override
        public int getCount() { return NUM_PAGES;}

    }
    @Override
    public void onBackPressed() {
        // On the first page, back leaves the activity as usual; otherwise it moves one page left.
        // For example, page 2 goes to page 1, unchecking rd3 and checking rd2.
        if (mPager.getCurrentItem() == 0) {
            super.onBackPressed();
        } else {
            buttons[mPager.getCurrentItem()].setChecked(false);
            mPager.setCurrentItem(mPager.getCurrentItem() - 1);
            buttons[mPager.getCurrentItem()].setChecked(true);

        }
    }

    /**
     * Opens Home with a push-down animation and finishes this activity, so back from Home does not
     * return to the introduction.
     */
    public void Proceed(View view) {
        Intent i = new Intent(Introduction.this,Home.class);
        startActivity(i);
        overridePendingTransition(R.anim.push_down_in,R.anim.push_down_out);
        finish();
    }
}
