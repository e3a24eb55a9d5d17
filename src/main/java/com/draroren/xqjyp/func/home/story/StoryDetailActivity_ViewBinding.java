/*
 * Connects StoryDetailActivity's annotated fields and click method to the inflated layout, and can
 * undo that. The constructor looks up each required view by id, failing if it is missing or of the
 * wrong type, and stores it in the activity's fields. Both header buttons are routed to
 * onViewClicked. unbind nulls those fields, removes the listeners, and may be called only once.
 */
package com.draroren.xqjyp.func.home.story;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.widget.PlayerUnableSeekBar;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

public class StoryDetailActivity_ViewBinding implements Unbinder {
	private StoryDetailActivity target;

	/**
	 * Kept so unbind can remove the click listeners it set.
	 */
	private View backView;
	private View rightView;

	public StoryDetailActivity_ViewBinding(final StoryDetailActivity target, View source) {
		this.target = target;

		View view;
		view = Utils.findRequiredView(source, R.id.tv_back, "field 'mTvBack' and method 'onViewClicked'");
		target.mTvBack = Utils.castView(view, R.id.tv_back, "field 'mTvBack'", TextView.class);
		backView = view;
		// ButterKnife's debouncing listener drops rapid repeat clicks, so a double tap does not
		// start two activities.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onViewClicked(v);
			}
		});
		view = Utils.findRequiredView(source, R.id.tv_right, "field 'mTvRight' and method 'onViewClicked'");
		target.mTvRight = Utils.castView(view, R.id.tv_right, "field 'mTvRight'", TextView.class);
		rightView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onViewClicked(v);
			}
		});
		target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
		target.mTvStoryTitle = Utils.findRequiredViewAsType(source, R.id.tv_story_title, "field 'mTvStoryTitle'", TextView.class);
		target.mTvStoryContent = Utils.findRequiredViewAsType(source, R.id.tv_story_content, "field 'mTvStoryContent'", TextView.class);
		target.mSkbProgress = Utils.findRequiredViewAsType(source, R.id.skbProgress, "field 'mSkbProgress'", PlayerUnableSeekBar.class);
		target.mRvParentStoryList = Utils.findRequiredViewAsType(source, R.id.rv_parent_story_list, "field 'mRvParentStoryList'", SuperRecyclerView.class);
	}

	@Override
	public void unbind() {
		StoryDetailActivity target = this.target;
		// A second unbind call throws, because target was nulled by the first.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mTvBack = null;
		target.mTvRight = null;
		target.mTvTitle = null;
		target.mTvStoryTitle = null;
		target.mTvStoryContent = null;
		target.mSkbProgress = null;
		target.mRvParentStoryList = null;

		// Removing the listeners drops their references to the activity.
		backView.setOnClickListener(null);
		backView = null;
		rightView.setOnClickListener(null);
		rightView = null;
	}
}
