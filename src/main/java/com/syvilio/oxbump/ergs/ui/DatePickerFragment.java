/*
 * Date dialog fragment that opens on today and reports the picked day, as a Date at midnight, to
 * the listener given beforehand through setListener.
 */
package com.syvilio.oxbump.ergs.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Date dialog that starts on today and hands the chosen date to its listener.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    private DatePickerListener listener;

    public void setListener(DatePickerListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar today = Calendar.getInstance();
        return new DatePickerDialog(getActivity(), this, today.get(Calendar.YEAR),
                today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        Calendar date = Calendar.getInstance();
        // Clearing first zeroes the time fields, so the Date holds midnight of the picked day
        // instead of the current time; month stays zero-based, as both Calendar and the dialog
        // count it.
        date.clear();
        date.set(year, month, day);
        listener.onDatePicked(date.getTime());
    }
}
