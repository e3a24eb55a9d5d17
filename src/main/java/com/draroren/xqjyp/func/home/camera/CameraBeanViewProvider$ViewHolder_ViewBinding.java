/*
 * Fills a CameraBeanViewProvider.ViewHolder's name text and row layout fields from views under its
 * item view, and clears them on unbind.
 */
package com.draroren.xqjyp.func.home.camera;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draroren.xqjyp.R;

public class CameraBeanViewProvider$ViewHolder_ViewBinding implements Unbinder {
  private CameraBeanViewProvider.ViewHolder target;

  @UiThread
  public CameraBeanViewProvider$ViewHolder_ViewBinding(CameraBeanViewProvider.ViewHolder target,
      View source) {
    this.target = target;

    // Each required lookup throws if the item layout lacks the id or holds another view type
    // there.
    target.mTvCameraName = Utils.findRequiredViewAsType(source, R.id.tv_camera_name, "field 'mTvCameraName'", TextView.class);
    target.mLlCameraItem = Utils.findRequiredViewAsType(source, R.id.ll_camera_item, "field 'mLlCameraItem'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CameraBeanViewProvider.ViewHolder target = this.target;
    // Clearing target first makes a second unbind throw, so the holder's bindings are released
    // only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvCameraName = null;
    target.mLlCameraItem = null;
  }
}
