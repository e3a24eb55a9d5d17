/*
 * Renders each HealthBean.Health entry of the list as a row. onCreateViewHolder inflates the row
 * layout, and onBindViewHolder casts the holder and item before bindItem fills the name and date
 * and sets the click handler. A click opens the detail screen with the record's id only when the
 * record has content; otherwise it shows a toast. The activity passed to the constructor is used
 * both to start that screen and as the toast context.
 */
package com.draroren.xqjyp.func.home.physical;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.entity.HealthBean;
import com.draroren.app.util.DateUtils;

import me.drakeet.multitype.ItemViewBinder;

/**
 * 体检报告
 */

public class PhysicalExaminationViewProvider extends ItemViewBinder {

    private Activity activity;

    @Override
    protected void onBindViewHolder(RecyclerView.ViewHolder holder, Object item) {
        // The casts hold because the adapter registers this binder only for HealthBean.Health.
        bindItem(((ViewHolder) holder), ((HealthBean.Health) item));
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return createViewHolder(inflater, parent);
    }

    public PhysicalExaminationViewProvider(Activity activity) {
        this.activity = activity;
    }

    protected ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_health_bean, parent, false);
        return new ViewHolder(view);
    }


    protected void bindItem(final ViewHolder holder, final HealthBean.Health health) {
        holder.mTvHealthName.setText(health.getHealth_name());
        // addtime is in seconds, so it is scaled to milliseconds; for example, 1500000000 becomes
        // 1500000000000. Text that is not a number throws NumberFormatException here.
        holder.mTvHealthTime.setText(DateUtils.formatMillis(Long.valueOf(health.getAddtime()) * 1000, "yyyy-MM-dd"));
        // A new listener is set on every bind, so a recycled row opens the record it currently
        // shows.
        holder.mBtnCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(health.getContent())) {
                    // health_id is the key PhysicalExaminationDetailActivity reads; that screen
                    // closes itself if the id is empty.
                    activity.startActivity(new Intent(activity, PhysicalExaminationDetailActivity.class).putExtra("health_id", health.getId()));
                } else {
                    Toast.makeText(activity, "尚未录入数据!", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_health_name)
        TextView mTvHealthName;
        @BindView(R.id.tv_health_time)
        TextView mTvHealthTime;
        @BindView(R.id.ll_btn_check)
        LinearLayout mBtnCheck;

        ViewHolder(View itemView) {
            super(itemView);
            // Binding here fills the three fields before the holder is returned to
            // onCreateViewHolder.
            ButterKnife.bind(this, itemView);
        }
    }
}
