/*
 * Connects BaseWebViewActivity's four view fields to a layout: the constructor finds each required
 * view by id in source with the expected type and assigns it to the target, and unbind nulls them.
 */
package com.draroren.xqjyp.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draroren.xqjyp.R;

public class BaseWebViewActivity_ViewBinding implements Unbinder {
  private BaseWebViewActivity target;

  public BaseWebViewActivity_ViewBinding(BaseWebViewActivity target, View source) {
    this.target = target;

    target.mWvHtmlDetail = Utils.findRequiredViewAsType(source, R.id.wv_html_detail, "field 'mWvHtmlDetail'", WebView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
    target.mLlWebview = Utils.findRequiredViewAsType(source, R.id.ll_webview, "field 'mLlWebview'", LinearLayout.class);
    target.mTvTip = Utils.findRequiredViewAsType(source, R.id.tv_tip, "field 'mTvTip'", TextView.class);
  }

  @Override
  public void unbind() {
    BaseWebViewActivity target = this.target;
    // A second unbind throws, since the target reference is cleared after the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWvHtmlDetail = null;
    target.mProgressBar = null;
    target.mLlWebview = null;
    target.mTvTip = null;
  }
}
