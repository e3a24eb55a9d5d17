/*
 * Does the same lookup and clearing as the detail binding, but for one list row holder: the
 * constructor fills five holder fields from the row view, and unbind empties them along with the
 * target reference.
 */
package com.draroren.xqjyp.func.home.leave;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draroren.xqjyp.R;

public class LeaveViewProvider$ViewHolder_ViewBinding implements Unbinder {
  private LeaveViewProvider.ViewHolder target;

  public LeaveViewProvider$ViewHolder_ViewBinding(LeaveViewProvider.ViewHolder target,
      View source) {
    this.target = target;

    // Each id must exist in the row layout with the matching type, or the lookup throws and the
    // row cannot be created.
    target.mTvLeaveType = Utils.findRequiredViewAsType(source, R.id.tv_leave_type, "field 'mTvLeaveType'", TextView.class);
    target.mTvLeaveTitle = Utils.findRequiredViewAsType(source, R.id.tv_leave_title, "field 'mTvLeaveTitle'", TextView.class);
    target.mTvLeaveTime = Utils.findRequiredViewAsType(source, R.id.tv_leave_time, "field 'mTvLeaveTime'", TextView.class);
    target.mTvLeaveStatus = Utils.findRequiredViewAsType(source, R.id.tv_leave_status, "field 'mTvLeaveStatus'", TextView.class);
    target.mRlLeaveItem = Utils.findRequiredViewAsType(source, R.id.rl_leave_item, "field 'mRlLeaveItem'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    LeaveViewProvider.ViewHolder target = this.target;
    // Guards against unbinding twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvLeaveType = null;
    target.mTvLeaveTitle = null;
    target.mTvLeaveTime = null;
    target.mTvLeaveStatus = null;
    target.mRlLeaveItem = null;
  }
}
