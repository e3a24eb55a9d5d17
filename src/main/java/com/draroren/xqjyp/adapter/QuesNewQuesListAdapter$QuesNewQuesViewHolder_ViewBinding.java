/*
 * Fills the five annotated views of a QuesNewQuesViewHolder from its item view by id, and clears
 * them again on unbind.
 */
package com.draroren.xqjyp.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.widget.CircleImageView;

public class QuesNewQuesListAdapter$QuesNewQuesViewHolder_ViewBinding implements Unbinder {
  private QuesNewQuesListAdapter.QuesNewQuesViewHolder target;

  public QuesNewQuesListAdapter$QuesNewQuesViewHolder_ViewBinding(QuesNewQuesListAdapter.QuesNewQuesViewHolder target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view has the wrong type. The quoted field name
    // goes into that message.
    target.mTvQuesTitle = Utils.findRequiredViewAsType(source, R.id.tv_ques_title, "field 'mTvQuesTitle'", TextView.class);
    target.mTvQuesContent = Utils.findRequiredViewAsType(source, R.id.tv_ques_content, "field 'mTvQuesContent'", TextView.class);
    target.mCivParentsAvatar = Utils.findRequiredViewAsType(source, R.id.civ_parents_avatar, "field 'mCivParentsAvatar'", CircleImageView.class);
    target.mTvParentsName = Utils.findRequiredViewAsType(source, R.id.tv_parents_name, "field 'mTvParentsName'", TextView.class);
    target.mTvQuesDate = Utils.findRequiredViewAsType(source, R.id.tv_ques_date, "field 'mTvQuesDate'", TextView.class);
  }

  @Override
  public void unbind() {
    QuesNewQuesListAdapter.QuesNewQuesViewHolder target = this.target;
    // target is nulled before the fields are cleared, so a repeated unbind fails at once with
    // IllegalStateException instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvQuesTitle = null;
    target.mTvQuesContent = null;
    target.mCivParentsAvatar = null;
    target.mTvParentsName = null;
    target.mTvQuesDate = null;
  }
}
