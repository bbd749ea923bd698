/*
 * Connects the camera layout's views to the matching fields of CameraActivity on construction and
 * clears those fields again on unbind. Each lookup names its field so that a missing or mistyped
 * view fails at once with a readable message.
 */
package com.rensanix.labeltrace.activity;

import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rensanix.labeltrace.R;
import com.rensanix.labeltrace.view.ViewFinderView;

public class CameraActivity_ViewBinding implements Unbinder {
  private CameraActivity target;

  /**
   * source is the view to search, normally the activity's content, so the layout must be set
   * before this runs.
   */
  public CameraActivity_ViewBinding(CameraActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws IllegalStateException when the id is absent or the view is not
    // of the given class, naming the field in the message.
    target.surfaceView = Utils.findRequiredViewAsType(source, R.id.surfaceView, "field 'surfaceView'", SurfaceView.class);
    target.textureView = Utils.findRequiredViewAsType(source, R.id.textureView, "field 'textureView'", TextureView.class);
    target.finderView = Utils.findRequiredViewAsType(source, R.id.finderView, "field 'finderView'", ViewFinderView.class);
    target.tvTest = Utils.findRequiredViewAsType(source, R.id.tv_test, "field 'tvTest'", TextView.class);
    target.ivTest = Utils.findRequiredViewAsType(source, R.id.iv_test, "field 'ivTest'", ImageView.class);
    target.ivXWS = Utils.findRequiredViewAsType(source, R.id.iv_xws, "field 'ivXWS'", ImageView.class);
    target.llSave = Utils.findRequiredViewAsType(source, R.id.ll_save, "field 'llSave'", LinearLayout.class);
    target.pbPrompt = Utils.findRequiredViewAsType(source, R.id.pb_prompt, "field 'pbPrompt'", ProgressBar.class);
    target.tvLight = Utils.findRequiredViewAsType(source, R.id.tv_light, "field 'tvLight'", TextView.class);
    target.rlHelp = Utils.findRequiredViewAsType(source, R.id.rl_help, "field 'rlHelp'", RelativeLayout.class);
    target.svHelp = Utils.findRequiredViewAsType(source, R.id.sv_help, "field 'svHelp'", SurfaceView.class);
  }

  @Override
  public void unbind() {
    CameraActivity target = this.target;
    // A second unbind is refused rather than passing silently, so each binding may be cleared only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is released before its fields are cleared, so the binding no longer holds the
    // activity.
    this.target = null;

    target.surfaceView = null;
    target.textureView = null;
    target.finderView = null;
    target.tvTest = null;
    target.ivTest = null;
    target.ivXWS = null;
    target.llSave = null;
    target.pbPrompt = null;
    target.tvLight = null;
    target.rlHelp = null;
    target.svHelp = null;
  }
}
