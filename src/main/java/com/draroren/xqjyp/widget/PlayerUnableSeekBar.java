/*
 * A SeekBar that still draws progress set from code but swallows every touch, so the user cannot
 * drag it.
 */
package com.draroren.xqjyp.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * 只显示播放进度的SeekBar：用户不能拖动
 */
public class PlayerUnableSeekBar extends SeekBar {

    public PlayerUnableSeekBar(Context context) {
        super(context);
    }

    public PlayerUnableSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerUnableSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The lint warning covers a touch override that does not call performClick; touches are never
     * handled here, so there is no click to report.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The touch is consumed so it neither moves the thumb nor reaches the parent.
        return true;
    }
}
