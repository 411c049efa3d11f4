/*
 * Supplies one intro page: onCreateView inflates the hotel_fragment layout, looks up the image and
 * text views, and puts the fixed texts string into the text view. The image view keeps whatever
 * the layout gives it.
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

public class HotelFragment extends Fragment{
    View v;
ImageView image;
    TextView text;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout's root parameters are not resolved against
        // the pager's container.
        v= inflater.inflate(R.layout.hotel_fragment,null);
        image= v.findViewById(R.id.intro_image);
        text= v.findViewById(R.id.intro_text);
        text.setText(texts);
        return v;
    }
    private  int[] images = {R.drawable.airport,R.drawable.hotel,R.drawable.llimo};
    private String texts="Choose the vehicle that best suits your needs.";
}
