/*
 * Renders each leave entry of a multitype RecyclerView list as a row and opens the detail screen
 * when the row is tapped. onCreateViewHolder inflates the row, and the holder binds its views
 * once. onBindViewHolder then fills those views from the Leave on every bind, including recycled
 * holders. The Activity passed in supplies the resources for the status colours and launches the
 * detail screen, so its result returns to that Activity.
 */
package com.draroren.xqjyp.func.home.leave;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.entity.LeaveListBean;
import com.draroren.app.util.DateUtils;

import me.drakeet.multitype.ItemViewBinder;

public class LeaveViewProvider extends ItemViewBinder<LeaveListBean.Leave, LeaveViewProvider.ViewHolder> {

    /**
     * Used both for getResources and for startActivityForResult, so the result from
     * LeaveDetialActivity is delivered to this activity.
     */
    private Activity activity;

    public LeaveViewProvider(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        // attachToRoot is false because the RecyclerView adds the row itself; parent is passed
        // only so the layout params are computed.
        final View root = inflater.inflate(R.layout.item_leave, parent, false);
        return new ViewHolder(root);
    }

    @Override
    protected void onBindViewHolder(ViewHolder holder, final LeaveListBean.Leave leave) {

        holder.mTvLeaveType.setText(leave.getTypename());
        // The badge background must be a GradientDrawable; its fill changes only when type_bgcolor
        // is non-empty.
        GradientDrawable gradientDrawable = (GradientDrawable) holder.mTvLeaveType.getBackground();
        if (!TextUtils.isEmpty(leave.getType_bgcolor())) {
            gradientDrawable.setColor(Color.parseColor(leave.getType_bgcolor()));
        }
        //审批状态（1=待审批中，2=审批通过，3=审批不通过，4=已取消）
        switch (leave.getApply_status()) {
            case "1":
                holder.mTvLeaveStatus.setText(R.string.leave_text_status_waitcheck);
                holder.mTvLeaveStatus.setTextColor(activity.getResources().getColor(R.color.leave_text_status_waitcheck));
                break;
            case "2":
                holder.mTvLeaveStatus.setText(R.string.leave_text_status_pass);
                holder.mTvLeaveStatus.setTextColor(activity.getResources().getColor(R.color.leave_text_status_pass));
                break;
            case "3":
                holder.mTvLeaveStatus.setText(R.string.leave_text_status_nopass);
                holder.mTvLeaveStatus.setTextColor(activity.getResources().getColor(R.color.leave_text_status_nopass));
                break;
            case "4":
                holder.mTvLeaveStatus.setText(R.string.leave_text_status_gone);
                holder.mTvLeaveStatus.setTextColor(activity.getResources().getColor(R.color.leave_text_status_gone));
                break;
        }
        holder.mTvLeaveTitle.setText((leave.getChildname() + "" + leave.getTypename() + ""));
        // applytime is scaled by 1000 from seconds to milliseconds before formatting, so "86400"
        // becomes 86400000 ms; only the date part is shown.
        holder.mTvLeaveTime.setText(DateUtils.formatMillis(Long.valueOf(leave.getApplytime())*1000,"yyyy-MM-dd"));

        // A new listener is set on every bind, so a recycled row opens the leave it currently
        // shows, captured through the final parameter.
        holder.mRlLeaveItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 2 identifies this launch when the detail screen returns its result
                // to the activity.
                activity.startActivityForResult(new Intent(activity, LeaveDetialActivity.class).putExtra("", leave.getId()), 2);
            }
        });

    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_leave_type)
        TextView mTvLeaveType;
        @BindView(R.id.tv_leave_title)
        TextView mTvLeaveTitle;
        @BindView(R.id.tv_leave_time)
        TextView mTvLeaveTime;
        @BindView(R.id.tv_leave_status)
        TextView mTvLeaveStatus;
        @BindView(R.id.rl_leave_item)
        RelativeLayout mRlLeaveItem;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
