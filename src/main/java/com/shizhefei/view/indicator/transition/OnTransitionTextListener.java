package com.shizhefei.view.indicator.transition;

import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.shizhefei.view.indicator.Indicator;
import com.shizhefei.view.utils.ColorGradient;

/**
 * 文字选中状从一种效果到另外一种效果的实现，
 * 目前只支持颜色递变和大小递变
 */
public class OnTransitionTextListener implements Indicator.OnTransitionListener
{

    /** 颜色渐变，未设置时为null */
    private ColorGradient gradient;

    /** 偏移为1时的字体大小 */
    private float selectSize = -1;

    /** 偏移为0时的字体大小 */
    private float unSelectSize = -1;

    /** 两个字体大小之差 */
    private float dFontSize = -1;

    /** 字体大小是否以像素为单位 */
    private boolean isPx = false;

    /**
     * 设置字体大小范围
     * 
     * @param max
     * @param min
     * @return
     */
    public final OnTransitionTextListener setSize(float max, float min)
    {
    	{
    		
    		// Clearing isPx means sizes are always applied in the default unit (sp); the pixel branch
    		// runs only when isPx is true.
    		isPx = false;
    		selectSize = max;
    		unSelectSize = min;
    		// With max 18 and min 14, dFontSize is 4, so an offset of 0.5 gives size 16.
    		dFontSize = max - min;
    	}
    	return this;
    }

    /**
     * 设置字体颜色范围
     * 
     * @param selectColor
     * @param unselectColor
     * @return
     */
    public final OnTransitionTextListener setColor(int selectColor, int unselectColor)
    {
    	// The gradient runs from the unselected colour at offset 0 to the selected one at offset 1,
    	// over 100 steps; the offset times 100 maps 0..1 onto 0..100.
    	gradient = new ColorGradient(unselectColor, selectColor, 100);
        return this;
    }

    /**
     * 应该返回一个和字体有关的View 实现此方法 此类会根据您返回的TextView进行以下操作
     * setTextColor setTextSize
     * 
     * @param view
     *            对应的子View
     * @return 和字体有关的View
     */
    public TextView getTextView(View view, int postion)
    {
        // Assumes the child view is itself a TextView; anything else throws ClassCastException
        // unless this method is overridden.
        return (TextView) view;
    }

    @Override
    public void onTransition(View view, int position, float positionOffset)
    {
        TextView tv = getTextView(view, position);
        if (gradient != null)
        {
            tv.setTextColor(gradient.getColor((int) (positionOffset * 100)));
        }
        
        // Size changes only when both sizes are positive; the -1 defaults leave the text size
        // untouched.
        if (unSelectSize > 0 && selectSize > 0)
        {
        	if (isPx)
        	{
        		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, unSelectSize + dFontSize * positionOffset);
        	}
        	else
        	{
        		tv.setTextSize(unSelectSize + dFontSize * positionOffset);
        	}
        }
    }
}
