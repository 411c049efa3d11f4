/*
 * Shows each via point of SelectLocation as a row with its address text and a remove icon. Tapping
 * the text calls wayPointsStart with the row's position and its text view, tapping the icon calls
 * removeMarker, and any change of the text is written back into the list at that row's position.
 * refreshAdapter swaps in a new list and redraws every row.
 */
package com.elbebex.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbebex.R;
import com.elbebex.SelectLocation;

import java.util.List;

/**
 * SelectLocation's via points, one row each. The list is SelectLocation's own; a row's text,
 * once SelectLocation sets it, is kept in the list, so rows show their address again when rebound.
 */
public class ViaAddressAdapter extends RecyclerView.Adapter<ViaAddressAdapter.ViewHolder> {
    private final SelectLocation activity;
    /**
     * Held by reference, so writes from afterTextChanged land in the very list that was passed in.
     */
    private List<String> wayPoints;

    public ViaAddressAdapter(SelectLocation activity, List<String> wayPoints) {
        this.activity = activity;
        this.wayPoints = wayPoints;
    }

    /**
     * Pass the list SelectLocation keeps, since later text edits are written into whatever list
     * this holds.
     */
    public void refreshAdapter(List<String> wayPoints) {
        this.wayPoints = wayPoints;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.via_address_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.txtViaAddress.setText(wayPoints.get(position));
    }

    @Override
    public int getItemCount() {
        return wayPoints.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtViaAddress;
        ImageView imgRemove;

        ViewHolder(View view) {
            super(view);
            txtViaAddress = view.findViewById(R.id.txt_via_address);
            imgRemove = view.findViewById(R.id.img_remove_via);
            txtViaAddress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Positions are read at tap time rather than captured at bind, so rows shifted
                    // by an insert or removal report their current index; NO_POSITION is ignored.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION)
                        activity.wayPointsStart(position, txtViaAddress);
                }
            });
            imgRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION)
                        activity.removeMarker(position);
                }
            });
            txtViaAddress.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    int position = getAdapterPosition();
                    // The size check stops a late text change from a row whose index is past the
                    // end of a shortened list from throwing in set.
                    if (position != RecyclerView.NO_POSITION && position < wayPoints.size())
                        wayPoints.set(position, s.toString());
                }
            });
        }
    }
}
