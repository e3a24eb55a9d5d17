/*
 * Lists parent-school videos, each row showing a cover image, the title and a view count.
 * onCreateViewHolder inflates through inflateVideoItem and onBindViewHolder fills through
 * bindVideo. A tap anywhere on a row is passed, with that row's position, to the listener
 * registered through setOnItemClickListener.
 */
package com.draroren.xqjyp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.entity.ParentSchoolBean;
import com.draroren.app.util.ViewUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ParentSchoolAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Held by reference, so the owner must notify the adapter after changing it.
     */
    private List<ParentSchoolBean> schoolVideos;
    private OnParentSchoolClickListener itemClickListener;

    public ParentSchoolAdapter(Context context, List<ParentSchoolBean> schoolVideos) {
        this.context = context;
        this.schoolVideos = schoolVideos;
    }

    @Override
    public int getItemCount() {
        return schoolVideos.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindVideo((ParentSchoolViewHolder) holder,position);
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateVideoItem(parent, viewType);
    }

    public void bindVideo(ParentSchoolViewHolder vh, int position) {

            ParentSchoolBean schoolVideo = schoolVideos.get(position);
            // The cover is loaded and resized only when a URL exists. Without one, any pending load
            // is cancelled and the cover is cleared.
            if(!TextUtils.isEmpty(schoolVideo.videoPicUrl)){
                Picasso.with(context).load(schoolVideo.videoPicUrl)
                        .into(vh.coverView);
                // Sizing happens only in this branch, so a row without a cover keeps whatever size
                // its recycled view last had.
                ViewUtils.setViewSize(context, vh.coverView, 1.0f, 0.6666667f);
            } else {
                Picasso.with(context).cancelRequest(vh.coverView);
                vh.coverView.setImageDrawable(null);
            }
            vh.descView.setText(schoolVideo.videoTitle);
            // The count is wrapped in the label text, so 12 clicks shows as 浏览(12).
            vh.scanCountView.setText("浏览(" + schoolVideo.clicks + ")");
    }

    public ParentSchoolViewHolder inflateVideoItem(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.parent_school_rv_item,parent,false);
        ParentSchoolViewHolder viewHolder = new ParentSchoolViewHolder(view);
        return viewHolder;
    }

    /**
     * Must be called before any row can be tapped, because the holder's onClick calls the listener
     * without a null check.
     */
    public void setOnItemClickListener(OnParentSchoolClickListener listener){
        this.itemClickListener = listener;
    }



    class ParentSchoolViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView coverView;
        TextView descView;
        TextView scanCountView;

        public ParentSchoolViewHolder(View itemView) {
            super(itemView);

            coverView = (ImageView) itemView.findViewById(R.id.iv_school_video);
            descView = (TextView) itemView.findViewById(R.id.tv_video_des);
            scanCountView = (TextView) itemView.findViewById(R.id.tv_scan_num);

            // The whole row, not just the cover, is the click target.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Passes the holder's position, which the listener can use to index the same list the
            // adapter shows.
            itemClickListener.onItemClick(v, getPosition());
        }
    }

    /**
     * Receives the tapped row view and its position in the adapter's list.
     */
    public interface OnParentSchoolClickListener {
        public void onItemClick(View view, int position);
    }
}
