/*
 * Wires EditCardInfoActivity's list and empty-state image: the constructor looks both up in the
 * given root view by id and assigns them to the activity's fields. unbind later sets those fields
 * to null.
 */
package com.draroren.xqjyp.func.mine;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.draroren.xqjyp.R;

public class EditCardInfoActivity_ViewBinding implements Unbinder {
  private EditCardInfoActivity target;

  public EditCardInfoActivity_ViewBinding(EditCardInfoActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails with the quoted field name if the id is absent or the view has
    // a different type.
    target.mListView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'mListView'", SwipeMenuListView.class);
    target.mIvEmpty = Utils.findRequiredViewAsType(source, R.id.iv_empty, "field 'mIvEmpty'", ImageView.class);
  }

  @Override
  public void unbind() {
    EditCardInfoActivity target = this.target;
    // A second unbind throws because target was set to null by the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
    target.mIvEmpty = null;
  }
}
