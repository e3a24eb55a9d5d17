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
    private ColorGradient c;

    /** 偏移为1时的字体大小 */
    private float a = -1;

    /** 偏移为0时的字体大小 */
    private float b = -1;

    /** 两个字体大小之差 */
    private float d = -1;

    /** 字体大小是否以像素为单位 */
    private boolean e = false;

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
    		
    		// Clearing e means sizes are always applied in the default unit (sp); the pixel branch
    		// runs only when e is true.
    		e = false;
    		a = max;
    		b = min;
    		// With max 18 and min 14, d is 4, so an offset of 0.5 gives size 16.
    		d = max - min;
    	}
    	return this;
    }

    /**
     * 设置字体颜色范围
     * 
     * @param unselectColor
     * @param selectColor
     * @return
     */
    public final OnTransitionTextListener setColor(int unselectColor, int selectColor)
    {
    	// Colour argument order is select then unselect, over 100 steps; the offset times 100 maps
    	// 0..1 onto 0..100.
    	c = new ColorGradient(selectColor, unselectColor, 100);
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
        if (c != null)
        {
            tv.setTextColor(c.getColor((int) (positionOffset * 100)));
        }
        
        // Size changes only when both sizes are positive; the -1 defaults leave the text size
        // untouched.
        if (b > 0 && a > 0)
        {
        	if (e)
        	{
        		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, b + d * positionOffset);
        	}
        	else
        	{
        		tv.setTextSize(b + d * positionOffset);
        	}
        }
    }
}
