/*
 * Binds a list of vehicles to selectable cards in a RecyclerView and records the user's pick in
 * static fields of Constants for the booking steps that follow. onBindViewHolder fills each card
 * and attaches a click listener. A tap highlights that card, restores the colors of the card
 * tapped before it through prev and prevHolder, stores the fare and image index, and enables the
 * hosting SelectVehicle's continue button. Depending on the vehicle id and the shown price, the
 * tap may then open a wheelchair dialog, a call-the-office dialog or a confirm-by-phone dialog,
 * whose call buttons go through makeCall and its runtime permission check.
 */
package com.elbebex;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class VehicleAdapter extends RecyclerView.Adapter<VehicleAdapter.ViewHolder> {
    Context context;
    /**
     * Card and holder of the last tapped row. The next tap uses them to turn that card back to
     * white with its default text colors before highlighting the new one. Both stay null until the
     * first tap.
     */
    CardView prev = null;
    /**
     * Vehicle chosen by the latest tap, null until the first tap; while it is null, binding a
     * zero-priced row clears Constants.FARE.
     */
    Vehicle veh;
    /**
     * Drawables are picked by row position, not by vehicle id, so row 0 shows the first entry, row
     * 1 the second, and so on.
     */
    final int[] images = {R.drawable.saloon, R.drawable.estate, R.drawable.seater6, R.drawable.seater8, R.drawable.f, R.drawable.d};
    private ArrayList<Vehicle> mDataset;
    ViewHolder prevHolder = null;

    String currencySign = "";
    /**
     * Shown instead of a price, and compared against at click time to decide whether the
     * call-office dialog opens, so both uses depend on the same string.
     */
    String callOffice = "Call Office";


    /**
     * The list is kept by reference, not copied, so changes to it show only after the caller
     * notifies the adapter.
     */
    VehicleAdapter(Context context, ArrayList<Vehicle> myDataset, String currencySign) {
        this.mDataset = myDataset;
        this.context = context;
        this.currencySign = currencySign;
    }

    @Override
    public VehicleAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.vehicle_item, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Vehicle vehicle = mDataset.get(position);
        // Visibility is set in both branches because holders are reused; setting it in only one
        // would carry the wheelchair row over into other vehicles' cards.
        if (vehicle.getId() == 53) {
            holder.wheeli.setVisibility(View.VISIBLE);
        } else {
            holder.wheeli.setVisibility(View.GONE);
        }

        holder.clas.setText(vehicle.getType());
        holder.seats.setText("max. " + vehicle.getSeats());
        holder.luggage.setText("max. " + vehicle.getLuggage());
        holder.small_luggage.setText("max. " + vehicle.getSmall_luggage());

        try {

            String Veh = vehicle.getDescription();
            holder.type.setText(Veh);
            // Any exception in this block, such as a price that is not a number, lands in the
            // catch, which shows the call-office text in place of a price.
            holder.image.setImageResource(images[position]);
            // Corporate mode only hides the price view. Its text is still set below and is still
            // read on tap, both into Constants.FARE and to choose a dialog.
            if (Constants.IS_CORPARATE)
                holder.price.setVisibility(View.GONE);
            else
                holder.price.setVisibility(View.VISIBLE);
            // A price of "0" or "0.00" parses to 0 and shows the call-office text, while "12.5" is
            // shown as "£ 12.50". A non-numeric price throws NumberFormatException and is handled
            // by the catch.
            if (Double.parseDouble(vehicle.getPrice()) == 0) {
                holder.price.setText(callOffice);
                // binding a row keeps the fare of a vehicle already chosen
                if (veh == null)
                    Constants.FARE = "";
            } else {
                holder.price.setText(String.format("%s %.2f", "£", Double.parseDouble(vehicle.getPrice())));
            }

        } catch (Exception e) {
            holder.price.setText(callOffice);
            Log.e("Error", e.toString());
        }
        // The listener captures this row's vehicle, holder and position, and is replaced each time
        // the holder is bound again.
        holder.cardview.setOnClickListener(new View.OnClickListener() {
                                               @Override
                                               public void onClick(final View view) {
                                                   // Vehicle id 53 opens the wheelchair dialog. That
                                                   // dialog does not block, so the rest of this method
                                                   // runs before the user answers. Any other id clears
                                                   // the wheelchair choice left by an earlier tap.
                                                   if (vehicle.getId() == 53) {
                                                       showWheelDialog(holder.wheeli);
                                                       Constants.isWheelSelected = true;

                                                   } else {
                                                       Constants.isWheelSelected = false;
                                                       Constants.isWheel = "no";
                                                       Constants.EXTRA_WAN_INFO = "";
                                                   }

                                                   // The highlight is the primary-dark background with
                                                   // white text; the restore step below reverts these
                                                   // colors on the previously tapped card.
                                                   holder.cardview.setCardBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
                                                   holder.price.setTextColor(Color.WHITE);
                                                   holder.clas.setTextColor(Color.WHITE);
                                                   // FARE takes the displayed text, so it holds either
                                                   // a formatted price such as "£ 12.50" or the
                                                   // call-office text.
                                                   Constants.FARE = holder.price.getText().toString();
                                                   ((SelectVehicle) context).continueButton.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
                                                   ((SelectVehicle) context).continueButton.setEnabled(true);
                                                   veh = vehicle;
                                                   // The stored position matches this row's index into
                                                   // images.
                                                   Constants.IMAGE_INDEX = position;

                                                   // This is skipped on the first tap and when the same
                                                   // card is tapped again, so a re-tapped card stays
                                                   // highlighted.
                                                   if (prev != null && prev != holder.cardview) {
                                                       prev.setCardBackgroundColor(Color.parseColor("#ffffff"));
                                                       prevHolder.price.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
                                                       prevHolder.clas.setTextColor(Color.BLACK);
                                                   }
                                                   prev = holder.cardview;
                                                   prevHolder = holder;

                                                   // prevHolder is now this row, so this tests the
                                                   // tapped card's own text. A zero price, an
                                                   // unparseable price or a failed bind all show the
                                                   // call-office text, so each of them opens this
                                                   // dialog with payment turned off.
                                                   if (prevHolder.price.getText().toString().equals(callOffice)) {
                                                       Constants.isPayment = false;
                                                       final Dialog dialog = new Dialog(context);
                                                       dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
                                                       dialog.setContentView(R.layout.call_office);
                                                       dialog.setTitle("Metro Rides");
                                                       dialog.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.logo);

                                                       Button callDone, callUK, callUS;
                                                       callDone = dialog.findViewById(R.id.call_done);
                                                       callUK = dialog.findViewById(R.id.call_uk);
                                                       callUS = dialog.findViewById(R.id.call_us);
                                                       callUK.setOnClickListener(new View.OnClickListener() {
                                                           @Override
                                                           public void onClick(View view) {
                                                               // Each call button stores the dialed number in
                                                               // Constants.NUMBER before trying to place the call.
                                                               Constants.NUMBER = "+44(0)20 7946 0123";
                                                               makeCall("+44(0)20 7946 0123");
                                                           }
                                                       });
                                                       callUS.setOnClickListener(new View.OnClickListener() {
                                                           @Override
                                                           public void onClick(View v) {
                                                               Constants.NUMBER = "+1 (555)5550123";
                                                               makeCall("+1 (555)5550123");
                                                           }
                                                       });
                                                       callDone.setText("No");

                                                       ImageView imageView = dialog.findViewById(R.id.dialog_image);
                                                       imageView.setImageResource(R.drawable.support);

                                                       callDone.setOnClickListener(new View.OnClickListener() {
                                                           @Override
                                                           public void onClick(View view) {
                                                               dialog.dismiss();
                                                           }
                                                       });

                                                       dialog.show();

                                                   } else {
                                                       // A priced vehicle turns payment on. For ids 56 and
                                                       // 57 it also reuses the call-office layout with a
                                                       // confirm-availability message and no image, and OK
                                                       // only dismisses it, so the selection stays in
                                                       // place.
                                                       Constants.isPayment = true;
                                                       if (vehicle.getId()==56||vehicle.getId()==57){
                                                           final Dialog dialog = new Dialog(context);
                                                           dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
                                                           dialog.setContentView(R.layout.call_office);
                                                           dialog.setTitle("Metro Rides");
                                                           dialog.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.logo);


                                                           Button callDone, callUK, callUS;
                                                           callDone = dialog.findViewById(R.id.call_done);
                                                           callUK = dialog.findViewById(R.id.call_uk);
                                                           callUS = dialog.findViewById(R.id.call_us);
                                                           TextView msg = dialog.findViewById(R.id.dialog_message);
                                                           msg.setText("Please call us to confirm availability before booking.");
                                                           ImageView imageView = dialog.findViewById(R.id.dialog_image);
                                                           imageView.setVisibility(View.GONE);
                                                           callUK.setOnClickListener(new View.OnClickListener() {
                                                               @Override
                                                               public void onClick(View view) {
                                                                   Constants.NUMBER = "+44(0)20 7946 0123";
                                                                   makeCall("+44(0)20 7946 0123");
                                                               }
                                                           });
                                                           callUS.setOnClickListener(new View.OnClickListener() {
                                                               @Override
                                                               public void onClick(View v) {
                                                                   Constants.NUMBER = "+1 (555)5550123";
                                                                   makeCall("+1 (555)5550123");
                                                               }
                                                           });
                                                           callDone.setText("OK");



                                                           callDone.setOnClickListener(new View.OnClickListener() {
                                                               @Override
                                                               public void onClick(View view) {
                                                                   dialog.dismiss();
                                                               }
                                                           });

                                                           dialog.show();

                                                       }

                                                   }
                                               }
                                           }
        );
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView clas, type, seats, luggage, price, small_luggage;
        public CardView cardview;
        public ImageView image, wheel;
        public TextView endBracket;
        public View View;
        LinearLayout wheeli;

        public ViewHolder(View view) {
            super(view);
            clas = view.findViewById(R.id.vehicle_class);
            small_luggage = view.findViewById(R.id.small_luggage);
            type = view.findViewById(R.id.vehicle_type);
            seats = view.findViewById(R.id.vehicle_seats);
            luggage = view.findViewById(R.id.vehicle_luggage);
            price = view.findViewById(R.id.vehicle_price);
            cardview = view.findViewById(R.id.card_view_vehicle);
            image = view.findViewById(R.id.vehicle_image);
            wheel = view.findViewById(R.id.wheel_chair);
            wheeli = view.findViewById(R.id.wheeli);

        }
    }

    /**
     * On Android 6.0 and later the call starts only if CALL_PHONE is already granted. Otherwise
     * this only requests the permission, and the user has to tap the call button again after
     * granting it. Older versions start ACTION_CALL directly.
     */
    private void makeCall(String number) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!checkPermission()) {
                requestPermission();
            } else {
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
                context.startActivity(intent);
            }
        } else {
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
            context.startActivity(intent);
        }


    }

    private boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Request code 1 is delivered to the hosting activity's onRequestPermissionsResult, and the
     * cast requires the context to be an Activity.
     */
    private void requestPermission() {

        if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.CALL_PHONE)) {
            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.CALL_PHONE}, 1);
        } else {
            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.CALL_PHONE}, 1);
        }
    }

    /**
     * Asks whether the trip needs a wheelchair. The wheelchair button, its icon and its row each
     * set EXTRA_WAN_INFO to the capacity note, set isWheel to "yes" and show the card's wheelchair
     * row. The no-wheelchair button clears the note, sets "no" and hides the row. isWheel holds
     * these strings rather than a boolean.
     */
    private void showWheelDialog(final LinearLayout wheeli) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
        dialog.setContentView(R.layout.wheel_option);
        dialog.setTitle("Metro Rides");
        dialog.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.logo);


        Button noWheelchairButton, wheelchairButton, cancel;
        noWheelchairButton = dialog.findViewById(R.id.van);
        LinearLayout wheelchairRow = dialog.findViewById(R.id.wan);
        wheelchairButton = dialog.findViewById(R.id.wan2);
        ImageView wheelchairIcon = dialog.findViewById(R.id.wan3);
        wheelchairButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Constants.EXTRA_WAN_INFO = "* max 1 w/chair user plus 2 other passengers, max 5 luggage";
                Constants.isWheel = "yes";
                wheeli.setVisibility(View.VISIBLE);
                dialog.dismiss();
            }
        });
        wheelchairIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Constants.EXTRA_WAN_INFO = "* max 1 w/chair user plus 2 other passengers, max 5 luggage";
                Constants.isWheel = "yes";
                wheeli.setVisibility(View.VISIBLE);
                dialog.dismiss();
            }
        });
        cancel = dialog.findViewById(R.id.cancel);
        noWheelchairButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Constants.EXTRA_WAN_INFO = "";
                Constants.isWheel = "no";
                wheeli.setVisibility(View.GONE);
                dialog.dismiss();
            }
        });

        wheelchairRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Constants.EXTRA_WAN_INFO = "* max 1 w/chair user plus 2 other passengers, max 5 luggage";
                Constants.isWheel = "yes";
                wheeli.setVisibility(View.VISIBLE);
                dialog.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ((SelectVehicle) context).continueButton.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
                ((SelectVehicle) context).continueButton.setEnabled(false);
                // By the time cancel can be tapped, the click handler has already set prev and
                // prevHolder to this card, so this removes its highlight and leaves the continue
                // button disabled.
                prev.setCardBackgroundColor(Color.parseColor("#ffffff"));
                prevHolder.price.setTextColor(Color.RED);
                dialog.dismiss();
            }
        });
        // The dialog is not cancelable, so back or an outside touch cannot close it; the user has
        // to pick one of its buttons.
        dialog.setCancelable(false);
        dialog.show();
    }


}
