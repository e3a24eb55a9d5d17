/*
 * Looks up the six views of QuestionNewActivity by id in a root view and assigns them to the
 * activity's fields; unbind clears them again. Each lookup goes through
 * Utils.findRequiredViewAsType, which throws when a view is missing or has the wrong type, and the
 * quoted field name appears in that error message.
 */
package com.draroren.xqjyp.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.widget.HorizontalScrollTabView;

public class QuestionNewActivity_ViewBinding implements Unbinder {
  private QuestionNewActivity target;

  /**
   * All lookups run in the constructor, so every field is set before the activity uses any view.
   */
  public QuestionNewActivity_ViewBinding(QuestionNewActivity target, View source) {
    this.target = target;

    target.mTvRight = Utils.findRequiredViewAsType(source, R.id.tv_right, "field 'mTvRight'", TextView.class);
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    target.mHeaderContentTab = Utils.findRequiredViewAsType(source, R.id.header_content_tab, "field 'mHeaderContentTab'", LinearLayout.class);
    target.mScrollTabView = Utils.findRequiredViewAsType(source, R.id.scroll_tab_view, "field 'mScrollTabView'", HorizontalScrollTabView.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mViewPager'", ViewPager.class);
    target.mLayoutContainor = Utils.findRequiredViewAsType(source, R.id.layout_containor, "field 'mLayoutContainor'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    QuestionNewActivity target = this.target;
    // A second unbind throws, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so unbind can only succeed once.
    this.target = null;

    target.mTvRight = null;
    target.mTvTitle = null;
    target.mHeaderContentTab = null;
    target.mScrollTabView = null;
    target.mViewPager = null;
    target.mLayoutContainor = null;
  }
}
