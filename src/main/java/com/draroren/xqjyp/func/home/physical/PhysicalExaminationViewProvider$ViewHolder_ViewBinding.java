/*
 * Looks up the name, time and check-control views of one list row by id and stores them in
 * PhysicalExaminationViewProvider.ViewHolder. unbind clears the target first and then the fields,
 * so a second unbind throws.
 */
package com.draroren.xqjyp.func.home.physical;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draroren.xqjyp.R;

/**
 * @desc 体检报告
 */
public class PhysicalExaminationViewProvider$ViewHolder_ViewBinding implements Unbinder {
	private PhysicalExaminationViewProvider.ViewHolder target;

	public PhysicalExaminationViewProvider$ViewHolder_ViewBinding(PhysicalExaminationViewProvider.ViewHolder target, View source) {
		this.target = target;

		target.mTvHealthName = Utils.findRequiredViewAsType(source, R.id.tv_health_name, "field 'mTvHealthName'", TextView.class);
		target.mTvHealthTime = Utils.findRequiredViewAsType(source, R.id.tv_health_time, "field 'mTvHealthTime'", TextView.class);
		// The check control is a LinearLayout, not a Button; its click handler is set in the
		// provider's bindItem.
		target.mBtnCheck = Utils.findRequiredViewAsType(source, R.id.ll_btn_check, "field 'mBtnCheck'", LinearLayout.class);
	}

	@Override
	public void unbind() {
		PhysicalExaminationViewProvider.ViewHolder target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mTvHealthName = null;
		target.mTvHealthTime = null;
		target.mBtnCheck = null;
	}
}
