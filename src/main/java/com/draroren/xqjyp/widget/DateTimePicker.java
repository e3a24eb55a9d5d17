/*
 * Builds an AlertDialog that stacks a DatePicker above a 24-hour TimePicker, both starting from
 * the given calendar. Confirming reads all five values back from the pickers and passes them,
 * together with the two picker views, to the listener. Cancel only closes the dialog. The listener
 * is looked up when confirm is pressed, so it can be set any time before that.
 */
package com.draroren.xqjyp.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

import com.draroren.xqjyp.R;

import java.util.Calendar;

/**
 * A dialog that picks a date and a time of day together, starting from the given calendar.
 */
public class DateTimePicker {

    public interface OnDateTimeSetListener {
        void onDateTimeSet(DatePicker view, TimePicker view1, int year, int month, int day, int hour, int minute);
    }

    private final AlertDialog dialog;
    private OnDateTimeSetListener listener;

    public DateTimePicker(Context context, Calendar calendar) {
        final DatePicker datePicker = new DatePicker(context);
        final TimePicker timePicker = new TimePicker(context);
        // Calendar.MONTH is zero-based (January is 0), and the picker returns months on the same
        // scale, so the listener also receives a zero-based month.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), null);
        timePicker.setIs24HourView(true);
        // HOUR_OF_DAY gives 0–23, which matches the 24-hour view set just above, so 3 pm shows as
        // 15.
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(datePicker);
        layout.addView(timePicker);
        // The ScrollView lets the stacked pickers scroll when together they are taller than the
        // space the dialog has.
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(layout);

        dialog = new AlertDialog.Builder(context)
                .setView(scrollView)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // The confirm button works without a listener; the dialog simply closes
                        // and nothing is reported.
                        if (listener != null) {
                            listener.onDateTimeSet(datePicker, timePicker, datePicker.getYear(),
                                    datePicker.getMonth(), datePicker.getDayOfMonth(),
                                    timePicker.getCurrentHour(), timePicker.getCurrentMinute());
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    public void setOnDateTimeSetListener(OnDateTimeSetListener listener) {
        this.listener = listener;
    }

    public void show() {
        dialog.show();
    }
}
