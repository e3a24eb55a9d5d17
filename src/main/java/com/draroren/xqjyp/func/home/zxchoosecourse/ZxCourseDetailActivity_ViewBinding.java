/*
 * Finds ZxCourseDetailActivity's WebView and Button by id in the source view and assigns them to
 * its fields. unbind sets both fields to null and clears target, so calling it again throws
 * IllegalStateException.
 */
package com.draroren.xqjyp.func.home.zxchoosecourse;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draroren.xqjyp.R;

public class ZxCourseDetailActivity_ViewBinding implements Unbinder {
    private ZxCourseDetailActivity target;

    public ZxCourseDetailActivity_ViewBinding(ZxCourseDetailActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType fails when no view has this id or the view found is not of the
        // requested type.
        target.mWvActionShare = Utils.findRequiredViewAsType(source, R.id.wv_action_share, "field 'mWvActionShare'", WebView.class);
        target.mBtnSubscribe = Utils.findRequiredViewAsType(source, R.id.btn_subscribe, "field 'mBtnSubscribe'", Button.class);
    }

    @Override
    public void unbind() {
        ZxCourseDetailActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mWvActionShare = null;
        target.mBtnSubscribe = null;
    }
}
