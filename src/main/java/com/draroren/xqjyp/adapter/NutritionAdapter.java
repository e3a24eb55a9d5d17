/*
 * Shows a list of articles, each with a title, an optional picture and a date, and opens the
 * tapped article's url and title in BaseH5WebActivity. onCreateViewHolder inflates one row layout
 * whose views are bound by ButterKnife. bindItem fills that row from the entity at its position
 * and attaches the click handler.
 */
package com.draroren.xqjyp.adapter;

import com.orhanobut.logger.Logger;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.activity.BaseH5WebActivity;
import com.draroren.xqjyp.entity.NutritionListBean;
import com.draroren.app.util.AppUtil;
import com.draroren.app.util.ViewUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * The context serves for inflating, image loading and starting activities; the list is kept by
 * reference, not copied.
 */
public class NutritionAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<NutritionListBean.NutritionEntity> entities;

    public NutritionAdapter(Context context, List<NutritionListBean.NutritionEntity> entities) {
        super();
        this.context = context;
        this.entities = entities;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((NutritionViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter gives zero rows instead of failing.
        return entities == null ? 0 : entities.size();
    }

    public NutritionViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.theme_story_rv_item, parent, false);
        NutritionViewHolder holder = new NutritionViewHolder(view);
        return holder;
    }

    public void bindItem(NutritionViewHolder holder, final int position) {
        final NutritionListBean.NutritionEntity entity = entities.get(position);
        // The time block and the delete button are hidden on every bind; the date goes into
        // mTvTime instead.
        holder.mLlTime.setVisibility(View.GONE);
        holder.mImgDelete.setVisibility(View.GONE);
        holder.mTvNutritionTitle.setText(entity.getTitle());
        // The picture path is trimmed before the check, so a blank path skips both the image load
        // and the resize, and clears the picture.
        if (!TextUtils.isEmpty(entity.getPic_path().trim())) {
            // The server path is appended to a fixed host prefix without trimming; only the
            // emptiness check uses the trimmed form.
            Picasso.with(context)
                    .load("http://app.example" + entity.getPic_path())
                    .into(holder.mIvNutritionPic);
            ViewUtils.setViewSize(context, holder.mIvNutritionPic, 1, 0.5f);
        } else {
            // Cancelling first keeps a load started for an earlier item bound to this recycled
            // view from filling it after the image is cleared.
            Picasso.with(context).cancelRequest(holder.mIvNutritionPic);
            holder.mIvNutritionPic.setImageDrawable(null);
        }
        // It is made visible on every bind, so recycled rows always show the date.
        holder.mTvTime.setVisibility(View.VISIBLE);
        holder.mTvTime.setText(AppUtil.formatDate(entity.getAddtime()));

        holder.mLlItemGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.i("item adapter 被点击了！！！！！！！！！！！！！！！！！！！！");
                // The list is read again at click time, using the position captured when the row
                // was bound.
                NutritionListBean.NutritionEntity entity = entities.get(position);
                Intent intent = new Intent(context, BaseH5WebActivity.class);
                intent.putExtra("url", entity.getUrl());
                intent.putExtra("title", entity.getTitle());
                context.startActivity(intent);
            }
        });
    }


    public static class NutritionViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.ll_theme_story_time)
        LinearLayout mLlTime;
        @BindView(R.id.tv_theme_story_theme)
        TextView mTvNutritionTitle;
        @BindView(R.id.img_theme_story_delete)
        Button mImgDelete;
        @BindView(R.id.iv_theme_story_pic)
        ImageView mIvNutritionPic;
        @BindView(R.id.tv_theme_story_time_2)
        TextView mTvTime;
        @BindView(R.id.ll_item_group)
        LinearLayout mLlItemGroup;

        NutritionViewHolder(View convertView) {
            super(convertView);
            ButterKnife.bind(this, convertView);
        }

    }
}
