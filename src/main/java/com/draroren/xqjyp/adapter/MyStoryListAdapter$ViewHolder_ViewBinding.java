/*
 * Connects each view field of a MyStoryListAdapter row holder to its child in the inflated row,
 * and clears those fields again later. The constructor resolves all eight ids through
 * Utils.findRequiredViewAsType, which fails when a view is missing or has another type; unbind()
 * nulls the same eight fields and can run only once per binding.
 */
package com.draroren.xqjyp.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.widget.PlayerUnableSeekBar;

public class MyStoryListAdapter$ViewHolder_ViewBinding implements Unbinder {
    private MyStoryListAdapter.ViewHolder holder;

    /**
     * Stores the holder first so that unbind() can later find and clear the same fields.
     */
    public MyStoryListAdapter$ViewHolder_ViewBinding(MyStoryListAdapter.ViewHolder holder, View view) {
        this.holder = holder;

        holder.tvStoryNewTitle = Utils.findRequiredViewAsType(view, R.id.tv_story_new_title, "field 'tvStoryNewTitle'", TextView.class);
        holder.tvStoryNewContent = Utils.findRequiredViewAsType(view, R.id.tv_story_new_content, "field 'tvStoryNewContent'", TextView.class);
        holder.llStoryBody = Utils.findRequiredViewAsType(view, R.id.ll_story_body, "field 'llStoryBody'", LinearLayout.class);
        holder.ivBtnPlay = Utils.findRequiredViewAsType(view, R.id.iv_btn_play, "field 'ivBtnPlay'", ImageView.class);
        holder.tvStoryNewTitleList = Utils.findRequiredViewAsType(view, R.id.tv_story_new_title_list, "field 'tvStoryNewTitleList'", TextView.class);
        holder.tvStoryNewTime = Utils.findRequiredViewAsType(view, R.id.tv_story_new_time, "field 'tvStoryNewTime'", TextView.class);
        holder.skbProgress = Utils.findRequiredViewAsType(view, R.id.skbProgress, "field 'skbProgress'", PlayerUnableSeekBar.class);
        holder.llStoryContainer = Utils.findRequiredViewAsType(view, R.id.ll_story_container, "field 'llStoryContainer'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        MyStoryListAdapter.ViewHolder holder = this.holder;
        // The first call nulls this.holder, so any later call ends here with an exception.
        if (holder == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.holder = null;

        // Clearing every field drops the holder's references to the row's views.
        holder.tvStoryNewTitle = null;
        holder.tvStoryNewContent = null;
        holder.llStoryBody = null;
        holder.ivBtnPlay = null;
        holder.tvStoryNewTitleList = null;
        holder.tvStoryNewTime = null;
        holder.skbProgress = null;
        holder.llStoryContainer = null;
    }
}
