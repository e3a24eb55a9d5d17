/*
 * Binds the website list view to the fragment's field and clears it on unbind, which the fragment
 * calls when its view is destroyed. A second unbind throws.
 */
package com.draroren.xqjyp.func.home.website;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draroren.xqjyp.R;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

/**
 * butterknife绑定
 */
public class WebsiteFragment_ViewBinding implements Unbinder {
  private WebsiteFragment target;

  public WebsiteFragment_ViewBinding(WebsiteFragment target, View source) {
    this.target = target;

    target.mRvWebsite = Utils.findRequiredViewAsType(source, R.id.rv_website, "field 'mRvWebsite'", SuperRecyclerView.class);
  }

  @Override
  public void unbind() {
    WebsiteFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRvWebsite = null;
  }
}
