/* Stand-in for BottomBar (com.roughike.bottombar.BottomBarTab): one tab of a BottomBar, a text label
   given in the layout with its android:id and android:text. */
package com.roughike.bottombar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class BottomBarTab extends TextView {
    public BottomBarTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }
}
