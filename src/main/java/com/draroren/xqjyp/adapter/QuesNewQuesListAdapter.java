/*
 * Shows parents' questions in a RecyclerView, one row per QuesNewQuesEntity with avatar, title,
 * optional content, name and date. onCreateViewHolder inflates one layout for every row, and the
 * holder's ButterKnife.bind fills its fields. onBindViewHolder then writes each entity's data into
 * them. A null list gives no rows.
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
import com.draroren.xqjyp.entity.QuesNewQuesListBean;
import com.draroren.app.util.AppUtil;
import com.draroren.xqjyp.widget.CircleImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 用户提问列表适配器类
 */

public class QuesNewQuesListAdapter extends RecyclerView.Adapter<QuesNewQuesListAdapter.QuesNewQuesViewHolder> {

    private Context context;
    private List<QuesNewQuesListBean.QuesNewQuesEntity> entities;

    public QuesNewQuesListAdapter(Context context, List<QuesNewQuesListBean.QuesNewQuesEntity> entities) {
        this.context = context;
        this.entities = entities;
    }

    @Override
    public QuesNewQuesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context)
                .inflate(R.layout.ques_new_ques_list_rv_item, parent, false);

        return new QuesNewQuesViewHolder(view);

    }

    @Override
    public void onBindViewHolder(QuesNewQuesViewHolder holder, int position) {

        QuesNewQuesListBean.QuesNewQuesEntity entity = entities.get(position);

        // 设置提问者头像
        if (!TextUtils.isEmpty(entity.getParentsavatar())) {
            // The avatar path is appended to a fixed host string. When there is none, the pending
            // request is cancelled and the default avatar is set, so a recycled row never shows
            // another parent's picture.
            Picasso.with(context)
                    .load("http://server.example" + entity.getParentsavatar())
                    .into(holder.mCivParentsAvatar);
        } else {
            Picasso.with(context).cancelRequest(holder.mCivParentsAvatar);
            holder.mCivParentsAvatar.setImageResource(R.drawable.default_avatar);
        }
        // 设置问题标题
        holder.mTvQuesTitle.setText(entity.getTitle());
        // 设置问题内容
        if (TextUtils.isEmpty(entity.getContent())) {
            // Empty content hides the view entirely. The else branch must set VISIBLE again,
            // because a recycled holder may still be GONE from an earlier row.
            holder.mTvQuesContent.setVisibility(View.GONE);
        } else {
            holder.mTvQuesContent.setVisibility(View.VISIBLE);
            holder.mTvQuesContent.setText(entity.getContent());
        }
        // 设置提问者名称
        holder.mTvParentsName.setText(entity.getParentsname());
        // 格式化并设置提问日期
        holder.mTvQuesDate.setText(AppUtil.formatDate(entity.getDate()));

    }

    @Override
    public int getItemCount() {
        return entities == null ? 0 : entities.size();
    }

    /**
     * A static nested class, so a holder keeps no hidden reference to the adapter. Its fields are
     * package-private so the binding class can assign them.
     */
    public static class QuesNewQuesViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_ques_title)
        TextView mTvQuesTitle;
        @BindView(R.id.tv_ques_content)
        TextView mTvQuesContent;
        @BindView(R.id.civ_parents_avatar)
        CircleImageView mCivParentsAvatar;
        @BindView(R.id.tv_parents_name)
        TextView mTvParentsName;
        @BindView(R.id.tv_ques_date)
        TextView mTvQuesDate;

        public QuesNewQuesViewHolder(View itemView) {
            super(itemView);
            // Binds before any use, since onBindViewHolder reads the fields directly.
            ButterKnife.bind(this, itemView);
        }

    }

}
