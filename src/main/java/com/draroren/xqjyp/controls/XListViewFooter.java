/*
 * The footer row for XListView: it inflates xlistview_footer, switches by state between a hint
 * text and a progress view, and exposes the content view's bottom margin and height, which
 * XListView grows during a pull-up and animates back to 0.
 */
package com.draroren.xqjyp.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draroren.xqjyp.R;

public class XListViewFooter extends LinearLayout {

	// 视图状态
	public final static int STATE_NORMAL = 0;
	public final static int STATE_READY = 1;
	public final static int STATE_LOADING = 2;

	private Context context;

	private View contentView;//底部下拉布局
	private View progressBar;//监测加载更多数据时显示进度的布局
	private TextView hintView;//提示监客户下拉加载布局
	
	 /**
     * 设置传递的text
     * @param text
     */
    public void setFooterText(String text){
    	if(hintView!=null){
    		hintView.setText(text);
    	}
    }

	public XListViewFooter(Context context) {
		super(context);
		initView(context);
	}

	public XListViewFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	/**
	 * Both views are hidden first so that one is shown: READY shows the hint with the footer
	 * label, LOADING shows the progress view, and NORMAL or any other value shows the hint with
	 * the more label.
	 */
	public void setState(int state) {
		hintView.setVisibility(View.INVISIBLE);
		progressBar.setVisibility(View.INVISIBLE);
		if (state == STATE_READY) {
			hintView.setVisibility(View.VISIBLE);
			hintView.setText(R.string.pull_to_refresh_footer_label);
		} else if (state == STATE_LOADING) {
			progressBar.setVisibility(View.VISIBLE);
		} else {
			hintView.setVisibility(View.VISIBLE);
			hintView.setText(R.string.pull_to_refresh_more_label);
		}
	}

	/**
	 * Negative heights are ignored, so a drag back toward the list cannot shrink the margin below
	 * 0.
	 */
	public void setBottomMargin(int height) {
		if (height < 0)
			return;
		// The cast requires contentView's parent in the layout to be a LinearLayout.
		LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
		lp.bottomMargin = height;
		contentView.setLayoutParams(lp);
	}

	public int getBottomMargin() {
		LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
		return lp.bottomMargin;
	}

	/**
	 * 隐藏底部布局
	 */
	public void hideFooter() {
		// Only the content height is set to 0; showFooter restores WRAP_CONTENT, and the bottom
		// margin is kept.
		LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
		lp.height = 0;
		contentView.setLayoutParams(lp);
	}

	/**
	 * 显示底部布局
	 */
	public void showFooter() {
		LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
		lp.height = LayoutParams.WRAP_CONTENT;
		contentView.setLayoutParams(lp);
	}

	private void initView(Context context) {
		this.context = context;
		LinearLayout moreView = (LinearLayout)LayoutInflater.from(this.context).inflate(R.layout.xlistview_footer, null);
		addView(moreView);
		// The layout was inflated without a parent, so its parameters are set after addView to
		// make it fill the width.
		moreView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		contentView = moreView.findViewById(R.id.xlistview_footer_content);
		progressBar = moreView.findViewById(R.id.xlistview_footer_progressbar);
		hintView = (TextView) moreView.findViewById(R.id.xlistview_footer_hint_textview);
	}
}
