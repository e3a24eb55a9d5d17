/*
 * Wires PhysicalExaminationActivity's title and list fields to their views by id in the
 * constructor and clears them in unbind. The activity's fields are therefore set only between
 * these two calls.
 */
package com.draroren.xqjyp.func.home.physical;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draroren.xqjyp.R;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

/**
 * @desc 体检报告
 */
public class PhysicalExaminationActivity_ViewBinding implements Unbinder {
	private PhysicalExaminationActivity target;

	public PhysicalExaminationActivity_ViewBinding(PhysicalExaminationActivity target, View source) {
		this.target = target;

		target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
		target.mRvHealthList = Utils.findRequiredViewAsType(source, R.id.rv_health_list, "field 'mRvHealthList'", SuperRecyclerView.class);
	}

	@Override
	public void unbind() {
		PhysicalExaminationActivity target = this.target;
		// A second unbind throws, since target is cleared on the first.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mTvTitle = null;
		target.mRvHealthList = null;
	}
}
