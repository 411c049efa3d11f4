/*
 * Binds each Trip of a list into a past_item card for a RecyclerView. The type string given at
 * construction decides whether the track-driver control shows, only for "upcoming" in any case.
 * Empty references, notes and flight numbers show "(None)", notes mentioning "hourly" turn the
 * drop-off row into a duration in hours, and the price rows are hidden on every row. The rate
 * button opens FeedBackActivity with the job id, and the track control passes the job id to the
 * TrackDriverListener when one was given.
 */
package com.elbebex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

public class TripAdapter extends RecyclerView.Adapter<TripAdapter.ViewHolder> {
    private ArrayList<Trip> data;
    /**
     * Compared with "upcoming" ignoring case on each bind; it must not be null, since
     * equalsIgnoreCase is called on it.
     */
    String type = "";
    /**
     * Taken from the parent in onCreateViewHolder, so it is set before any bind uses it to start
     * FeedBackActivity.
     */
    private Context context;
    TrackDriverListener trackDriverListener;

    public TripAdapter(ArrayList<Trip> data, String type, TrackDriverListener trackDriverListener) {
        this.data = data;
        this.type = type;
        this.trackDriverListener = trackDriverListener;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.past_item, parent, false);
        context = parent.getContext();
        return new TripAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        // Visibility is set on every bind in both branches, because a recycled holder keeps the
        // visibility of the row it showed before.
        if (type.equalsIgnoreCase("upcoming"))
            holder.txtTrackDriver.setVisibility(View.VISIBLE);
        else
            holder.txtTrackDriver.setVisibility(View.GONE);

        final Trip trip = data.get(position);
        holder.dateTime.setText(trip.getJobDate() + ", " + trip.getJobTime());
        holder.pickup.setText(trip.getPickup());
        holder.drop.setText(trip.getDestination());
        holder.tv_refno.setText("#Ref.No : " + trip.getJob_id());
        holder.tv_passname.setText("Name : " + trip.getPassenger());

        if (!trip.getOtherRef().equalsIgnoreCase("")) {
            holder.tv_ref.setText(trip.getOtherRef());
        } else {
            holder.tv_ref.setText("(None)");
        }
        if (!trip.getNotes().equalsIgnoreCase("")) {
            holder.tv_notes.setText(trip.getNotes());
        } else {
            holder.tv_notes.setText("(None)");
        }
        // Runs after the plain destination was set above; e.g. notes "Hourly hire" with
        // destination "3" show "Duration" and "3 Hours".
        if (trip.getNotes().toLowerCase().contains("hourly")) {
            holder.dropOption.setText("Duration");
            holder.drop.setText(trip.getDestination() + " Hours");
        } else {
            holder.dropOption.setText("Drop-off");
        }


        holder.type.setText(trip.getVehicle_type());

        // The flight number is trimmed only for this check; the untrimmed value is what gets
        // shown.
        if (!(trip.getFlightNo().trim()).isEmpty()) {
            holder.flight.setText(trip.getFlightNo());
        } else {
            holder.flight.setText("(None)");
        }
        if (trip.getNotes().contains("EUR")) {

        } else if (trip.getNotes().contains("USD")) {

        } else {

        }
        holder.price.setVisibility(View.GONE);
        holder.tv_pricetitle.setVisibility(View.GONE);
        if (trip.getisTripCompleted())
            holder.rateNow.setVisibility(View.VISIBLE);
        else
            holder.rateNow.setVisibility(View.GONE);

        holder.rateNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // FeedBackActivity receives the job id as a string extra under "key", started with
                // the context saved in onCreateViewHolder.
                bundle.putString("key", trip.getJobId() + "");
                Intent intent = new Intent(context, FeedBackActivity.class);
                intent.putExtras(bundle);
                context.startActivity(intent);

            }
        });

        holder.txtTrackDriver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the trip by the position captured at bind time, not the holder's current
                // adapter position; without a listener the tap does nothing.
                if (trackDriverListener != null)
                    trackDriverListener.track(data.get(position).getJobId() + "");
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }


    /*view holder*/
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View View;
        TextView dateTime, pickup, drop, type, flight, price, dropOption;
        TextView tv_refno, tv_passname, tv_pricetitle, tv_ref, tv_notes;
        Button rateNow;
        TextView txtTrackDriver;

        public ViewHolder(View view) {
            super(view);
            dateTime = view.findViewById(R.id.past_date_time);
            pickup = view.findViewById(R.id.past_pickup);
            drop = view.findViewById(R.id.past_dropoff);
            type = view.findViewById(R.id.past_vehicle);
            flight = view.findViewById(R.id.past_flightNo);
            price = view.findViewById(R.id.past_price);
            tv_refno = view.findViewById(R.id.tv_refno);
            tv_passname = view.findViewById(R.id.tv_passname);
            tv_pricetitle = view.findViewById(R.id.tv_pricetitle);
            tv_notes = view.findViewById(R.id.tv_notes);
            dropOption = view.findViewById(R.id.past_drop_option);
            tv_ref = view.findViewById(R.id.tv_ref);
            rateNow = view.findViewById(R.id.rateNow);
            txtTrackDriver = view.findViewById(R.id.txtTrackDriver);
        }
    }

    /**
     * Callback for the track control; it receives the job id of the tapped row.
     */
    public interface TrackDriverListener {
        void track(String jobId);
    }

}
