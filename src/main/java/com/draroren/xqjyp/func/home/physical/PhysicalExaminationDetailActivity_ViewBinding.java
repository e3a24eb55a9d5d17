/*
 * Binds the three text views and the attachment button of PhysicalExaminationDetailActivity by id,
 * and routes button clicks to its onViewClicked. unbind reverses both, leaving the fields null and
 * the button without a listener.
 */
package com.draroren.xqjyp.func.home.physical;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draroren.xqjyp.R;

/**
 * 体检详情
 */
public class PhysicalExaminationDetailActivity_ViewBinding implements Unbinder {
	private PhysicalExaminationDetailActivity target;

	/**
	 * Kept so unbind can remove the click listener from the same view after the activity's button
	 * field has been cleared.
	 */
	private View checkAttachView;

	public PhysicalExaminationDetailActivity_ViewBinding(final PhysicalExaminationDetailActivity target, View source) {
		this.target = target;

		target.mTvHealthHeight = Utils.findRequiredViewAsType(source, R.id.tv_health_height, "field 'mTvHealthHeight'", TextView.class);
		target.mTvHealthWeight = Utils.findRequiredViewAsType(source, R.id.tv_health_weight, "field 'mTvHealthWeight'", TextView.class);
		target.mTvHealthContent = Utils.findRequiredViewAsType(source, R.id.tv_health_content, "field 'mTvHealthContent'", TextView.class);
		View view = Utils.findRequiredView(source, R.id.btn_check_attach, "field 'mBtnCheckAttach' and method 'onViewClicked'");
		target.mBtnCheckAttach = Utils.castView(view, R.id.btn_check_attach, "field 'mBtnCheckAttach'", Button.class);
		checkAttachView = view;
		// The debouncing listener ignores rapid repeated taps, so a quick double tap does not call
		// onViewClicked twice.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clickedView) {
				target.onViewClicked(clickedView);
			}
		});
	}

	@Override
	public void unbind() {
		PhysicalExaminationDetailActivity target = this.target;
		// Calling unbind twice throws, because target is cleared on the first call.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mTvHealthHeight = null;
		target.mTvHealthWeight = null;
		target.mTvHealthContent = null;
		target.mBtnCheckAttach = null;

		// Removing the listener drops its reference to the activity, which it holds through
		// target.
		checkAttachView.setOnClickListener(null);
		checkAttachView = null;
	}
}
