/*
 * Stand-in for the unserved com.hornet.dateconverter library (see README): a Nepali (BS) date
 * picker dialog with year, month and day wheels, tagged "year", "month" and "day". The stand-in has
 * one look for every Version.
 */
package com.hornet.dateconverter;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class DatePicker {

    public static class DatePickerDialog extends DialogFragment {
        public enum Version {VERSION_1, VERSION_2}

        public interface OnDateSetListener {
            /** monthOfYear counts from 0 for Baisakh. */
            void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth);
        }

        private OnDateSetListener listener;
        private Version version = Version.VERSION_2;
        private Model maxDate;

        public static DatePickerDialog newInstance(OnDateSetListener listener) {
            DatePickerDialog dialog = new DatePickerDialog();
            dialog.listener = listener;
            return dialog;
        }

        public void setVersion(Version version) {
            this.version = version;
        }

        public void setMaxDate(Model maxDate) {
            this.maxDate = maxDate;
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Model today = new DateConverter().getNepaliDate(Calendar.getInstance());
            final NumberPicker year = picker("year", DateConverter.FIRST_YEAR, maxDate != null ? maxDate.getYear() : DateConverter.lastYear(), today.getYear());
            final NumberPicker month = picker("month", 1, 12, today.getMonth() + 1);
            final NumberPicker day = picker("day", 1, 32, today.getDay());
            NumberPicker.OnValueChangeListener monthLength = new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    day.setMaxValue(DateConverter.daysInMonth(year.getValue(), month.getValue() - 1));
                }
            };
            year.setOnValueChangedListener(monthLength);
            month.setOnValueChangedListener(monthLength);
            monthLength.onValueChange(month, 0, 0);
            LinearLayout layout = new LinearLayout(requireContext());
            layout.addView(year);
            layout.addView(month);
            layout.addView(day);
            return new AlertDialog.Builder(requireContext())
                    .setTitle("Select Date")
                    .setView(layout)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            int y = year.getValue(), m = month.getValue() - 1, d = day.getValue();
                            // In this stub, any later day can be dialled and is silently replaced
                            // by maxDate on OK. The library's own picker keeps days after maxDate
                            // from being chosen at all.
                            if (maxDate != null && (y * 10000 + m * 100 + d) > (maxDate.getYear() * 10000 + maxDate.getMonth() * 100 + maxDate.getDay())) {
                                y = maxDate.getYear();
                                m = maxDate.getMonth();
                                d = maxDate.getDay();
                            }
                            listener.onDateSet(DatePickerDialog.this, y, m, d);
                        }
                    })
                    .setNegativeButton("Cancel", null)
                    .create();
        }

        private NumberPicker picker(String tag, int min, int max, int value) {
            NumberPicker picker = new NumberPicker(requireContext());
            picker.setTag(tag);
            picker.setMinValue(min);
            picker.setMaxValue(max);
            picker.setValue(value);
            return picker;
        }
    }
}
