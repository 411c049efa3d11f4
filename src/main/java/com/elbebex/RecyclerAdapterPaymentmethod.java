/*
 * Lists saved cards in a RecyclerView, each row showing the last four characters of the card
 * number and the card type. Row clicks go to the one OnDeleteCardClickListener with the adapter
 * position, the clicked view and, for the delete button, that row's progress bar.
 * setOnItemClickListener must be called before any row is clicked, because the click handlers call
 * the listener directly. The adapter keeps the caller's list as passed in, so getItemCount follows
 * that list's size.
 */
package com.elbebex;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elbebex.HelperClasses.Card;

import java.util.ArrayList;

public class RecyclerAdapterPaymentmethod extends RecyclerView.Adapter<RecyclerAdapterPaymentmethod.RecyclerViewHolder> {

    /**
     * The caller's list, stored as given. The caller owns it and must notify the adapter after
     * changing it.
     */
    private ArrayList<Card> data;
    Context context;

    private OnDeleteCardClickListener itemClickListener;

    public void setOnItemClickListener(OnDeleteCardClickListener listener) {
        itemClickListener = listener;
    }

    public RecyclerAdapterPaymentmethod(ArrayList<Card> card, Context context) {
        data = card;
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_card_instance, parent, false);

        RecyclerViewHolder recyclerViewHolder = new RecyclerViewHolder(view);
        return recyclerViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHolder holder, int position) {

        String card_number = data.get(position).getCard_number();
        // Takes the last four characters, for example "4242424242424242" gives "4242". Card
        // numbers must have at least four characters, or substring throws.
        String num = card_number.substring(card_number.length() - 4);
        holder.card_no.setText(num);
        holder.card_type.setText(data.get(position).getCard_type());

    }

    @Override
    public int getItemCount() {
        return data.size();
    }


    public class RecyclerViewHolder extends RecyclerView.ViewHolder {
        TextView card_no;
        TextView card_type;
        ImageView btn_delete_card;
        ProgressBar mProgressBar;
        CardView mBtn_payment;

        public RecyclerViewHolder(@NonNull View itemView) {
            super(itemView);
            card_no = itemView.findViewById(R.id.textView_card_number);
            card_type = itemView.findViewById(R.id.textView_card_type);
            btn_delete_card = itemView.findViewById(R.id.btn_delete_card);
            mProgressBar = itemView.findViewById(R.id.progress_bar_delete_card);
            mBtn_payment = itemView.findViewById(R.id.btn_payment);
            btn_delete_card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition gives NO_POSITION while the row is being removed or not
                    // yet laid out, and such clicks are ignored.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        // The delete click passes the row's progress bar so the listener can show
                        // progress in that row. The listener tells the two clicks apart by the
                        // view it receives.
                        itemClickListener.onClick(position, btn_delete_card,mProgressBar);
                    }
                }
            });
            mBtn_payment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        // The payment click passes null for the progress bar, so the listener must
                        // not use it for this view.
                        itemClickListener.onClick(position, mBtn_payment, null);
                    }
                }
            });
        }
    }
}
