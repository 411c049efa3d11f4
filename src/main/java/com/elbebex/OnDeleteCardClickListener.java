/*
 * Callback receiving a deleted card's position, tapped view and parent view.
 */
package com.elbebex;

import android.view.View;

public interface OnDeleteCardClickListener {
    void onClick(int position, View view, View parentView);
}
