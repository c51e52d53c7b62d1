/*
 * Shows a DatePickerDialog that opens on the device's current date and passes the date the user
 * sets on to a listener given at creation. The fragment is the dialog's own callback, so onDateSet
 * relays each choice.
 */
package com.misavan.lidyana.custom.view;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * A date picker dialog that opens on today and hands the chosen date to the listener, with the
 * month 0-based as DatePicker gives it.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    public interface DatePickerFragmentListener {
        void dateSet(int year, int month, int day);
    }

    private DatePickerFragmentListener listener;

    public static DatePickerFragment newInstance(DatePickerFragmentListener listener) {
        DatePickerFragment datePickerFragment = new DatePickerFragment();
        datePickerFragment.listener = listener;
        return datePickerFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Calendar.getInstance uses the default time zone, so the dialog opens on the local date.
        // Its MONTH field is 0-based, as DatePickerDialog expects.
        Calendar calendar = Calendar.getInstance();
        return new DatePickerDialog(getActivity(), this, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // With no listener set, the chosen date is dropped.
        if (listener != null)
            listener.dateSet(year, month, day);
    }
}
