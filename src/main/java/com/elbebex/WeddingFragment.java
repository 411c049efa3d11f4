/*
 * Shows an intro page by inflating its layout and setting the intro text view to a fixed sentence.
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

public class WeddingFragment extends Fragment {

    View v ;
    ImageView image;
    TextView text;
    private int[] images = {R.drawable.airport,R.drawable.hotel,R.drawable.llimo};
    private String texts = "Sit back, relax and let your chauffeur take care of the rest.";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null parent ignores the layout params on the XML root; the fragment
        // manager attaches the returned view itself.
        v = inflater.inflate(R.layout.wedding_fragment,null);
        image = v.findViewById(R.id.intro_image);
        text = v.findViewById(R.id.intro_text);
        text.setText(texts);
        return v;
    }
}
