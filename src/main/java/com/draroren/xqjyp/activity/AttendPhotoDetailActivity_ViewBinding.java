/*
 * Connects AttendPhotoDetailActivity's ivAttendPhoto field to the iv_attend_photo view inside a
 * given root view, and clears the field again on unbind. The constructor does the lookup; unbind
 * is allowed once.
 */
package com.draroren.xqjyp.activity;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draroren.xqjyp.R;

public class AttendPhotoDetailActivity_ViewBinding implements Unbinder {
  private AttendPhotoDetailActivity target;

  public AttendPhotoDetailActivity_ViewBinding(AttendPhotoDetailActivity target, View source) {
    this.target = target;

    target.ivAttendPhoto = Utils.findRequiredViewAsType(source, R.id.iv_attend_photo, "field 'ivAttendPhoto'", ImageView.class);
  }

  @Override
  public void unbind() {
    AttendPhotoDetailActivity target = this.target;
    // A second unbind finds target already null and throws, so callers must unbind exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivAttendPhoto = null;
  }
}
