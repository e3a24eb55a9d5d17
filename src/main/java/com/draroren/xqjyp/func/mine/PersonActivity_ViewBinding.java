/*
 * Wires PersonActivity's fl_qrcode view so that a debounced tap calls target.onClick(), and keeps
 * that view so unbind can detach it.
 */
package com.draroren.xqjyp.func.mine;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draroren.xqjyp.R;

public class PersonActivity_ViewBinding implements Unbinder {
    private PersonActivity target;

    private View qrcodeView;

    public PersonActivity_ViewBinding(final PersonActivity target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.fl_qrcode, "method 'onClick'");
        qrcodeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick();
            }
        });
    }

    @Override
    public void unbind() {
        // Unbinding twice throws, because the first call sets target to null; the listener is then
        // removed so the view no longer calls into the activity.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        qrcodeView.setOnClickListener(null);
        qrcodeView = null;
    }
}
