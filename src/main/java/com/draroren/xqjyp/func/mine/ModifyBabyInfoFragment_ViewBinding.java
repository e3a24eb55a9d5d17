/*
 * Connects the card-manage row to ModifyBabyInfoFragment: the constructor finds the row, stores it
 * in mTrCardManage and routes its clicks to onViewClicked, and unbind clears both.
 */
package com.draroren.xqjyp.func.mine;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draroren.xqjyp.R;

public class ModifyBabyInfoFragment_ViewBinding implements Unbinder {
  private ModifyBabyInfoFragment target;

  private View cardManageView;

  public ModifyBabyInfoFragment_ViewBinding(final ModifyBabyInfoFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tr_card_manage, "field 'mTrCardManage' and method 'onViewClicked'");
    target.mTrCardManage = Utils.castView(view, R.id.tr_card_manage, "field 'mTrCardManage'", RelativeLayout.class);
    cardManageView = view;
    // Debounced, so a quick second tap does not run onViewClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    ModifyBabyInfoFragment target = this.target;
    // A second unbind throws, because the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTrCardManage = null;

    cardManageView.setOnClickListener(null);
    cardManageView = null;
  }
}
