/*
 * Wires the avatar and name views of a story-user row into the holder's fields when the holder is
 * created, and clears them again on unbind. Each lookup fails with an exception that names the
 * field if the layout lacks the id or the view has another type.
 */
package com.draroren.xqjyp.func.home.story;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.widget.CircleImageView;

/**
 * holder绑定和解绑定
 */
public class StoryUserViewProvider$ViewHolder_ViewBinding implements Unbinder {
  private StoryUserViewProvider.ViewHolder target;

  public StoryUserViewProvider$ViewHolder_ViewBinding(StoryUserViewProvider.ViewHolder target, View source) {
    this.target = target;

    target.mCivParent = Utils.findRequiredViewAsType(source, R.id.civ_parent, "field 'mCivParent'", CircleImageView.class);
    target.mTvParentName = Utils.findRequiredViewAsType(source, R.id.tv_parent_name, "field 'mTvParentName'", TextView.class);
  }

  @Override
  public void unbind() {
    StoryUserViewProvider.ViewHolder target = this.target;
    // Unbind may run only once, because the target is cleared before the fields are.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCivParent = null;
    target.mTvParentName = null;
  }
}
