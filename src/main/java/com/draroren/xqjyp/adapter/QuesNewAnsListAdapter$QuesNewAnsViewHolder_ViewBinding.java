/*
 * Binds the four views of a QuesNewAnsViewHolder by id when the holder calls ButterKnife.bind, and
 * clears them again on unbind.
 */
package com.draroren.xqjyp.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.widget.CircleImageView;

public class QuesNewAnsListAdapter$QuesNewAnsViewHolder_ViewBinding implements Unbinder {
  private QuesNewAnsListAdapter.QuesNewAnsViewHolder target;

  public QuesNewAnsListAdapter$QuesNewAnsViewHolder_ViewBinding(QuesNewAnsListAdapter.QuesNewAnsViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has a different type, and
    // names the field in the message.
    target.mTvAnsContent = Utils.findRequiredViewAsType(source, R.id.tv_ans_content, "field 'mTvAnsContent'", TextView.class);
    target.mCivAnsAvatar = Utils.findRequiredViewAsType(source, R.id.civ_ans_avatar, "field 'mCivAnsAvatar'", CircleImageView.class);
    target.mTvParentsName = Utils.findRequiredViewAsType(source, R.id.tv_parents_name, "field 'mTvParentsName'", TextView.class);
    target.mTvAnsDate = Utils.findRequiredViewAsType(source, R.id.tv_ans_date, "field 'mTvAnsDate'", TextView.class);
  }

  @Override
  public void unbind() {
    QuesNewAnsListAdapter.QuesNewAnsViewHolder target = this.target;
    // unbind works only once: target is nulled here, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvAnsContent = null;
    target.mCivAnsAvatar = null;
    target.mTvParentsName = null;
    target.mTvAnsDate = null;
  }
}
