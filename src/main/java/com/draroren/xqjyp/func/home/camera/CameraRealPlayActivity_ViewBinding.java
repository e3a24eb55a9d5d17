/*
 * Binds CameraRealPlayActivity's control bar, traffic text and header fields to views under the
 * source view, and routes fullscreen_button clicks to onFullscreenButtonClicked. unbind clears
 * those fields and the click listener, and throws if called a second time.
 */
package com.draroren.xqjyp.func.home.camera;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draroren.xqjyp.R;

public class CameraRealPlayActivity_ViewBinding implements Unbinder {
  private CameraRealPlayActivity target;

  /**
   * Kept so unbind can remove the click listener set on it.
   */
  private View fullscreenButton;

  @UiThread
  public CameraRealPlayActivity_ViewBinding(final CameraRealPlayActivity target, View source) {
    this.target = target;

    View view;
    target.mRealplayControlRl = Utils.findRequiredViewAsType(source, R.id.realplay_control_rl, "field 'mRealplayControlRl'", LinearLayout.class);
    target.mRealPlayFlowTv = Utils.findRequiredViewAsType(source, R.id.realplay_flow_tv, "field 'mRealPlayFlowTv'", TextView.class);
    target.mRlHeader = Utils.findRequiredViewAsType(source, R.id.rl_header, "field 'mRlHeader'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.fullscreen_button, "method 'onFullscreenButtonClicked'");
    fullscreenButton = view;
    // ButterKnife's debouncing listener drops a click that arrives before the previous one has
    // been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFullscreenButtonClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CameraRealPlayActivity target = this.target;
    // target becomes null just below, so a second unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRealplayControlRl = null;
    target.mRealPlayFlowTv = null;
    target.mRlHeader = null;

    // Removing the listener drops its captured reference to the activity.
    fullscreenButton.setOnClickListener(null);
    fullscreenButton = null;
  }
}
