/*
 * Shows comments in a RecyclerView with two row layouts. Rows with a non-empty picture list get a
 * grid, and all other rows are text only. Each bind resets the recycled holder, fills in the name,
 * HTML detail, avatar and relative date, and forwards delete taps to the listener. Pictures open
 * ChildPhotoDetail, with the picture list passed through its static field.
 */
package com.draroren.xqjyp.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.activity.ChildPhotoDetail;
import com.draroren.xqjyp.entity.Comment;
import com.draroren.xqjyp.entity.PictureBean;
import com.draroren.app.util.AppUtil;
import com.draroren.xqjyp.widget.CircleImageView;
import com.draroren.xqjyp.widget.NoScrollGridView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class CommentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Comment> comments;
    private  List<Comment> emptyComments=new ArrayList<Comment>();
    /**
     * Must be set before any delete button is tapped, because the click handler calls it without a
     * null check.
     */
    private OnCommentClickListener itemClickListener;

    public interface OnCommentClickListener {
        void onCommentClick(View view, Comment comment);
    }

    /**
     * The ordinals serve as view type ids: 0 for text rows and 1 for image rows.
     */
    public enum ITEM_TYPE {
        ITEM_TYPE_TEXT,
        ITEM_TYPE_IMAGE
    };
    private Context context;

    /**
     * The list is kept by reference, so later changes to it show after the caller notifies the
     * adapter.
     */
    public CommentsAdapter(Context context, List<Comment> comments){
        this.context=context;
        this.comments=comments;
    }

    /**
     * Swaps the list without notifying, so the caller has to call a notify method afterwards.
     */
    public void setComments(List<Comment> comments) {
        this.comments = comments;
    }

    /**
     * Clears a recycled row before binding. Because the image adapter is set to null here, the
     * null check in onBindViewHolder always passes, and a fresh CommentPicAdapter is built for the
     * current comment's URLs.
     */
    protected void resetViewHolder(RecyclerView.ViewHolder holder){

        TextCommentViewHolder holder1 = (TextCommentViewHolder) holder;
        holder1.parentsName.setText(null);
        holder1.lastMsg.setText(null);
        holder1.avatar.setImageDrawable(null);
        holder1.date.setText(null);
        if(holder instanceof ImageCommentViewHolder){
            ImageCommentViewHolder holder2=(ImageCommentViewHolder) holder;
            holder2.imageAdapter=null;
            holder2.gridView.setAdapter(null);
        }
    }
    /**
     * Every row shows the delete button and hides the comment line, favourite toggle and comment
     * icon.
     */
    public static class TextCommentViewHolder extends RecyclerView.ViewHolder {
        TextView parentsName;
        TextView lastMsg;
        CircleImageView avatar;
        TextView date;
        TextView deleteButton;
        ToggleButton favouriteToggle;
        ImageView commentIcon;

        View lineComment;
        public TextCommentViewHolder(View itemView) {
            super(itemView);
            parentsName= (TextView) itemView.findViewById(R.id.parents_name);
            lastMsg= (TextView)itemView.findViewById(R.id.notice_lastmsg);
            avatar= (CircleImageView) itemView.findViewById(R.id.parents_avatar);
            date= (TextView) itemView.findViewById(R.id.notice_date);
            deleteButton= (TextView) itemView.findViewById(R.id.tv_delete);
            deleteButton.setVisibility(View.VISIBLE);
            commentIcon = (ImageView) itemView.findViewById(R.id.iv_comment);
            favouriteToggle = (ToggleButton) itemView.findViewById(R.id.iv_favourite);
            lineComment = itemView.findViewById(R.id.line_comment);
            lineComment.setVisibility(View.GONE);
            favouriteToggle.setVisibility(View.GONE);
            commentIcon.setVisibility(View.GONE);

        }
    }

    public void setItemClickListener(OnCommentClickListener listener) {
        this.itemClickListener = listener;
    }


    /**
     * Adds the picture grid to a text row and hides the enter label.
     */
    public static class ImageCommentViewHolder extends TextCommentViewHolder {
        NoScrollGridView gridView;
        CommentPicAdapter imageAdapter;
        TextView tvEnter;
        public ImageCommentViewHolder(View itemView) {
            super(itemView);
            tvEnter = (TextView) itemView.findViewById(R.id.tv_enter);
            gridView = (NoScrollGridView) itemView.findViewById(R.id.gv_pic);
            tvEnter.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        resetViewHolder(holder);
        final Comment comment= comments.get(position);
        TextCommentViewHolder holder1=(TextCommentViewHolder) holder;
        holder1.parentsName.setText(comment.getTeacherName());
        // The detail is rendered as HTML, not plain text.
        holder1.lastMsg.setText(Html.fromHtml(comment.getDetail()));
        Picasso.with(context).load(comment.getAvartar()).placeholder(R.drawable.default_avatar).into(holder1.avatar);
        holder1.date.setText(AppUtil.formatRelativeTime(comment.getDate()));
        holder1.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onCommentClick(v,comment);
            }
        });
        ArrayList<String> urls = new ArrayList<>();
        if(comment.getChildpic()!= null) {
            // at most 9 pictures are shown
            for (PictureBean childImg : comment.getChildpic()) {
                if (childImg != null && childImg.getIsrc() != null) {
                    urls.add(childImg.getIsrc());
                    if (urls.size() == 9) {
                        break;
                    }
                }
            }
        }
        if(holder instanceof ImageCommentViewHolder){
            ImageCommentViewHolder holder2=(ImageCommentViewHolder) holder;
            if(holder2.imageAdapter==null) {
                holder2.imageAdapter = new CommentPicAdapter(context, urls, -1);
                holder2.gridView.setAdapter(holder2.imageAdapter);
            }
            // The column count uses the full picture list, not the capped URL list. Four or fewer
            // pictures give 2 columns, and 5 give 3.
            if(comment.getChildpic().size()<=4){
                holder2.gridView.setNumColumns(2);
            }
            else{
                holder2.gridView.setNumColumns(3);
            }
            holder2.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent picDetail = new Intent(context, ChildPhotoDetail.class);
                    // The whole list is handed over through the static field right before the
                    // start, with the tapped grid index as position.
                    ChildPhotoDetail.pictures = comment.getChildpic();
                    picDetail.putExtra("position", position);
                    context.startActivity(picDetail);
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only a non-null, non-empty picture list gives the image layout.
        if(null != comments.get(position).getChildpic()) {
            if (comments.get(position).getChildpic().size() > 0) {
                return ITEM_TYPE.ITEM_TYPE_IMAGE.ordinal();
            } else {
                return ITEM_TYPE.ITEM_TYPE_TEXT.ordinal();
            }
        }else{
            return ITEM_TYPE.ITEM_TYPE_TEXT.ordinal();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType==ITEM_TYPE.ITEM_TYPE_IMAGE.ordinal()){
            return new ImageCommentViewHolder(LayoutInflater.from(context).inflate(R.layout.common_imgs_lv_item,parent, false));
        }else{
            return new TextCommentViewHolder(LayoutInflater.from(context).inflate(R.layout.common_text_lv_item, parent, false));
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes when items before it are added or removed.
        return position;
    }

}
