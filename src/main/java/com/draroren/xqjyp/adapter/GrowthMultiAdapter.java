/*
 * Binds a list of CircleItem posts into RecyclerView rows of three layouts: text-only, picture
 * grid and video. getItemViewType picks the row kind from the item's pictures and video path, and
 * onCreateViewHolder inflates the matching holder. onBindViewHolder first clears the recycled
 * holder through resetHolder, then fills the shared header, likes, comments and action row, and
 * then adds the picture or video parts. Likes, comments, the delete or note action and the enter
 * link are forwarded to optional listeners. Opening comment details, the photo viewer and the
 * video page start activities directly.
 */
package com.draroren.xqjyp.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.activity.ChildPhotoDetail;
import com.draroren.xqjyp.activity.DynamicDetailActivity;
import com.draroren.xqjyp.activity.ParentSchoolDetailActivity;
import com.draroren.xqjyp.entity.CircleItem;
import com.draroren.xqjyp.entity.PictureBean;
import com.draroren.app.util.AppUtil;
import com.draroren.app.util.ViewUtils;
import com.draroren.xqjyp.widget.CircleImageView;
import com.draroren.xqjyp.widget.CommentListView;
import com.draroren.xqjyp.widget.CommentPopup;
import com.draroren.xqjyp.widget.NoScrollGridView;
import com.draroren.xqjyp.widget.PraiseListView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class GrowthMultiAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    
    /**
     * Backing list, kept as the reference passed in; getItemCount treats null as empty, but view
     * typing and binding index it directly.
     */
    private ArrayList<CircleItem> items;
    private Context context;
    private GrowthMultiAdapter.OnLikeChangedListener likeListener;
    
    /**
     * Row kinds whose ordinals (TEXT 0, IMAGE 1, VEDIO 2, AUDIO 3) are the view type ints passed
     * from getItemViewType to onCreateViewHolder, so both stay in step only through these
     * ordinals.
     */
    public static enum ITEM_TYPE {
        ITEM_TYPE_TEXT,
        ITEM_TYPE_IMAGE,
        ITEM_TYPE_VEDIO,
        ITEM_TYPE_AUDIO}
    
    /**
     * Told of each like toggle with the new checked state and the row position captured at bind
     * time; the setChecked call made during binding is not reported.
     */
    public interface OnLikeChangedListener {
        void onLikeChanged(CircleItem item, boolean liked, int position);
    }
    
    public GrowthMultiAdapter(Context context, ArrayList<CircleItem> items) {
        this.context = context;
        this.items = items;
    }
    
    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
    
    @Override
    public int getItemViewType(int position) {
        // No picture list means a text row; otherwise a non-empty video path makes a video row,
        // and everything else is an image row. E.g. pictures present and a video path of "" gives
        // ITEM_TYPE_IMAGE, ordinal 1.
        if (items.get(position).getChildpic() == null) {
            return ITEM_TYPE.ITEM_TYPE_TEXT.ordinal();
        } else if (!items.get(position).getVideoPath().equals("")) {
            return ITEM_TYPE.ITEM_TYPE_VEDIO.ordinal();
        }
        return ITEM_TYPE.ITEM_TYPE_IMAGE.ordinal();
    }
    
    public void setLikeListener(GrowthMultiAdapter.OnLikeChangedListener likeListener) {
        this.likeListener = likeListener;
    }
    
    /**
     * Carries both comment actions: sending passes the typed content with delete false and comment
     * null, while a long-press deletion passes null content, delete true and the pressed comment.
     */
    public interface OnCommentActionListener {
        void onCommentAction(CircleItem item, int position, String content, boolean delete, CircleItem.Comment comment);
    }
    
    private OnCommentActionListener commentListener;
    
    public void setCommentListener(OnCommentActionListener listener) {
        commentListener = listener;
    }
    
    /**
     * Fired by the delete or note text with the item's add time and type id, whichever label the
     * row shows.
     */
    public interface OnItemActionListener {
        void onItemAction(CircleItem item, long addtime, int typeId);
    }
    
    private OnItemActionListener actionListener;
    
    public void setActionListener(OnItemActionListener listener) {
        actionListener = listener;
    }
    
    /**
     * Fired by the enter text on picture rows with the bind-time position and the item.
     */
    public interface OnEnterClickListener {
        void onEnterClick(int position, CircleItem item);
    }
    
    private OnEnterClickListener enterListener;
    
    public void setEnterListener(OnEnterClickListener listener) {
        enterListener = listener;
    }
    
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Holders are recycled, so clearing first keeps a row from briefly showing the previous
        // item's name, avatar, thumbnail or grid.
        resetHolder(holder);
        
        final CircleItem item = items.get(position);
        final BaseViewHolder baseHolder = (BaseViewHolder) holder;
        baseHolder.nameView.setText(item.getUserName());
        // The caption line is hidden for a null caption, an empty one or the literal text "null".
        if (item.getCaption() != null && !item.getCaption().equals("") && !item.getCaption().equals("null")) {
            baseHolder.lastMsgView.setVisibility(View.VISIBLE);
        } else {
            baseHolder.lastMsgView.setVisibility(View.GONE);
        }
        baseHolder.favouriteButton.setBackgroundResource(item.getIs_likes() == 1 ? R.drawable.icon_favourite_s : R.drawable.icon_favourite_n);
        // commentLine starts hidden and the two blocks below show it when the item has comments or
        // likes, so it ends visible exactly when either list is present.
        baseHolder.commentLine.setVisibility(View.GONE);
        
        if (item.isHasComments()) {
            baseHolder.commentList.setCommentNum(item.getComment_nums());
            baseHolder.commentList.setDatas(item.getComment_list());
            // The more link opens the detail screen with the whole item as the growth extra.
            baseHolder.commentList.setOnCommentMoreListener(new CommentListView.OnCommentMoreListener() {
                @Override
                public void onMoreClick(View view) {
                    Intent intent = new Intent(context, DynamicDetailActivity.class);
                    intent.putExtra("growth", item);
                    context.startActivity(intent);
                }
            });
            baseHolder.commentList.setOnItemLongClickListener(new CommentListView.OnItemLongClickListener() {
                @Override
                public void onItemLongClick(int position1) {
                    if (commentListener != null) {
                        commentListener.onCommentAction(item, position, null, true, item.getComment_list().get(position1));
                    }
                }
            });
            baseHolder.commentList.setVisibility(View.VISIBLE);
            baseHolder.commentLine.setVisibility(View.VISIBLE);
        } else {
            baseHolder.commentList.setVisibility(View.GONE);
            if (!item.isHasLikes()) {
                baseHolder.commentLine.setVisibility(View.GONE);
            }
        }
        if (item.isHasLikes()) {
            baseHolder.praiseList.setDatas(item.getLikes_list());
            baseHolder.praiseList.setVisibility(View.VISIBLE);
            baseHolder.commentLine.setVisibility(View.VISIBLE);
        } else {
            baseHolder.praiseList.setVisibility(View.GONE);
            if (!item.isHasComments()) {
                baseHolder.commentLine.setVisibility(View.GONE);
            }
        }

        baseHolder.lastMsgView.setText(item.getCaption());
        // Avatars are downsampled to 200 by 200 pixels and decoded as RGB_565, which takes 2 bytes
        // per pixel instead of 4 for ARGB_8888; the default avatar shows until loading finishes.
        Picasso.with(context).load(item.getAvatar()).config(Bitmap.Config.RGB_565).resize(200, 200).placeholder(R.drawable.default_avatar).into(baseHolder.avatarView);
        // The item holds only a relative class icon path, which is appended to a fixed host
        // prefix.
        Picasso.with(context).load("http://api.example" + item.getClassPicPath()).config(Bitmap.Config.RGB_565).into(baseHolder.classIcon);
        // addTime is turned into a string by concatenation before relative formatting.
        baseHolder.dateView.setText(AppUtil.formatRelativeTimestamp(item.getAddTime() + ""));
        // The popup belongs to the holder, so its send listener is rebound on each bind to post
        // the comment for the current item and then close the popup.
        baseHolder.commentPopup.setOnSendListener(new CommentPopup.OnSendListener() {
            @Override
            public void onSend(String content) {
                commentListener.onCommentAction(item, position, content, false, null);
                baseHolder.commentPopup.dismiss();
            }
        });
        // isDelete picks the action label: 0 hides it, 1 shows the delete text and 2 shows the
        // add-to-note text. Any other value leaves the view as the previous bind left it, since
        // resetHolder does not touch it.
        switch (item.getIsDelete()) {
            case 0:
                baseHolder.deleteView.setVisibility(View.GONE);
                break;
            case 1:
                baseHolder.deleteView.setVisibility(View.VISIBLE);
                baseHolder.deleteView.setText(R.string.delete);
                break;
            case 2:
                baseHolder.deleteView.setVisibility(View.VISIBLE);
                baseHolder.deleteView.setText(R.string.add_to_baby_note);
                break;
        }
        baseHolder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (actionListener != null) {
                    actionListener.onItemAction(item, item.getAddTime(), item.getTypeId());
                }
            }
        });
        // Tapping the icon only opens the popup; the comment itself is sent from the popup's send
        // listener above.
        baseHolder.commentIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                baseHolder.commentPopup.show();
            }
        });
        // The listener is replaced on every bind so it reports this item and position. The
        // toggle's checked state is set from is_likes first, with no listener attached.
        baseHolder.favouriteButton.setOnCheckedChangeListener(null);
        // With no listener attached, setChecked cannot fire a listener from an earlier bind, which
        // would report a like change for whatever item this holder last showed.
        baseHolder.favouriteButton.setChecked(item.getIs_likes() == 1);
        baseHolder.favouriteButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (likeListener != null) {
                    likeListener.onLikeChanged(item, isChecked, position);
                }
            }
        });
        
        // collect at most nine picture urls for the grid
        ArrayList<String> pictures = new ArrayList<>();
        // Null beans and null urls are skipped, and the size test runs after each bean. So a post
        // with 12 valid pictures stops at the ninth, and nine urls reach the grid.
        if (item.getChildpic() != null) {
            for (PictureBean pb : item.getChildpic()) {
                if (pb != null) {
                    if (pb.getIsrc() != null) {
                        pictures.add(pb.getIsrc());
                    }
                }
                if (pictures.size() == 9) {
                    break;
                }
            }
        }
        
        if (holder instanceof ImageViewHolder) {
            ImageViewHolder imagesHolder = (ImageViewHolder) holder;
            // resetHolder has just cleared imagesAdapter, so this branch runs on every bind and
            // the grid always gets a fresh CommentPicAdapter. It receives the capped url list and
            // the full picture count, e.g. 9 urls and 12.
            if (imagesHolder.imagesAdapter == null) {
                imagesHolder.imagesAdapter = new CommentPicAdapter(this.context, pictures, item.getChildpic().size());
                imagesHolder.picGrid.setAdapter(imagesHolder.imagesAdapter);
            }

            // Up to four pictures use two columns, so four make a 2 by 2 block; five to nine use
            // three.
            if (pictures.size() <= 4) {
                imagesHolder.picGrid.setNumColumns(2);
            } else {
                imagesHolder.picGrid.setNumColumns(3);
            }
            imagesHolder.enterView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (enterListener != null) {
                        enterListener.onEnterClick(position, item);
                    }
                }
            });
            imagesHolder.picGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                    // The full picture list, not the capped url list, goes through a static field
                    // on ChildPhotoDetail, so it has to be set before startActivity; the tapped
                    // grid index goes as position.
                    Intent intent = new Intent(context, ChildPhotoDetail.class);
                    ChildPhotoDetail.pictures = item.getChildpic();
                    intent.putExtra("position", i);
                    context.startActivity(intent);
                }
            });
        }
        if (holder instanceof VideoViewHolder) {
            VideoViewHolder videoHolder = (VideoViewHolder) holder;
            // The frame and the thumbnail are sized with the same two factors, so both get
            // identical dimensions.
            ViewUtils.setViewSize(context, videoHolder.videoFrame, 0.7125f, 0.3975f);
            ViewUtils.setViewSize(context, videoHolder.videoThumb, 0.7125f, 0.3975f);
            // The first picture serves as the thumbnail; with no pictures the thumbnail stays
            // cleared by resetHolder.
            if (item.getChildpic() != null && item.getChildpic().size() != 0) {
                Picasso.with(context).load(item.getChildpic().get(0).getIsrc()).config(Bitmap.Config.RGB_565).into(videoHolder.videoThumb);
            }
            videoHolder.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The relative video path gets the same fixed host prefix as the class icon;
                    // the caption and a fixed title string are passed along with it.
                    Intent intent = new Intent(context, ParentSchoolDetailActivity.class);
                    intent.putExtra("url", "http://api.example" + item.getVideoPath());
                    intent.putExtra("content", item.getCaption());
                    intent.putExtra("title", "记事视频");
                    context.startActivity(intent);
                }
            });
        }
    }
    
    /**
     * The cast works because every holder from onCreateViewHolder extends BaseViewHolder. Base
     * texts, avatar and comment line are cleared, image rows drop their grid adapter and video
     * rows their thumbnail, while audio rows get only the base reset.
     */
    protected void resetHolder(RecyclerView.ViewHolder holder) {
        final BaseViewHolder baseHolder = (BaseViewHolder) holder;
        baseHolder.nameView.setText(null);
        baseHolder.lastMsgView.setText(null);
        baseHolder.avatarView.setImageDrawable(null);
        baseHolder.dateView.setText(null);
        baseHolder.commentLine.setVisibility(View.GONE);
        if (holder instanceof ImageViewHolder) {
            ImageViewHolder imagesHolder = (ImageViewHolder) holder;
            imagesHolder.imagesAdapter = null;
            imagesHolder.picGrid.setAdapter(null);
        } else if (holder instanceof VideoViewHolder) {
            VideoViewHolder videoHolder = (VideoViewHolder) holder;
            videoHolder.videoThumb.setImageDrawable(null);
        }
    }
    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Maps view type ints back to holders; any value other than the image, text or audio
        // ordinals, including VEDIO's 2, falls to the video holder.
        if (viewType == ITEM_TYPE.ITEM_TYPE_IMAGE.ordinal()) {
            return new ImageViewHolder(LayoutInflater.from(context).inflate(R.layout.common_imgs_lv_item, parent, false));
        } else if (viewType == ITEM_TYPE.ITEM_TYPE_TEXT.ordinal()) {
            return new BaseViewHolder(LayoutInflater.from(context).inflate(R.layout.common_text_lv_item, parent, false));
        } else if (viewType == ITEM_TYPE.ITEM_TYPE_AUDIO.ordinal()) {
            return new AudioViewHolder(LayoutInflater.from(context).inflate(R.layout.common_audio_lv_item, parent, false));
        } else {
            return new VideoViewHolder(LayoutInflater.from(context).inflate(R.layout.common_video_lv_item, parent, false));
        }
    }
    
    /**
     * Views common to every row kind, looked up once per holder so binding needs no findViewById
     * calls.
     */
    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        
        TextView nameView;
        TextView lastMsgView;
        ImageView classIcon;
        CircleImageView avatarView;
        TextView dateView;
        ImageView commentIcon;
        ToggleButton favouriteButton;
        TextView deleteView;
        CommentPopup commentPopup;
        PraiseListView praiseList;
        CommentListView commentList;
        View commentLine;
        
        public BaseViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.parents_name);
            lastMsgView = (TextView) itemView.findViewById(R.id.notice_lastmsg);
            classIcon = (ImageView) itemView.findViewById(R.id.iv_class);
            avatarView = (CircleImageView) itemView.findViewById(R.id.parents_avatar);
            dateView = (TextView) itemView.findViewById(R.id.notice_date);
            commentIcon = (ImageView) itemView.findViewById(R.id.iv_comment);
            favouriteButton = (ToggleButton) itemView.findViewById(R.id.iv_favourite);
            deleteView = (TextView) itemView.findViewById(R.id.tv_delete);
            // The action label starts visible, and later binds change it only for isDelete values
            // 0, 1 or 2.
            deleteView.setVisibility(View.VISIBLE);
            // Each holder builds its own CommentPopup from the row view's context instead of
            // finding it in the layout.
            commentPopup = new CommentPopup(itemView.getContext());
            praiseList = (PraiseListView) itemView.findViewById(R.id.praiseListView);
            commentList = (CommentListView) itemView.findViewById(R.id.commentList);
            commentLine = itemView.findViewById(R.id.line_comment);
        }
    }
    
    /**
     * Adds the enter link and the picture grid; imagesAdapter is the grid's current adapter and is
     * set back to null on every rebind.
     */
    public static class ImageViewHolder extends BaseViewHolder {
        
        TextView enterView;
        NoScrollGridView picGrid;
        CommentPicAdapter imagesAdapter;
        
        public ImageViewHolder(View itemView) {
            super(itemView);
            enterView = (TextView) itemView.findViewById(R.id.tv_enter);
            picGrid = (NoScrollGridView) itemView.findViewById(R.id.gv_pic);
        }
    }
    
    
    /**
     * Adds the video frame, thumbnail and play button used by video rows.
     */
    public static class VideoViewHolder extends BaseViewHolder {
        
        FrameLayout videoFrame;
        ImageView videoThumb;
        ImageView playButton;
        
        public VideoViewHolder(View itemView) {
            super(itemView);
            videoFrame = (FrameLayout) itemView.findViewById(R.id.fl_video);
            videoThumb = (ImageView) itemView.findViewById(R.id.iv_video);
            playButton = (ImageView) itemView.findViewById(R.id.iv_video_play);
        }
    }
    
    /**
     * Adds only a play icon to the base views.
     */
    public static class AudioViewHolder extends BaseViewHolder {
        
        ImageView playIcon;
        
        public AudioViewHolder(View itemView) {
            super(itemView);
            playIcon = (ImageView) itemView.findViewById(R.id.iv_play);
        }
    }
    
}
