/*
 * Connects CameraActivity's mRvCamera field to the rv_camera view under the given source view, and
 * sets it back to null on unbind.
 */
package com.draroren.xqjyp.func.home.camera;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draroren.xqjyp.R;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

public class CameraActivity_ViewBinding implements Unbinder {
  private CameraActivity target;

  @UiThread
  public CameraActivity_ViewBinding(CameraActivity target, View source) {
    this.target = target;

    // Throws if the layout has no rv_camera view or if that view is not a SuperRecyclerView.
    target.mRvCamera = Utils.findRequiredViewAsType(source, R.id.rv_camera, "field 'mRvCamera'", SuperRecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CameraActivity target = this.target;
    // target becomes null just below, so a second unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRvCamera = null;
  }
}
