/*
 * Draws each ZxCourseBean.Course in the course list as a row. onCreateViewHolder inflates
 * item_zx_course, and the ViewHolder binds its views. onBindViewHolder casts the item and fills in
 * the title, time range, size limit and status marker. It also makes a tap on the row open
 * ZxCourseDetailActivity with the course as the "course" extra.
 */
package com.draroren.xqjyp.func.home.zxchoosecourse;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.entity.ZxCourseBean;

import me.drakeet.multitype.ItemViewBinder;

/**
 * The item type is Object, so onBindViewHolder casts it. ZxChooseCourseActivity registers this
 * binder only for Course, so only Course items arrive here.
 */
public class ZxCourseViewProvider extends ItemViewBinder<Object, ZxCourseViewProvider.ViewHolder> {

    @Override
    protected void onBindViewHolder(ViewHolder holder, Object object) {
        ZxCourseBean.Course course = (ZxCourseBean.Course) object;
        bindCourse(holder, course);
    }

    @Override
    protected ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return createViewHolder(inflater, parent);
    }

    protected ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_zx_course, parent, false);
        return new ViewHolder(view);
    }

    protected void bindCourse(ViewHolder holder, final ZxCourseBean.Course course) {
        // The Context is taken from the row view because the binder holds none of its own. This
        // Context starts the detail activity.
        final Context context = holder.mRlCourseItem.getContext();
        // A new listener replaces the old one on every bind, so a recycled row opens the course it
        // now shows.
        holder.mRlCourseItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ZxCourseDetailActivity.class);
                intent.putExtra("course", course);
                context.startActivity(intent);
            }
        });

        // The marker shows only for status "0", the same value the detail screen treats as full.
        // INVISIBLE keeps the marker's space in the layout.
        if (course.getStatus().equals("0")) {
            holder.mTvCourseStatus.setVisibility(View.VISIBLE);
        } else {
            holder.mTvCourseStatus.setVisibility(View.INVISIBLE);
        }

        holder.mTvCourseTitle.setText(course.getClassName());
        // Example: with start A and end B, the text is the label followed by "A - B".
        holder.mTvCourseTimeRange.setText("选课时间：" + course.getStarttime() + " - " + course.getEndtime());
        holder.mTvCourseMaxLimit.setText("限制人数：" + course.getMaxLimit() + "人");
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_course_title)
        TextView mTvCourseTitle;
        @BindView(R.id.tv_course_time_range)
        TextView mTvCourseTimeRange;
        @BindView(R.id.tv_course_max_limit)
        TextView mTvCourseMaxLimit;
        @BindView(R.id.tv_course_status)
        TextView mTvCourseStatus;
        @BindView(R.id.rl_course_item)
        RelativeLayout mRlCourseItem;

        ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
