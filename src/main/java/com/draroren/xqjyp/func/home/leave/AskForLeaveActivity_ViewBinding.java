/*
 * Binds AskForLeaveActivity's three view fields and sends clicks on the month chooser and the back
 * view to onViewClicked. Both clickable views are kept so that unbind can detach their listeners.
 * unbind works once and throws on any later call.
 */
package com.draroren.xqjyp.func.home.leave;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draroren.xqjyp.R;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

public class AskForLeaveActivity_ViewBinding implements Unbinder {
    private AskForLeaveActivity target;

    private View chooseTimeView;
    private View backView;

    public AskForLeaveActivity_ViewBinding(final AskForLeaveActivity target, View source) {
        this.target = target;

        View view;
        target.mTvTimeScope = Utils.findRequiredViewAsType(source, R.id.tv_time_scope, "field 'mTvTimeScope'", TextView.class);
        view = Utils.findRequiredView(source, R.id.ll_choose_time, "field 'mLlChooseTime' and method 'onViewClicked'");
        target.mLlChooseTime = Utils.castView(view, R.id.ll_choose_time, "field 'mLlChooseTime'", LinearLayout.class);
        chooseTimeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.mRvLeaveList = Utils.findRequiredViewAsType(source, R.id.rv_leave_list, "field 'mRvLeaveList'", SuperRecyclerView.class);
        // The back view has no field: it is looked up only to attach the click handler, which
        // reaches finish through onViewClicked.
        view = Utils.findRequiredView(source, R.id.tv_back, "method 'onViewClicked'");
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    public void unbind() {
        AskForLeaveActivity target = this.target;
        // target is nulled right after this check, so a repeated unbind fails here instead of
        // touching cleared views.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTvTimeScope = null;
        target.mLlChooseTime = null;
        target.mRvLeaveList = null;

        // Removing the listeners and references lets the activity be released even if the views
        // outlive the binding.
        chooseTimeView.setOnClickListener(null);
        chooseTimeView = null;
        backView.setOnClickListener(null);
        backView = null;
    }
}
