/*
 * Connects ThemeStoryActivity's annotated fields to the four views found in the given root view,
 * and routes taps on the right header button to the activity's onClick through a debouncing
 * listener. unbind reverses this and can run only once.
 */
package com.draroren.xqjyp.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draroren.xqjyp.R;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

public class ThemeStoryActivity_ViewBinding implements Unbinder {
  private ThemeStoryActivity target;

  /**
   * Kept so that unbind can remove the click listener it set.
   */
  private View viewTvRight;

  public ThemeStoryActivity_ViewBinding(final ThemeStoryActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup fails with the quoted field name when the layout lacks the view or it has
    // another type.
    target.mRvThemeStory = Utils.findRequiredViewAsType(source, R.id.rv_theme_story, "field 'mRvThemeStory'", SuperRecyclerView.class);
    target.mTvBack = Utils.findRequiredViewAsType(source, R.id.tv_back, "field 'mTvBack'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_right, "field 'mTvRight' and method 'onClick'");
    target.mTvRight = Utils.castView(view, R.id.tv_right, "field 'mTvRight'", TextView.class);
    viewTvRight = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    ThemeStoryActivity target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRvThemeStory = null;
    target.mTvBack = null;
    target.mTvRight = null;
    target.mTvTitle = null;

    viewTvRight.setOnClickListener(null);
    viewTvRight = null;
  }
}
