/* Stand-in for BottomBar (com.roughike.bottombar.BottomBar): a row of the BottomBarTab children given
   in the layout. Tapping a tab selects it (full opacity, the others dimmed) and, when the selection
   changes, calls the listener with the tab's id; getCurrentTabPosition() gives the new position once
   the listener returns, as in the library. */
package com.roughike.bottombar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class BottomBar extends LinearLayout {
    private OnTabSelectListener listener;
    private int currentTabPosition;

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            final int position = i;
            getChildAt(i).setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            getChildAt(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTabAtPosition(position);
                }
            });
        }
        showSelected(currentTabPosition);
    }

    public BottomBarTab getTabAtPosition(int position) {
        return (BottomBarTab) getChildAt(position);
    }

    public int getCurrentTabPosition() {
        return currentTabPosition;
    }

    public void setDefaultTabPosition(int position) {
        selectTabAtPosition(position);
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
        if (listener != null && getChildCount() > 0)
            listener.onTabSelected(getChildAt(currentTabPosition).getId());
    }

    private void selectTabAtPosition(int position) {
        showSelected(position);
        if (position != currentTabPosition && listener != null)
            listener.onTabSelected(getChildAt(position).getId());
        currentTabPosition = position;
    }

    private void showSelected(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
            getChildAt(i).setAlpha(i == position ? 1f : 0.6f);
        }
    }
}
