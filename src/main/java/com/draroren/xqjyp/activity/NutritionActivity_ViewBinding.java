/*
 * Binds the rv_content view to NutritionActivity's mRvContent when constructed and clears it on
 * unbind. unbind can succeed only once; a second call throws IllegalStateException.
 */
package com.draroren.xqjyp.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draroren.xqjyp.R;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

public class NutritionActivity_ViewBinding implements Unbinder {
    private NutritionActivity target;

    public NutritionActivity_ViewBinding(NutritionActivity target, View source) {
        this.target = target;

        // Throws if the view is missing or is not a SuperRecyclerView.
        target.mRvContent = Utils.findRequiredViewAsType(source, R.id.rv_content, "field 'mRvContent'", SuperRecyclerView.class);
    }

    @Override
    public void unbind() {
        NutritionActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRvContent = null;
    }
}
