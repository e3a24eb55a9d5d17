/*
 * Lists school videos with a cover, the title and a watched count, using the story list row
 * layout. Creation goes through inflateVideoItem and binding through bindVideo. A tap on a row
 * reports its position to the listener set through setOnItemClickListener.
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
import com.squareup.picasso.Picasso;

import java.util.List;

public class SchoolVideoAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Held by reference, so the owner must notify the adapter after changing it.
     */
    private List<ParentSchoolBean> schoolVideos;
    private OnSchoolVideoClickListener itemClickListener;

    public SchoolVideoAdapter(Context context, List<ParentSchoolBean> schoolVideos) {
        this.context = context;
        this.schoolVideos = schoolVideos;
    }

    @Override
    public int getItemCount() {
        return schoolVideos.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindVideo((SchoolVideoViewHolder) holder,position);
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateVideoItem(parent, viewType);
    }

    public SchoolVideoViewHolder inflateVideoItem(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.story_list_rv_item,parent,false);
        SchoolVideoViewHolder holder = new SchoolVideoViewHolder(view);
        return holder;
    }

    public void bindVideo(SchoolVideoViewHolder vh, int position) {

            ParentSchoolBean schoolVideo = schoolVideos.get(position);
            // Without a cover URL, cancelling the request stops an earlier load for this recycled
            // view from arriving late, and clearing the drawable removes the previous row's image.
            if(!TextUtils.isEmpty(schoolVideo.videoPicUrl)){
                // Picasso requires resize before centerCrop. The image is scaled to cover the box
                // given by the two dip2px results, and the overflow is trimmed.
                Picasso.with(context).load(schoolVideo.videoPicUrl)
                        .resize(com.xiasuhuei321.loadingdialog.view.SizeUtils.dip2px(context, 170.0F),
                                com.xiasuhuei321.loadingdialog.view.SizeUtils.dip2px(context, 60.0F)).centerCrop()
                        .into(vh.coverView);
            } else {
                Picasso.with(context).cancelRequest(vh.coverView);
                vh.coverView.setImageDrawable(null);
            }
            vh.descView.setText(schoolVideo.videoTitle);
            // A count of 7 shows as 7人看过.
            vh.scanCountView.setText(schoolVideo.clicks + "人看过");
    }

    /**
     * Must be set before any row is tapped, because the holder's onClick calls it without a null
     * check.
     */
    public void setOnItemClickListener(OnSchoolVideoClickListener listener){
        this.itemClickListener = listener;
    }



    class SchoolVideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView coverView;
        TextView descView;
        TextView scanCountView;

        public SchoolVideoViewHolder(View itemView) {
            super(itemView);

            coverView = (ImageView) itemView.findViewById(R.id.iv_school_video);
            descView = (TextView) itemView.findViewById(R.id.tv_video_des);
            scanCountView = (TextView) itemView.findViewById(R.id.tv_scan_num);

            // The whole row is the tap target.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Reports the holder's position, which indexes the same schoolVideos list.
            itemClickListener.onItemClick(v, getPosition());
        }
    }

    public interface OnSchoolVideoClickListener{
        public void onItemClick(View view, int position);
    }
}
