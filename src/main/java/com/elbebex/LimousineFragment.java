/*
 * Supplies one intro page: onCreateView inflates limousine_fragment, sets the image view to the
 * third entry of images and fills the text view with the fixed texts string.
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

public class LimousineFragment extends Fragment{
    View v;
    ImageView image;
    TextView text;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        v= inflater.inflate(R.layout.limousine_fragment,null);
        image= v.findViewById(R.id.intro_image);
        text= v.findViewById(R.id.intro_text);
        // Index 2 selects R.drawable.llimo; the array holds three entries, so only indexes 0 to 2
        // are valid.
        image.setImageResource(images[2]);
        text.setText(texts);
        return v;
    }
    private  int[] images = {R.drawable.airport,R.drawable.hotel,R.drawable.llimo};
    private String texts="What better way to make an entrance using our limousine service, explore the city in one of our sophisticated limousines.";
}
