/*
 * Connects ZxChooseCourseActivity's mRvList field to the rv_list view found in the source view,
 * and sets it back to null on unbind.
 */
package com.draroren.xqjyp.func.home.zxchoosecourse;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draroren.xqjyp.R;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

public class ZxChooseCourseActivity_ViewBinding implements Unbinder {
    private ZxChooseCourseActivity target;

    public ZxChooseCourseActivity_ViewBinding(ZxChooseCourseActivity target, View source) {
        this.target = target;

        target.mRvList = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'mRvList'", SuperRecyclerView.class);
    }

    @Override
    public void unbind() {
        ZxChooseCourseActivity target = this.target;
        // target is set to null by the first unbind, so a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRvList = null;
    }
}
