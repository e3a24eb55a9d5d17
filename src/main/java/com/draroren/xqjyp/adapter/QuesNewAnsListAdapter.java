/*
 * Shows the replies to a question in a RecyclerView, one row per QuesNewAnsEntity with content,
 * avatar, user name and date. Each holder gets its views through ButterKnife.bind, which fills the
 * annotated fields through the matching ViewBinding class. onBindViewHolder then writes one entity
 * into them, and a null list gives no rows.
 */
package com.draroren.xqjyp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.entity.QuesNewAnsListBean;
import com.draroren.app.util.AppUtil;
import com.draroren.xqjyp.widget.CircleImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 回复列表适配器类
 */

public class QuesNewAnsListAdapter extends RecyclerView.Adapter<QuesNewAnsListAdapter.QuesNewAnsViewHolder> {

    private Context context;
    private List<QuesNewAnsListBean.QuesNewAnsEntity> entities;

    public QuesNewAnsListAdapter(Context context, List<QuesNewAnsListBean.QuesNewAnsEntity> entities) {
        this.context = context;
        this.entities = entities;
    }

    @Override
    public QuesNewAnsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context)
                .inflate(R.layout.ques_new_ans_list_rv_item, parent, false);

        return new QuesNewAnsViewHolder(view);

    }

    @Override
    public void onBindViewHolder(QuesNewAnsViewHolder holder, int position) {

        QuesNewAnsListBean.QuesNewAnsEntity entity = entities.get(position);

        // 设置回复内容
        holder.mTvAnsContent.setText(entity.getAnswer_content());
        // 设置回复者头像
        if (!TextUtils.isEmpty(entity.getAvatar())) {
            // The stored avatar is a path, appended to a fixed host string before Picasso loads
            // it.
            Picasso.with(context)
                    .load("http://server.example" + entity.getAvatar())
                    .into(holder.mCivAnsAvatar);
        } else {
            // Cancelling first stops an earlier request on this recycled view from landing after
            // the default avatar is set.
            Picasso.with(context).cancelRequest(holder.mCivAnsAvatar);
            holder.mCivAnsAvatar.setImageResource(R.drawable.default_avatar);
        }
        // 设置回复者名称
        holder.mTvParentsName.setText(entity.getUsername());
        // 格式化并设置回复日期
        holder.mTvAnsDate.setText(AppUtil.formatDate(entity.getAnswer_date()));

    }

    @Override
    public int getItemCount() {
        return entities == null ? 0 : entities.size();
    }

    public class QuesNewAnsViewHolder extends RecyclerView.ViewHolder {

        /**
         * The fields are package-private so the binding class in the same package can assign them.
         */
        @BindView(R.id.tv_ans_content)
        TextView mTvAnsContent;
        @BindView(R.id.civ_ans_avatar)
        CircleImageView mCivAnsAvatar;
        @BindView(R.id.tv_parents_name)
        TextView mTvParentsName;
        @BindView(R.id.tv_ans_date)
        TextView mTvAnsDate;

        public QuesNewAnsViewHolder(View itemView) {
            super(itemView);
            // Must run in the constructor so the fields are set before onBindViewHolder reads
            // them.
            ButterKnife.bind(this, itemView);
        }

    }

}
