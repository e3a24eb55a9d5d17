// Stand-in for Android-PickerView (com.bigkoo.pickerview), not served: one wheel of options; the
// chosen option's index goes to the OnOptionsSelectListener. The wheel shows the list as it is when the
// picker is shown, so options added to the list after setPicker appear.
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {

    private final OnOptionsSelectListener listener;
    private final NumberPicker picker;
    private List<T> options;
    private int count;

    public OptionsPickerView(Context context, OnOptionsSelectListener listener, boolean isDialog) {
        super(context, isDialog);
        this.listener = listener;
        picker = new NumberPicker(context);
        wheels.addView(picker);
    }

    public void setPicker(List<T> options) {
        this.options = options;
        fill();
    }

    private void fill() {
        count = options == null ? 0 : options.size();
        String[] names = new String[Math.max(count, 1)];
        names[0] = "";
        for (int i = 0; i < count; i++) {
            names[i] = String.valueOf(options.get(i));
        }
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(names.length - 1);
        picker.setDisplayedValues(names);
        picker.setValue(0);
    }

    @Override
    public void show() {
        fill();
        super.show();
    }

    @Override
    protected void onSubmit(View v) {
        if (listener != null && count > 0) {
            listener.onOptionsSelect(picker.getValue(), 0, 0, v);
        }
    }
}
