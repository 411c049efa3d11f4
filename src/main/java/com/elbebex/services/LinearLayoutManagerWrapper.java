/*
 * Passes the context, orientation and reverse-layout flag unchanged to LinearLayoutManager and
 * adds no behaviour of its own.
 */
package com.elbebex.services;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * The layout manager of SelectLocation's via list.
 */
public class LinearLayoutManagerWrapper extends LinearLayoutManager {

    public LinearLayoutManagerWrapper(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
