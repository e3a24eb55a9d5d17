/*
 * Connects AddLeaveActivity's annotated fields to the views in its layout and sends clicks on the
 * four clickable views to onViewClicked. The constructor looks up each view by id and casts it to
 * the field's type. It also keeps the clickable views so that unbind can remove their listeners
 * later. unbind works once: afterwards the activity's view fields are null and any further call
 * throws.
 */
package com.draroren.xqjyp.func.home.leave;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draroren.xqjyp.R;

public class AddLeaveActivity_ViewBinding implements Unbinder {
    private AddLeaveActivity target;

    /**
     * Kept only so that unbind can remove the listeners set here, because the activity's own
     * fields are nulled first.
     */
    private View chooseTypeView;
    private View chooseStartTimeView;
    private View chooseEndTimeView;
    private View postLeaveView;

    public AddLeaveActivity_ViewBinding(final AddLeaveActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws, naming the field, if the id is missing or the view has
        // another type. A layout change therefore fails at bind time rather than as a later null.
        target.mTvLeaveTpye = Utils.findRequiredViewAsType(source, R.id.tv_leave_tpye, "field 'mTvLeaveTpye'", TextView.class);
        view = Utils.findRequiredView(source, R.id.ll_btn_leave_choose_type, "field 'mLlBtnLeaveChooseType' and method 'onViewClicked'");
        target.mLlBtnLeaveChooseType = Utils.castView(view, R.id.ll_btn_leave_choose_type, "field 'mLlBtnLeaveChooseType'", LinearLayout.class);
        chooseTypeView = view;
        // DebouncingOnClickListener lets one click through and ignores further clicks until it
        // re-enables itself on the next main-thread frame, so a quick double tap opens one picker.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // All four views share onViewClicked, which tells them apart by view id.
                target.onViewClicked(v);
            }
        });
        target.mTvLeaveStartTime = Utils.findRequiredViewAsType(source, R.id.tv_leave_start_time, "field 'mTvLeaveStartTime'", TextView.class);
        view = Utils.findRequiredView(source, R.id.ll_btn_leave_choose_start_time, "field 'mLlBtnLeaveChooseStartTime' and method 'onViewClicked'");
        target.mLlBtnLeaveChooseStartTime = Utils.castView(view, R.id.ll_btn_leave_choose_start_time, "field 'mLlBtnLeaveChooseStartTime'", LinearLayout.class);
        chooseStartTimeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.mTvLeaveEndTime = Utils.findRequiredViewAsType(source, R.id.tv_leave_end_time, "field 'mTvLeaveEndTime'", TextView.class);
        view = Utils.findRequiredView(source, R.id.ll_btn_leave_choose_end_time, "field 'mLlBtnLeaveChooseEndTime' and method 'onViewClicked'");
        target.mLlBtnLeaveChooseEndTime = Utils.castView(view, R.id.ll_btn_leave_choose_end_time, "field 'mLlBtnLeaveChooseEndTime'", LinearLayout.class);
        chooseEndTimeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.mEtLeaveContent = Utils.findRequiredViewAsType(source, R.id.et_leave_content, "field 'mEtLeaveContent'", EditText.class);
        view = Utils.findRequiredView(source, R.id.btn_post_leave, "field 'mBtnPostLeave' and method 'onViewClicked'");
        target.mBtnPostLeave = Utils.castView(view, R.id.btn_post_leave, "field 'mBtnPostLeave'", Button.class);
        postLeaveView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    public void unbind() {
        AddLeaveActivity target = this.target;
        // target is cleared right after this check, so any second unbind trips it and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTvLeaveTpye = null;
        target.mLlBtnLeaveChooseType = null;
        target.mTvLeaveStartTime = null;
        target.mLlBtnLeaveChooseStartTime = null;
        target.mTvLeaveEndTime = null;
        target.mLlBtnLeaveChooseEndTime = null;
        target.mEtLeaveContent = null;
        target.mBtnPostLeave = null;

        // Listeners are removed so that the views no longer hold anonymous listeners that
        // reference the activity.
        chooseTypeView.setOnClickListener(null);
        chooseTypeView = null;
        chooseStartTimeView.setOnClickListener(null);
        chooseStartTimeView = null;
        chooseEndTimeView.setOnClickListener(null);
        chooseEndTimeView = null;
        postLeaveView.setOnClickListener(null);
        postLeaveView = null;
    }
}
