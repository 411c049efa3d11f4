/*
 * The Payment tab lists the customer's saved cards with an empty-state text and lets the user add
 * or delete them. loadCards posts to card_list and rebuilds the shared cards list in place, so the
 * adapter built over that same list only needs to be notified. The add button opens
 * CollectCardInfoActivity and reloads only when its static cardAdded flag shows that a card was
 * saved. A row's delete button posts card_delete and removes that card locally on success. Replies
 * that arrive after the fragment is detached are ignored.
 */
package com.elbebex;

import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.elbebex.HelperClasses.Card;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Payment tab: the customer's saved cards (card_list), delete (card_delete) and add
 * (CollectCardInfoActivity).
 */
public class PaymentFragment extends Fragment {
    /**
     * The adapter is given this same list object, so the list must be cleared and refilled rather
     * than replaced.
     */
    ArrayList<Card> cards = new ArrayList<>();
    RecyclerAdapterPaymentmethod adapter;
    TextView emptyText;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.payment_fragment, null);
        emptyText = view.findViewById(R.id.payment_empty);
        RecyclerView list = view.findViewById(R.id.payment_cards);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new RecyclerAdapterPaymentmethod(cards, getActivity());
        list.setAdapter(adapter);
        // The listener receives clicks on a row's views; only the delete button's id starts a
        // delete, and other views are ignored.
        adapter.setOnItemClickListener(new OnDeleteCardClickListener() {
            @Override
            public void onClick(int position, View v, View progressBar) {
                if (v.getId() == R.id.btn_delete_card) {
                    deleteCard(position);
                }
            }
        });
        view.findViewById(R.id.payment_add_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CollectCardInfoActivity collectCardInfoActivity = new CollectCardInfoActivity(getActivity());
                collectCardInfoActivity.show();
                collectCardInfoActivity.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                // The listener is set after show(), but the dialog is dismissed only later through
                // Cancel, Save or closing it, so the listener is in place by then.
                collectCardInfoActivity.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (CollectCardInfoActivity.cardAdded) {
                            loadCards();
                        }
                    }
                });
            }
        });
        loadCards();
        return view;
    }

    void loadCards() {
        JSONObject body = new JSONObject();
        try {
            body.put("customer_id", PreferenceManager.getDefaultSharedPreferences(getContext()).getString("customer_id", ""));
            // office_name is always sent as the fixed value "ac", both here and in deleteCard.
            body.put("office_name", "ac");
        } catch (JSONException e) {
            return;
        }
        new WrapperVolley(getActivity()).post("card_list", body, new WrapperVolley.CustomResponse() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // The reply can arrive after the fragment has left its activity; in that case the
                // views are not touched.
                if (!isAdded()) {
                    return;
                }
                cards.clear();
                // When DATA is missing or not an array, the list stays empty after the clear and
                // the empty text is shown.
                JSONArray array = jsonObject.optJSONArray("DATA");
                for (int i = 0; array != null && i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    Card card = new Card();
                    card.setCard_id(item.optString("card_id"));
                    card.setCard_number(item.optString("cardnumber"));
                    card.setExp_month(item.optString("exp_month"));
                    card.setExp_year(item.optString("exp_year"));
                    card.setCvc(item.optString("cvc"));
                    card.setCard_type(item.optString("cardtype"));
                    cards.add(card);
                }
                adapter.notifyDataSetChanged();
                emptyText.setVisibility(cards.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onError(JSONObject jsonObject) {
            }
        });
    }

    void deleteCard(final int position) {
        // The Card object is captured here rather than relying on the position, because rows can
        // shift before the reply arrives.
        final Card card = cards.get(position);
        JSONObject body = new JSONObject();
        try {
            body.put("card_id", card.getCard_id());
            body.put("cardnumber", card.getCard_number());
            body.put("office_name", "ac");
        } catch (JSONException e) {
            return;
        }
        new WrapperVolley(getActivity()).post("card_delete", body, new WrapperVolley.CustomResponse() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // Success here means the reply's message equals "success". Any other reply changes
                // nothing and shows no message.
                if (!isAdded() || !jsonObject.optString("message").equals("success")) {
                    return;
                }
                // The card is looked up again by identity, since Card does not override equals. If
                // a reload rebuilt the list meanwhile, indexOf returns -1 and nothing is removed.
                int index = cards.indexOf(card);
                if (index >= 0) {
                    cards.remove(index);
                    // notifyItemRemoved updates only that row instead of rebinding the whole list.
                    adapter.notifyItemRemoved(index);
                }
                emptyText.setVisibility(cards.isEmpty() ? View.VISIBLE : View.GONE);
                Toast.makeText(getActivity(), "Card deleted successfully", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(JSONObject jsonObject) {
            }
        });
    }
}
