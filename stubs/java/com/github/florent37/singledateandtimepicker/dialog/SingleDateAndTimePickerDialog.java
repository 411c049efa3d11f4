/* Stand-in for SingleDateAndTimePicker (com.github.florent37.singledateandtimepicker.dialog
   .SingleDateAndTimePickerDialog): display() shows a dialog with a title, a SingleDateAndTimePicker and
   OK; OK closes it and calls Listener.onDateSelected with the date and time chosen. */
package com.github.florent37.singledateandtimepicker.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;

import java.util.Date;

public class SingleDateAndTimePickerDialog {

    public interface Listener {
        void onDateSelected(Date date);
    }

    public interface DisplayListener {
        void onDisplayed(SingleDateAndTimePicker picker);
    }

    public static class Builder {
        private final Context context;
        private String title;
        private boolean bottomSheet;
        private boolean displayAmPm;
        private DisplayListener displayListener;
        private Listener listener;
        private Integer mainColor;
        private Integer titleTextColor;
        private Date minDate;

        public Builder(Context context) {
            this.context = context;
            displayAmPm = !DateFormat.is24HourFormat(context);
        }

        public Builder minutesStep(int step) {
            // The platform TimePicker steps by one minute, the only step the app asks for.
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder curved() {
            // The wheels' curved look has no counterpart on the platform pickers.
            return this;
        }

        public Builder bottomSheet() {
            bottomSheet = true;
            return this;
        }

        public Builder displayAmPm(boolean displayAmPm) {
            this.displayAmPm = displayAmPm;
            return this;
        }

        public Builder displayListener(DisplayListener displayListener) {
            this.displayListener = displayListener;
            return this;
        }

        public Builder listener(Listener listener) {
            this.listener = listener;
            return this;
        }

        public Builder mainColor(int color) {
            mainColor = color;
            return this;
        }

        public Builder titleTextColor(int color) {
            titleTextColor = color;
            return this;
        }

        public Builder minDateRange(Date minDate) {
            this.minDate = minDate;
            return this;
        }

        public void display() {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            final SingleDateAndTimePicker picker = new SingleDateAndTimePicker(context);
            picker.setIsAmPm(displayAmPm);
            if (minDate != null)
                picker.setMinDate(minDate);
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTextSize(18);
            titleView.setGravity(Gravity.CENTER);
            if (titleTextColor != null)
                titleView.setTextColor(titleTextColor);
            Button ok = new Button(context);
            ok.setText("OK");
            if (mainColor != null)
                ok.setTextColor(mainColor);
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (listener != null)
                        listener.onDateSelected(picker.getDate());
                }
            });
            ScrollView scroll = new ScrollView(context);
            scroll.addView(picker);
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.addView(titleView);
            root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
            root.addView(ok);
            dialog.setContentView(root);
            if (bottomSheet) {
                dialog.getWindow().setGravity(Gravity.BOTTOM);
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            dialog.show();
            if (displayListener != null)
                displayListener.onDisplayed(picker);
        }
    }
}
