/*
 * A blue TextView that shows the names of a post's likes on one line after a heart, with 6dp
 * padding on every side.
 */
package com.draroren.xqjyp.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.TextView;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.entity.CircleItem;

import java.util.List;

/**
 * 动态下的点赞列表：一行显示所有点赞人的名字
 */
public class PraiseListView extends TextView {

    public PraiseListView(Context context) {
        this(context, null);
    }

    public PraiseListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextColor(ContextCompat.getColor(context, R.color.blue));
        // Converts 6dp to pixels, so at density 2.0 this is 12px; fractional results are truncated
        // toward zero.
        int padding = (int) (6 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
    }

    public void setDatas(List<CircleItem.Like> datas) {
        StringBuilder names = new StringBuilder("♥ ");
        // A null list leaves just the heart and its space; for users A and B the text is the
        // heart, A, a full-width comma, then B.
        if (datas != null) {
            for (int i = 0; i < datas.size(); i++) {
                if (i > 0) {
                    names.append("，");
                }
                names.append(datas.get(i).getUsername());
            }
        }
        setText(names);
    }
}
