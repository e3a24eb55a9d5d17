/*
 * Shows a feed of CircleItem posts in a RecyclerView, using text-only, picture-grid and video
 * layouts. getItemViewType chooses a layout from the item's picture list and video path.
 * onCreateViewHolder inflates the matching holder, and onBindViewHolder clears it, fills it and
 * wires its clicks. Comment, like and enter events go to listeners set through the setters. Each
 * click reads the listener field when it fires and skips a null one, so listeners can be set
 * before or after binding. Every holder owns one bottom-anchored comment Dialog, built in its
 * constructor and reused for each item it shows.
 */
package com.draroren.xqjyp.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.activity.ChildPhotoDetail;
import com.draroren.xqjyp.activity.ParentSchoolDetailActivity;
import com.draroren.xqjyp.entity.CircleItem;
import com.draroren.xqjyp.entity.PictureBean;
import com.draroren.app.util.AppUtil;
import com.draroren.app.util.ViewUtils;
import com.draroren.xqjyp.widget.CircleImageView;
import com.draroren.xqjyp.widget.CommentListView;
import com.draroren.xqjyp.widget.NoScrollGridView;
import com.draroren.xqjyp.widget.PraiseListView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class DynamicMultiAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Holds the caller's list by reference, so later changes to that list show up through
     * getItemCount and binding.
     */
    private ArrayList<CircleItem> items;
    private Context context;
    private OnCommentActionListener commentListener;

    public void setLikeListener(OnLikeChangedListener likeListener) {
        this.likeListener = likeListener;
    }

    private OnLikeChangedListener likeListener;
    /**
     * The ordinals are the int view types. getItemViewType and onCreateViewHolder both compare
     * against them, so the two methods stay in step even if the constants are reordered.
     */
    public   enum ITEM_TYPE{
        ITEM_TYPE_TEXT,
        ITEM_TYPE_IMAGE,
        ITEM_TYPE_VEDIO,
        ITEM_TYPE_AUDIO
    }
    public DynamicMultiAdapter(Context context,ArrayList<CircleItem> items){
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
    @Override
    public int getItemViewType(int position) {
        // A null picture list means text. Otherwise a non-empty video path means video, and
        // anything else means image. For example, pictures with a path "/v/a.mp4" gives
        // ITEM_TYPE_VEDIO. A non-null but empty picture list still gives image or video. This step
        // needs getVideoPath to be non-null whenever the picture list is non-null.
        int viewType=0;
        if (items.get(position).getChildpic() ==null){
            viewType=ITEM_TYPE.ITEM_TYPE_TEXT.ordinal();
        }else if (!items.get(position).getVideoPath().equals("")){
            viewType=ITEM_TYPE.ITEM_TYPE_VEDIO.ordinal();
        }else{
            viewType=ITEM_TYPE.ITEM_TYPE_IMAGE.ordinal();
        }
        return viewType;
    }

    public void setCommentListener(OnCommentActionListener commentListener) {
        this.commentListener = commentListener;
    }




    @Override
    public void onBindViewHolder( RecyclerView.ViewHolder holder, final int position) {
        // A recycled holder still shows the previous item's text and images, so they are cleared
        // before Picasso starts its async loads.
        resetHolder(holder);
        final BaseViewHolder baseHolder=(BaseViewHolder) holder;
        final CircleItem item=items.get(position);

        baseHolder.nameText.setText(item.getUserName());
        // A caption counts as absent when it is null, empty or the literal text "null".
        if ((item.getCaption() == null) || item.getCaption().equals("")||item.getCaption().equals("null")) {
            baseHolder.contentText.setVisibility(View.GONE);
        } else {
            baseHolder.contentText.setVisibility(View.VISIBLE);
        }

        baseHolder.favouriteToggle.setBackgroundResource(item.getIs_likes()==1?R.drawable.icon_favourite_s:R.drawable.icon_favourite_n);
        // The separator line is hidden first and shown again if the comment list or the praise
        // list becomes visible, so it appears when at least one of them is shown.
        baseHolder.commentLine.setVisibility(View.GONE);
        if (item.isHasComments()) {
            baseHolder.commentList.setDatas(item.getComment_list());
            baseHolder.commentList.setVisibility(View.VISIBLE);
            baseHolder.commentLine.setVisibility(View.VISIBLE);
            // A long-press on a comment reports delete mode: no text, isDeleteMode true, and the
            // comment at the pressed index.
            baseHolder.commentList.setOnItemLongClickListener(new CommentListView.OnItemLongClickListener() {

                @Override
                public void onItemLongClick(int commentposition) {
                    if (commentListener != null) {
                        commentListener.onCommentAction(item,position,null,true,item.getComment_list().get(commentposition));
                    }
                }

            });

        }else {
            baseHolder.commentList.setVisibility(View.GONE);
        }
        // The dialog belongs to the holder and is reused across items, so clearing the draft on
        // dismiss keeps text typed for one post from reaching another.
        baseHolder.commentDialog.setOnDismissListener(new DialogInterface.OnDismissListener()

        {
            @Override
            public void onDismiss(DialogInterface dialog) {
                baseHolder.commentEdit.setText(null);

            }
        });
        if (item.isHasLikes()){
            baseHolder.praiseList.setDatas(item.getLikes_list());
            baseHolder.praiseList.setVisibility(View.VISIBLE);
            baseHolder.commentLine.setVisibility(View.VISIBLE);
        }else {
            baseHolder.praiseList.setVisibility(View.GONE);
        }
        baseHolder.contentText.setText(item.getCaption());
        Picasso.with(context)
                .load(item.getAvatar())
                .placeholder(R.drawable.default_avatar)
                .into(baseHolder.avatar);
        // The class picture path is relative and gets the server host prepended.
        Picasso.with(context)
                .load("http://server.example"+item.getClassPicPath())
                .into(baseHolder.classImage);
        // The add time is turned into a string by concatenating it with an empty string before
        // formatting.
        baseHolder.dateText.setText(AppUtil.formatDate(item.getAddTime() + ""));
        // Sends the typed text, which may be empty, with isDeleteMode false. The dialog is
        // dismissed even when no listener is set, and that dismissal clears the text.
        baseHolder.sendButton.setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View v) {
                String content = baseHolder.commentEdit.getText().toString();
                if (commentListener != null) {
                    commentListener.onCommentAction(item,position, content, false, null);
                }
                baseHolder.commentDialog.dismiss();

            }

        });
        // The constructor makes the delete text visible, but every bind hides it again.
        baseHolder.deleteText.setVisibility(View.GONE);
        baseHolder.commentIcon.setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View view) {
                baseHolder.commentDialog.show();

            }

        });

        // The old listener is detached before setChecked. Otherwise restoring the like state on a
        // recycled view would fire onLikeChanged with the captured item and position from an
        // earlier bind.
        baseHolder.favouriteToggle.setOnCheckedChangeListener(null);
        baseHolder.favouriteToggle.setChecked(item.getIs_likes()==1);
        baseHolder.favouriteToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()

        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (likeListener != null) {
                    likeListener.onLikeChanged(item, isChecked, position);
                }
            }
        });
        // Collect at most nine picture URLs for the grid
        ArrayList<String> urls = new ArrayList<String>();
        // Beans that are null or have no source are skipped. The size check runs after each bean,
        // so with 12 pictures and one null source at index 2, ten beans are read and nine URLs are
        // kept.
        if (item.getChildpic() !=null){
            for (PictureBean bean:item.getChildpic()){
                if (bean!=null&&bean.getIsrc()!=null){
                    urls.add(bean.getIsrc());
                }
                if (urls.size()==9){
                    break;
                }
            }
        }

        if (holder  instanceof  ImageViewHolder){
            ImageViewHolder imageHolder=(ImageViewHolder)holder;
            // resetHolder always nulls gridAdapter, so a new adapter is built on every bind. It
            // gets the capped URL list plus the full picture count: 12 pictures give 9 URLs and a
            // count of 12.
            if (imageHolder.gridAdapter==null){
                imageHolder.gridAdapter= new CommentPicAdapter(context,urls,item.getChildpic().size());
                imageHolder.photoGrid.setAdapter(imageHolder.gridAdapter);
            }
            // One to four URLs use two columns (for example 2×2), and five to nine use three.
            if (urls.size()<=4){
                imageHolder.photoGrid.setNumColumns(2);
            }else {
                imageHolder.photoGrid.setNumColumns(3);
            }

            imageHolder.photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()

            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int id1, long id) {
                    Intent intent = new Intent(context, ChildPhotoDetail.class);
                    // The picture list is handed over through a static field instead of the
                    // Intent. Only the tapped grid position goes in the "position" extra.
                    ChildPhotoDetail.pictures=item.getChildpic();
                    intent.putExtra("position", id1);
                    context.startActivity(intent);
                }
            });
            // The enter listener gets the position and item captured when the holder was bound.
            imageHolder.enterText.setOnClickListener(new View.OnClickListener()

            {
                @Override
                public void onClick(View view) {
                    if (enterListener != null) {
                        enterListener.onEnterClick(position,item);
                    }
                }
            });
        }
        if (holder  instanceof  VideoViewHolder) {
            VideoViewHolder videoHolder=(VideoViewHolder)holder;
            // Frame and thumbnail get the same two size factors so the thumbnail fills the frame.
            ViewUtils.setViewSize(context, videoHolder.videoFrame, 0.7125f, 0.3975f);
            ViewUtils.setViewSize(context, videoHolder.videoImage, 0.7125f, 0.3975f);
            // The first picture serves as the video thumbnail, and only when the list is
            // non-empty.
            if (item.getChildpic() !=null&&item.getChildpic().size()!=0){

                Picasso.with(context)
                        .load(item.getChildpic().get(0).getIsrc())
                        .into(videoHolder.videoImage);

            }
            videoHolder.playButton.setOnClickListener(new View.OnClickListener()
                                                      {
                                                          @Override
                                                          public void onClick(View view) {
                                                              Intent intent=new Intent(context, ParentSchoolDetailActivity.class);
                                                              // The video path is relative and gets the host
                                                              // prepended. The caption and a fixed title go along
                                                              // as extras for the detail screen.
                                                              intent.putExtra("url","http://server.example"+item.getVideoPath());
                                                              intent.putExtra("content",item.getCaption());
                                                              intent.putExtra("title","记事视频");
                                                              context.startActivity(intent);
                                                          }
                                                      }

            );

        }
    }

    /**
     * Clears the views common to all layouts. Image holders also drop their grid adapter, which
     * makes the next bind build a fresh one, and video holders drop their thumbnail.
     */
    protected void resetHolder(RecyclerView.ViewHolder holder){
        BaseViewHolder baseHolder=(BaseViewHolder) holder;
        baseHolder.nameText.setText(null);
        baseHolder.contentText.setText(null);
        baseHolder.avatar .setImageDrawable(null);
        baseHolder.dateText.setText(null);
        if (holder instanceof ImageViewHolder){
            ImageViewHolder imageHolder=(ImageViewHolder)holder;
            imageHolder.gridAdapter=null;
            imageHolder.photoGrid.setAdapter(null);
        }else if (holder instanceof VideoViewHolder){
            VideoViewHolder videoHolder=(VideoViewHolder)holder;
            videoHolder.videoImage.setImageDrawable(null);
        }
    }





    private OnEnterClickListener enterListener;
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Maps the view-type int back to a layout. Any value that matches none of the first three
        // checks falls through to the video layout.
        if (viewType== ITEM_TYPE.ITEM_TYPE_IMAGE.ordinal()){
            ImageViewHolder holder = new ImageViewHolder(LayoutInflater.from(context).inflate(R.layout.common_imgs_lv_item, parent, false));
            return holder;
        }else if (viewType== ITEM_TYPE.ITEM_TYPE_TEXT.ordinal()){
            BaseViewHolder holder = new BaseViewHolder(LayoutInflater.from(context).inflate(R.layout.common_text_lv_item, parent, false));
            return holder;
        }else if (viewType== ITEM_TYPE.ITEM_TYPE_AUDIO.ordinal()){
            AudioViewHolder holder = new AudioViewHolder(LayoutInflater.from(context).inflate(R.layout.common_audio_lv_item, parent, false));
            return holder;
        }else {
            VideoViewHolder holder = new VideoViewHolder(LayoutInflater.from(context).inflate(R.layout.common_video_lv_item, parent, false));
            return holder;
        }
    }

    public void setEnterClickListener(OnEnterClickListener listener) {
        this.enterListener = listener;
    }

    public   interface OnEnterClickListener {
        void onEnterClick(int position, CircleItem item);
    }





    /**
     * Looks up the views that every row layout shares, so each inflated layout must contain these
     * ids. The comment dialog is created here once per holder, not on every bind.
     */
    public   static class  BaseViewHolder extends RecyclerView.ViewHolder{
        TextView nameText;
        TextView contentText;
        ImageView classImage;
        ImageView commentIcon;
        TextView dateText;
        CircleImageView avatar;
        ToggleButton favouriteToggle;
        TextView deleteText;
        Button sendButton;
        EditText commentEdit;
        Dialog commentDialog;
        PraiseListView praiseList;
        CommentListView commentList;
        View commentLine;
        public BaseViewHolder(View itemView) {
            super(itemView);
            nameText=(TextView) itemView.findViewById(R.id.parents_name);
            contentText=(TextView) itemView.findViewById(R.id.notice_lastmsg);
            classImage=(ImageView) itemView.findViewById(R.id.iv_class);
            commentIcon=(ImageView) itemView.findViewById(R.id.iv_comment);
            avatar=(CircleImageView) itemView.findViewById(R.id.parents_avatar);
            dateText=(TextView) itemView.findViewById(R.id.notice_date);
            favouriteToggle=(ToggleButton) itemView.findViewById(R.id.iv_favourite);
            deleteText=(TextView) itemView.findViewById(R.id.tv_delete);
            deleteText.setVisibility(View.VISIBLE);
            // createCommentDialog also assigns commentEdit and sendButton, so it has to run in the
            // constructor before onBindViewHolder uses those fields.
            commentDialog = createCommentDialog(itemView.getContext());
            praiseList=(PraiseListView) itemView.findViewById(R.id.praiseListView);
            commentList=(CommentListView) itemView.findViewById(R.id.commentList);
            commentLine = itemView.findViewById(R.id.line_comment);

        }
        /**
         * Inflates the comment bar without a parent and makes it the dialog's content. The window
         * is pinned to the bottom, made 55dp high (converted to pixels), as wide as the default
         * display, and given a transparent background.
         */
        private Dialog createCommentDialog(Context context) {
            final Dialog commentDialog = new Dialog(context);
            View view = LayoutInflater.from(context).inflate(R.layout.layout_comment_bar, null);
            commentEdit = (EditText) view.findViewById(R.id.et_comment);
            sendButton = (Button) view.findViewById(R.id.btn_send);
            commentDialog.setContentView(view);
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Window dialogWindow = commentDialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            dialogWindow.setGravity(Gravity.BOTTOM);
            Rect outRect = new Rect();
            dialogWindow.getDecorView().getWindowVisibleDisplayFrame(outRect);
            lp.height= AppUtil.dpToPx(context,55.0F);
            lp.width = wm.getDefaultDisplay().getWidth();
            dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
            dialogWindow.setAttributes(lp);
            return commentDialog;
        }
    }

    /**
     * Adds the "enter" text and picture grid. gridAdapter caches the grid's adapter between
     * resetHolder and onBindViewHolder.
     */
    public static  class  ImageViewHolder extends  BaseViewHolder {
        TextView enterText;
        NoScrollGridView photoGrid;
        CommentPicAdapter gridAdapter ;
        public ImageViewHolder(View itemView) {
            super(itemView);
            enterText=(TextView) itemView.findViewById(R.id.tv_enter);
            photoGrid=(NoScrollGridView) itemView.findViewById(R.id.gv_pic);
        }

    }

    public static  class  AudioViewHolder extends   BaseViewHolder {
        ImageView playImage;
        public AudioViewHolder(View itemView) {
            super(itemView);
            playImage=(ImageView) itemView.findViewById(R.id.iv_play);
        }
    }

    /**
     * The video frame and thumbnail are resized on every bind, and the play button opens the
     * detail screen with the video URL.
     */
    public  static  class  VideoViewHolder extends  BaseViewHolder{
        FrameLayout videoFrame;
        ImageView videoImage;
        ImageView playButton;
        public VideoViewHolder(View itemView) {
            super(itemView);
            videoFrame=(FrameLayout) itemView.findViewById(R.id.fl_video);
            videoImage=(ImageView) itemView.findViewById(R.id.iv_video);
            playButton=(ImageView) itemView.findViewById(R.id.iv_video_play);
        }
    }
    /**
     * Used in two modes. Sending passes the typed text, isDeleteMode false and a null comment, and
     * a long-press delete passes null text, true and the pressed comment.
     */
    public interface OnCommentActionListener {
        void onCommentAction(CircleItem item,  int position, String comment,boolean isDeleteMode,CircleItem.Comment deleteComment);
    }
    public interface OnLikeChangedListener {
        /**
         * isLike is the toggle's new checked state, and position is the adapter position captured
         * at bind time.
         */
        void onLikeChanged(CircleItem item, boolean isLike, int position);
    }
}
