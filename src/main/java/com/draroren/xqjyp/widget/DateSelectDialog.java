package com.draroren.xqjyp.widget;

import android.app.DatePickerDialog;
import android.content.Context;

/**
 * Date picker dialog that AttendaceActivity opens to choose the month it shows.
 */
public class DateSelectDialog extends DatePickerDialog {

    public DateSelectDialog(Context context, OnDateSetListener listener, int year, int month, int day) {
        super(context, listener, year, month, day);
    }
}
