/*
 * Connects each view field of a NutritionAdapter row holder to its child in the inflated row, and
 * clears those fields on unbind. The constructor resolves all six ids through
 * Utils.findRequiredViewAsType, which fails when a view is missing or has another type; unbind()
 * nulls the same six fields.
 */
package com.draroren.xqjyp.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draroren.xqjyp.R;

public class NutritionAdapter$NutritionViewHolder_ViewBinding implements Unbinder {
    private NutritionAdapter.NutritionViewHolder holder;

    public NutritionAdapter$NutritionViewHolder_ViewBinding(NutritionAdapter.NutritionViewHolder holder, View view) {
        this.holder = holder;

        holder.mLlTime = Utils.findRequiredViewAsType(view, R.id.ll_theme_story_time, "field 'mLlTime'", LinearLayout.class);
        holder.mTvNutritionTitle = Utils.findRequiredViewAsType(view, R.id.tv_theme_story_theme, "field 'mTvNutritionTitle'", TextView.class);
        // This id is looked up as a Button, which matches the holder field's declared type.
        holder.mImgDelete = Utils.findRequiredViewAsType(view, R.id.img_theme_story_delete, "field 'mImgDelete'", Button.class);
        holder.mIvNutritionPic = Utils.findRequiredViewAsType(view, R.id.iv_theme_story_pic, "field 'mIvNutritionPic'", ImageView.class);
        holder.mTvTime = Utils.findRequiredViewAsType(view, R.id.tv_theme_story_time_2, "field 'mTvTime'", TextView.class);
        holder.mLlItemGroup = Utils.findRequiredViewAsType(view, R.id.ll_item_group, "field 'mLlItemGroup'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        NutritionAdapter.NutritionViewHolder holder = this.holder;
        // unbind() can run once: the first call nulls this.holder, so a second call throws here.
        if (holder == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.holder = null;

        holder.mLlTime = null;
        holder.mTvNutritionTitle = null;
        holder.mImgDelete = null;
        holder.mIvNutritionPic = null;
        holder.mTvTime = null;
        holder.mLlItemGroup = null;
    }
}
