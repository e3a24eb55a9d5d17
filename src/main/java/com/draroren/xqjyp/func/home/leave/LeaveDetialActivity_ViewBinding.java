/*
 * Connects LeaveDetialActivity's view fields to views inside a given root and later clears them.
 * The constructor looks up each id in source and writes the result straight into the activity's
 * package-visible fields. unbind may be called only once, and afterwards the binding holds no
 * reference to the activity.
 */
package com.draroren.xqjyp.func.home.leave;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draroren.xqjyp.R;

public class LeaveDetialActivity_ViewBinding implements Unbinder {
  private LeaveDetialActivity target;

  public LeaveDetialActivity_ViewBinding(LeaveDetialActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws, with a message naming the quoted field, when the id is
    // missing from source or the view is not of the requested class, so the layout must contain
    // every one of these ids.
    target.mTvLeaveType = Utils.findRequiredViewAsType(source, R.id.tv_leave_type, "field 'mTvLeaveType'", TextView.class);
    target.mTvLeaveTitle = Utils.findRequiredViewAsType(source, R.id.tv_leave_title, "field 'mTvLeaveTitle'", TextView.class);
    target.mTvLeaveDoneStatus = Utils.findRequiredViewAsType(source, R.id.tv_leave_done_status, "field 'mTvLeaveDoneStatus'", TextView.class);
    target.mBtnLeaveDone = Utils.findRequiredViewAsType(source, R.id.btn_leave_done, "field 'mBtnLeaveDone'", Button.class);
    target.mBtnLeaveCancle = Utils.findRequiredViewAsType(source, R.id.btn_leave_cancle, "field 'mBtnLeaveCancle'", Button.class);
    target.mTvLeaveDetailType = Utils.findRequiredViewAsType(source, R.id.tv_leave_detail_type, "field 'mTvLeaveDetailType'", TextView.class);
    target.mTvLeaveDetailStartTime = Utils.findRequiredViewAsType(source, R.id.tv_leave_detail_start_time, "field 'mTvLeaveDetailStartTime'", TextView.class);
    target.mTvLeaveDetailEndTime = Utils.findRequiredViewAsType(source, R.id.tv_leave_detail_end_time, "field 'mTvLeaveDetailEndTime'", TextView.class);
    target.mTvLeaveDetailContent = Utils.findRequiredViewAsType(source, R.id.tv_leave_detail_content, "field 'mTvLeaveDetailContent'", TextView.class);
    target.mTvLeaveStatus = Utils.findRequiredViewAsType(source, R.id.tv_leave_status, "field 'mTvLeaveStatus'", TextView.class);
  }

  @Override
  public void unbind() {
    LeaveDetialActivity target = this.target;
    // A second unbind throws, because target was set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Each field is set to null so the activity no longer holds the views after unbinding.
    target.mTvLeaveType = null;
    target.mTvLeaveTitle = null;
    target.mTvLeaveDoneStatus = null;
    target.mBtnLeaveDone = null;
    target.mBtnLeaveCancle = null;
    target.mTvLeaveDetailType = null;
    target.mTvLeaveDetailStartTime = null;
    target.mTvLeaveDetailEndTime = null;
    target.mTvLeaveDetailContent = null;
    target.mTvLeaveStatus = null;
  }
}
