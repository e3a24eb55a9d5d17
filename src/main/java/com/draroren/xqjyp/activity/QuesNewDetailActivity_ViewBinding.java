/*
 * Looks up the activity's bound view fields in the inflated layout, wires the answer button to the
 * activity's onClick, and on unbind clears those fields and the listener.
 */
package com.draroren.xqjyp.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.widget.CircleImageView;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

public class QuesNewDetailActivity_ViewBinding implements Unbinder {
  private QuesNewDetailActivity target;

  private View btnAnswerQuesView;

  /**
   * Each lookup uses the source view; findRequiredView and its typed variant throw if the id is
   * absent or the view has a different type.
   */
  public QuesNewDetailActivity_ViewBinding(final QuesNewDetailActivity target, View source) {
    this.target = target;

    View view;
    target.mTvQuesTitle = Utils.findRequiredViewAsType(source, R.id.tv_ques_title, "field 'mTvQuesTitle'", TextView.class);
    target.mTvQuesContent = Utils.findRequiredViewAsType(source, R.id.tv_ques_content, "field 'mTvQuesContent'", TextView.class);
    target.mCivParentsAvatar = Utils.findRequiredViewAsType(source, R.id.civ_parents_avatar, "field 'mCivParentsAvatar'", CircleImageView.class);
    target.mTvParentsName = Utils.findRequiredViewAsType(source, R.id.tv_parents_name, "field 'mTvParentsName'", TextView.class);
    target.mTvQuesDate = Utils.findRequiredViewAsType(source, R.id.tv_ques_date, "field 'mTvQuesDate'", TextView.class);
    target.mRvQuesNewAnsList = Utils.findRequiredViewAsType(source, R.id.rv_ques_new_ans_list, "field 'mRvQuesNewAnsList'", SuperRecyclerView.class);
    view = Utils.findRequiredView(source, R.id.btn_answer_ques, "field 'mBtnAnswerQues' and method 'onClick'");
    target.mBtnAnswerQues = Utils.castView(view, R.id.btn_answer_ques, "field 'mBtnAnswerQues'", Button.class);
    // Kept so unbind can detach the click listener later.
    btnAnswerQuesView = view;
    // The debouncing listener ignores repeat clicks that come before the next frame, so a double
    // tap opens the answer screen once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    QuesNewDetailActivity target = this.target;
    // Unbind may run only once; a second call throws, because target is nulled below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvQuesTitle = null;
    target.mTvQuesContent = null;
    target.mCivParentsAvatar = null;
    target.mTvParentsName = null;
    target.mTvQuesDate = null;
    target.mRvQuesNewAnsList = null;
    target.mBtnAnswerQues = null;

    btnAnswerQuesView.setOnClickListener(null);
    btnAnswerQuesView = null;
  }
}
