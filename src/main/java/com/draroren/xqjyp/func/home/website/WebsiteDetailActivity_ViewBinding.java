/*
 * Binds the toolbar and progress views of the website detail screen and routes taps on the back
 * text to the activity's click method. The back view is kept so that unbind can remove its
 * listener. Unbind clears every field and may run only once.
 */
package com.draroren.xqjyp.func.home.website;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draroren.xqjyp.R;

/**
 * butterknife绑定
 */
public class WebsiteDetailActivity_ViewBinding implements Unbinder {
  private WebsiteDetailActivity target;

  private View backView;

  public WebsiteDetailActivity_ViewBinding(final WebsiteDetailActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tv_back, "field 'mTvBack' and method 'onClick'");
    target.mTvBack = Utils.castView(view, R.id.tv_back, "field 'mTvBack'", TextView.class);
    backView = view;
    // The debouncing listener ignores taps that follow too closely, so one burst of taps calls
    // finish only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    target.mTvRight = Utils.findRequiredViewAsType(source, R.id.tv_right, "field 'mTvRight'", TextView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    WebsiteDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvBack = null;
    target.mTvTitle = null;
    target.mTvRight = null;
    target.mProgressBar = null;

    // Removing the listener ensures the view no longer references the anonymous listener, which
    // holds the activity.
    backView.setOnClickListener(null);
    backView = null;
  }
}
