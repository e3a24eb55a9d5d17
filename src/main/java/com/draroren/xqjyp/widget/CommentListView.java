/*
 * Builds a vertical list of comment rows from a list of comments and a total comment count. Each
 * setter rebuilds every row from scratch. Each row shows the author's name in blue, then a colon
 * and the text, and a long press reports the row's index to the listener. When the total is larger
 * than the number of comments given, a grey "see all" row is added at the end, and clicking it
 * calls the more-listener. Listeners are looked up at click time, so they can be set before or
 * after the data.
 */
package com.draroren.xqjyp.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.entity.CircleItem;

import java.util.List;

/**
 * 动态下的评论列表：每条评论一行“名字：内容”，评论总数多于已给出的条数时末尾加一行“查看全部”
 */
public class CommentListView extends LinearLayout {

    public interface OnCommentMoreListener {
        void onMoreClick(View view);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(int position);
    }

    private List<CircleItem.Comment> datas;
    private int commentNum;
    private OnCommentMoreListener onCommentMoreListener;
    private OnItemLongClickListener onItemLongClickListener;

    public CommentListView(Context context) {
        this(context, null);
    }

    public CommentListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
        // The count is read only while the rows are rebuilt, so calling setDatas and then
        // setCommentNum builds the rows twice; the second build shows the final state.
        notifyDataSetChanged();
    }

    public void setDatas(List<CircleItem.Comment> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    public void setOnCommentMoreListener(OnCommentMoreListener listener) {
        onCommentMoreListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        onItemLongClickListener = listener;
    }

    private void notifyDataSetChanged() {
        removeAllViews();
        // A null list gives zero rows, so with commentNum 5 only the "see all" row appears.
        int count = datas == null ? 0 : datas.size();
        for (int i = 0; i < count; i++) {
            addView(createItemView(i, datas.get(i)));
        }
        // For example, commentNum 12 with 3 comments gives three rows and then "查看全部12条评论". With
        // 12 comments given, no extra row is added.
        if (commentNum > count) {
            TextView moreView = createTextView();
            moreView.setText("查看全部" + commentNum + "条评论");
            moreView.setTextColor(ContextCompat.getColor(getContext(), R.color.gray));
            moreView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onCommentMoreListener != null) {
                        onCommentMoreListener.onMoreClick(v);
                    }
                }
            });
            addView(moreView);
        }
    }

    private View createItemView(final int position, CircleItem.Comment comment) {
        TextView itemView = createTextView();
        SpannableStringBuilder text = new SpannableStringBuilder();
        // A null name becomes empty, so the colour span covers zero characters and the row starts
        // with the colon.
        String name = comment.getUsername() == null ? "" : comment.getUsername();
        text.append(name);
        text.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.blue)),
                0, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.append("：");
        if (comment.getContent() != null) {
            text.append(comment.getContent());
        }
        itemView.setText(text);
        itemView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onItemLongClickListener != null) {
                    // Returning true consumes the long press. Without a listener, returning false
                    // leaves the event to the view's default handling.
                    onItemLongClickListener.onItemLongClick(position);
                    return true;
                }
                return false;
            }
        });
        return itemView;
    }

    private TextView createTextView() {
        TextView textView = new TextView(getContext());
        textView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_dark));
        // 4 dp is converted to pixels at the screen density. Horizontal padding is twice that, so
        // on a density-2 screen it is 16 px on the sides and 8 px on top and bottom.
        int padding = (int) (4 * getResources().getDisplayMetrics().density);
        textView.setPadding(padding * 2, padding, padding * 2, padding);
        return textView;
    }
}
