/*
 * Supplies the list row for a website entry. Each new row view gets a holder whose views are bound
 * by id. Binding fills the image, date and title from the entry and sets a tap handler. Tapping a
 * row starts the detail screen with the entry's url and title, using the context given to the
 * constructor.
 */
package com.draroren.xqjyp.func.home.website;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.entity.Website;
import com.squareup.picasso.Picasso;

import me.drakeet.multitype.ItemViewBinder;

/**
 * 子系统列表中每项的适配器
 * 子系统列表中具体项中点击事件的处理，并跳转到webview
 */
public class WebsiteViewProvider extends ItemViewBinder {

    /**
     * Used both to load images and to start the detail screen; the fragment passes its activity
     * here.
     */
    private Context context;

    public WebsiteViewProvider(Context context) {
        super();
        this.context = context;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return inflateViewHolder(inflater, parent);
    }


    @Override
    protected void onBindViewHolder(RecyclerView.ViewHolder holder, Object item) {
        // The casts assume only Website items reach this binder, as the fragment registers it for
        // that class alone.
        bindWebsite((ViewHolder) holder, (Website) item);
    }

    protected ViewHolder inflateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_website, parent, false);
        return new ViewHolder(view);
    }


    protected void bindWebsite(ViewHolder holder, final Website website) {
        // The picture path is joined straight onto the server address.
        Picasso.with(context).load("http://server.example" + website.getPicurl())
                .into(holder.mIvWebnewsImage);
        holder.mTvWebnewsTime.setText(website.getDate());
        holder.mTvWebnewsTitle.setText(website.getTitle());

        // A new listener replaces the old one on every bind, so a recycled row opens the entry it
        // currently shows.
        holder.mRlWebnewsItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WebsiteDetailActivity.class);
                intent.putExtra("url", website.getUrl());
                intent.putExtra("title", website.getTitle());
                context.startActivity(intent);
            }
        });
    }


    static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.iv_webnews_image)
        ImageView mIvWebnewsImage;
        @BindView(R.id.tv_webnews_time)
        TextView mTvWebnewsTime;
        @BindView(R.id.tv_webnews_title)
        TextView mTvWebnewsTitle;

        @BindView(R.id.rl_webnews_item)
        RelativeLayout mRlWebnewsItem;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

    }


}
