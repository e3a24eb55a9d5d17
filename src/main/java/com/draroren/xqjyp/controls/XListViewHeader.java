/*
 * Pull-down header for a list view. A layout is inflated into a zero-height container pinned to
 * the bottom, so raising its height reveals the content from the bottom edge up. setState moves
 * among three states: 0 normal, 1 release to refresh, 2 refreshing. Each state change swaps the
 * arrow and the progress bar, rotates the arrow and changes the hint text. XListViewOnlyBottom
 * drives setVisiableHeight and reads getVisiableHeight while it animates the header.
 */
package com.draroren.xqjyp.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.draroren.xqjyp.R;

/**
 * 下拉刷新头
 */
public class XListViewHeader extends LinearLayout {
    // 容器
    private LinearLayout contentView;
    // 箭头图片
    private ImageView arrowView;
    /**
     * Shown only in state 2, in place of the arrow.
     */
    private ProgressBar progressBar;
    // 提示语
    private TextView hintTextView;
    // 当前HEAD状态：0 正常，1 松开刷新，2 刷新中
    private int state = 0;
    private Animation rotateUpAnimation;
    private Animation rotateDownAnimation;
    /**
     * Milliseconds used by both arrow rotations.
     */
    private final int rotateDuration = 180;

    public XListViewHeader(Context context) {
        super(context);
        initView(context);
    }

    public XListViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // INIT HEADER
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
        // Inflated with no parent, so the layout params used are the lp passed to addView below.
        contentView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
        // Added with zero height, so the header starts fully hidden.
        addView(contentView, lp);
        // Bottom gravity keeps the content against the lower edge while the visible height grows.
        setGravity(Gravity.BOTTOM);

        // 初始化视图
        arrowView = (ImageView) findViewById(R.id.xlistview_header_arrow);
        hintTextView = (TextView) findViewById(R.id.xlistview_header_hint_textview);
        progressBar = (ProgressBar) findViewById(R.id.xlistview_header_progressbar);

        // 向上型旋转动画
        rotateUpAnimation = new RotateAnimation(0.0f, -180.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateUpAnimation.setDuration(rotateDuration);
        // setFillAfter keeps the arrow at -180 degrees once the animation ends, which is where
        // rotateDownAnimation starts.
        rotateUpAnimation.setFillAfter(true);
        // 向下型旋转动画
        rotateDownAnimation = new RotateAnimation(-180.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateDownAnimation.setDuration(rotateDuration);
        rotateDownAnimation.setFillAfter(true);
    }

    /**
     * 设置刷新的状态
     */
    public void setState(int state) {
        // Repeating the current state returns at once, so the arrow animation is not restarted.
        if (state == this.state) return;

        // Entering state 2 clears the held rotation before the arrow is hidden. Every other state
        // shows the arrow again.
        if (state == 2) { // 显示进度
            arrowView.clearAnimation();
            arrowView.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        } else { // 显示箭头图片
            arrowView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
        }

        switch (state) {
            case 0: // 显示箭头图片
                // Going from 1 back to 0 rotates the arrow down. Coming from 2, the animation is
                // cleared instead, because no rotation is held.
                if (this.state == 1) {
                    arrowView.startAnimation(rotateDownAnimation);
                }
                if (this.state == 2) {
                    arrowView.clearAnimation();
                }
                hintTextView.setText(R.string.pull_to_refresh_pull_label);
                break;
            case 1:
                if (this.state != 1) {
                    arrowView.clearAnimation();
                    arrowView.startAnimation(rotateUpAnimation);
                    hintTextView.setText(R.string.pull_to_refresh_release_label);
                }
                break;
            case 2:
                hintTextView.setText(R.string.pull_to_refresh_refreshing_label);
                break;
            // Other values still reach the visibility switch above and are stored, but the text
            // stays unchanged.
            default:
        }

        // The state is stored last because the branches above compare against the previous value
        // in this.state.
        this.state = state;
    }

    /**
     * 设置可视区域的高度
     */
    public void setVisiableHeight(int height) {
        // Negative heights are clamped, so -5 becomes 0.
        if (height < 0) {
            height = 0;
        }
        // These are the LinearLayout params that initView passed to addView, which is why the cast
        // holds.
        LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
        lp.height = height;
        contentView.setLayoutParams(lp);
    }

    /**
     * 获取可视区域的高度
     */
    public int getVisiableHeight() {
        // getHeight reports the last laid-out height, so it can lag a setVisiableHeight call until
        // the next layout pass.
        return contentView.getHeight();
    }
}
