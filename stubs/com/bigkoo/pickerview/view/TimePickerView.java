// Stand-in for Android-PickerView (com.bigkoo.pickerview), not served: picks a date/time between the
// range's ends with one wheel for each field that the type shows (year, month, day, hour, minute,
// second) and hands the chosen Date to the OnTimeSelectListener.
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class TimePickerView extends BasePickerView {

    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    private final OnTimeSelectListener listener;
    private final Calendar date;
    private final Calendar start;
    private final Calendar end;
    private final NumberPicker[] pickers = new NumberPicker[FIELDS.length];

    public TimePickerView(Context context, OnTimeSelectListener listener, boolean[] type, Calendar date,
                          Calendar start, Calendar end, boolean cyclic, boolean isDialog) {
        super(context, isDialog);
        this.listener = listener;
        this.date = date != null ? (Calendar) date.clone() : Calendar.getInstance();
        this.start = start;
        this.end = end;
        for (int i = 0; i < FIELDS.length; i++) {
            if (type != null && (i >= type.length || !type[i])) {
                continue;
            }
            NumberPicker picker = new NumberPicker(context);
            pickers[i] = picker;
            wheels.addView(picker);
        }
        // With no range end, the years run a hundred either side of the initial date; the library
        // falls back to 1900 and 2100.
        int fromYear = start != null ? start.get(Calendar.YEAR) : this.date.get(Calendar.YEAR) - 100;
        int toYear = end != null ? end.get(Calendar.YEAR) : this.date.get(Calendar.YEAR) + 100;
        setRange(0, Math.min(fromYear, this.date.get(Calendar.YEAR)), Math.max(toYear, this.date.get(Calendar.YEAR)));
        setRange(1, 1, 12);
        setRange(2, 1, this.date.getActualMaximum(Calendar.DAY_OF_MONTH));
        setRange(3, 0, 23);
        setRange(4, 0, 59);
        setRange(5, 0, 59);
        for (int i = 0; i < FIELDS.length; i++) {
            if (pickers[i] != null) {
                pickers[i].setValue(this.date.get(FIELDS[i]) + (i == 1 ? 1 : 0));
                pickers[i].setWrapSelectorWheel(cyclic);
            }
        }
        NumberPicker.OnValueChangeListener daysOfMonth = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (pickers[2] != null) {
                    setRange(2, 1, chosen().getActualMaximum(Calendar.DAY_OF_MONTH));
                }
            }
        };
        for (int i = 0; i < 2; i++) {
            if (pickers[i] != null) {
                pickers[i].setOnValueChangedListener(daysOfMonth);
            }
        }
    }

    private void setRange(int field, int min, int max) {
        if (pickers[field] != null) {
            pickers[field].setMinValue(min);
            pickers[field].setMaxValue(max);
        }
    }

    /** The wheels' values; fields without a wheel keep the initial date's. */
    private Calendar chosen() {
        Calendar c = (Calendar) date.clone();
        c.set(Calendar.DAY_OF_MONTH, 1);
        for (int i = 0; i < FIELDS.length; i++) {
            int value = pickers[i] != null ? pickers[i].getValue() - (i == 1 ? 1 : 0) : date.get(FIELDS[i]);
            if (i == 2) {
                value = Math.min(value, c.getActualMaximum(Calendar.DAY_OF_MONTH));
            }
            c.set(FIELDS[i], value);
        }
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    @Override
    protected void onSubmit(View v) {
        Calendar c = chosen();
        // Only the year wheel stops at the range here, so a month, day or time outside the range
        // is pulled to the range's end at confirm. The library already limits those wheels in the
        // range's first and last years.
        if (start != null && c.before(start)) {
            c = (Calendar) start.clone();
        }
        if (end != null && c.after(end)) {
            c = (Calendar) end.clone();
        }
        if (listener != null) {
            listener.onTimeSelect(c.getTime(), v);
        }
    }
}
