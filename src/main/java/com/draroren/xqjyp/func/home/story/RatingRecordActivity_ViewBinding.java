/*
 * Binds RatingRecordActivity's recycler view field from the inflated view and clears it again on
 * unbind. The constructor looks up the view by id and fails if it is missing or of another type.
 * unbind nulls the field and throws if it is called a second time.
 */
package com.draroren.xqjyp.func.home.story;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draroren.xqjyp.R;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

public class RatingRecordActivity_ViewBinding implements Unbinder {
  private RatingRecordActivity target;

  public RatingRecordActivity_ViewBinding(RatingRecordActivity target, View source) {
    this.target = target;

    target.mRvRatingDetail = Utils.findRequiredViewAsType(source, R.id.rv_rating_detail, "field 'mRvRatingDetail'", SuperRecyclerView.class);
  }

  @Override
  public void unbind() {
    RatingRecordActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRvRatingDetail = null;
  }
}
