/*
 * Shows one intro page: the layout is inflated, its image view gets the fixed airport picture and
 * its text view gets the fixed sentence held in texts, and the inflated view is handed back to the
 * host.
 */
package com.elbebex;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class AirportFragment extends Fragment {
    View v;
    ImageView image;
    TextView text;
    private String texts = "Book your airport transfer in a few taps, at any hour.";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null parent, the layout_ attributes on the layout's root are not applied from any
        // container; the inflated root is kept in v and returned.
        v = inflater.inflate(R.layout.airport_fragment, null);
        image = v.findViewById(R.id.intro_image);
        text = v.findViewById(R.id.intro_text);
        image.setImageResource(R.drawable.airport);
        text.setText(texts);
        return v;
    }
}
