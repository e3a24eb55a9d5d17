/*
 * Fills the four view fields of a website row holder by id when the holder is built: time, title,
 * image and the clickable row container. Unbind nulls them again. A missing id, or a view of the
 * wrong type, makes construction fail with an error that names the field.
 */
package com.draroren.xqjyp.func.home.website;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draroren.xqjyp.R;

/**
 * 子系统列表每项的ViewHolder，布局对应内容的一些绑定解绑定
 */
public class WebsiteViewProvider$ViewHolder_ViewBinding implements Unbinder {
  private WebsiteViewProvider.ViewHolder target;

  public WebsiteViewProvider$ViewHolder_ViewBinding(WebsiteViewProvider.ViewHolder target, View source) {
    this.target = target;

    target.mTvWebnewsTime = Utils.findRequiredViewAsType(source, R.id.tv_webnews_time, "field 'mTvWebnewsTime'", TextView.class);
    target.mTvWebnewsTitle = Utils.findRequiredViewAsType(source, R.id.tv_webnews_title, "field 'mTvWebnewsTitle'", TextView.class);
    target.mIvWebnewsImage = Utils.findRequiredViewAsType(source, R.id.iv_webnews_image, "field 'mIvWebnewsImage'", ImageView.class);
    target.mRlWebnewsItem = Utils.findRequiredViewAsType(source, R.id.rl_webnews_item, "field 'mRlWebnewsItem'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    WebsiteViewProvider.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Unbind may run only once; because the target is cleared, a repeat call throws.
    this.target = null;

    target.mTvWebnewsTime = null;
    target.mTvWebnewsTitle = null;
    target.mIvWebnewsImage = null;
    target.mRlWebnewsItem = null;
  }
}
