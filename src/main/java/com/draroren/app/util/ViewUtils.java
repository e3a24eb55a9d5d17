/*
 * Sizes a view by fractions of the screen width, either the width alone or both width and height,
 * so its proportions stay the same on screens of different sizes.
 */
package com.draroren.app.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * 按屏幕宽度的比例设置控件尺寸
 */
public class ViewUtils {

	/** 宽、高分别设为屏幕宽度的 widthRatio、heightRatio 倍 */
	public static void setViewSize(Context context, View view, float widthRatio, float heightRatio) {
		int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		if (lp == null) {
			// A view that has no layout params yet gets new ones; both dimensions are overwritten
			// right after.
			lp = new ViewGroup.LayoutParams(0, 0);
		}
		lp.width = (int) (screenWidth * widthRatio);
		// The height is also derived from the screen width; e.g. a 1080-pixel screen with ratios
		// 0.5 and 0.25 gives 540 by 270.
		lp.height = (int) (screenWidth * heightRatio);
		view.setLayoutParams(lp);
	}

	/** 宽设为屏幕宽度的 widthRatio 倍 */
	public static void setViewWidth(Context context, View view, float widthRatio) {
		int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		if (lp == null) {
			// New params keep the height as WRAP_CONTENT, since only the width is set here.
			lp = new ViewGroup.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		lp.width = (int) (screenWidth * widthRatio);
		view.setLayoutParams(lp);
	}
}
