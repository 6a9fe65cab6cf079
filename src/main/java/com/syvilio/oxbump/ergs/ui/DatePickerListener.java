package com.syvilio.oxbump.ergs.ui;

import java.util.Date;

/**
 * Receives the date the user chose.
 */
public interface DatePickerListener {
    /**
     * Pass back the {@link java.util.Date} object which was set by the user.
     *
     * @param date The user-set {@link java.util.Date} object.
     */
    void onDatePicked(Date date);
}
