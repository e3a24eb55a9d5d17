/*
 * Fills the five view fields of a ZxCourseViewProvider.ViewHolder from its row view, matching each
 * field by id and checking the type. ButterKnife.bind in the ViewHolder constructor runs this when
 * a row is created. unbind sets all five fields back to null.
 */
package com.draroren.xqjyp.func.home.zxchoosecourse;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draroren.xqjyp.R;

public class ZxCourseViewProvider$ViewHolder_ViewBinding implements Unbinder {
    private ZxCourseViewProvider.ViewHolder target;

    public ZxCourseViewProvider$ViewHolder_ViewBinding(ZxCourseViewProvider.ViewHolder target, View source) {
        this.target = target;

        // The source is the row view inflated from item_zx_course, so each id looked up here must
        // exist in that layout or the lookup fails.
        target.mTvCourseTitle = Utils.findRequiredViewAsType(source, R.id.tv_course_title, "field 'mTvCourseTitle'", TextView.class);
        target.mTvCourseTimeRange = Utils.findRequiredViewAsType(source, R.id.tv_course_time_range, "field 'mTvCourseTimeRange'", TextView.class);
        target.mTvCourseMaxLimit = Utils.findRequiredViewAsType(source, R.id.tv_course_max_limit, "field 'mTvCourseMaxLimit'", TextView.class);
        target.mTvCourseStatus = Utils.findRequiredViewAsType(source, R.id.tv_course_status, "field 'mTvCourseStatus'", TextView.class);
        target.mRlCourseItem = Utils.findRequiredViewAsType(source, R.id.rl_course_item, "field 'mRlCourseItem'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        ZxCourseViewProvider.ViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // target is cleared before the fields are, so any later unbind on this object throws
        // instead of touching a released holder.
        this.target = null;

        target.mTvCourseTitle = null;
        target.mTvCourseTimeRange = null;
        target.mTvCourseMaxLimit = null;
        target.mTvCourseStatus = null;
        target.mRlCourseItem = null;
    }
}
