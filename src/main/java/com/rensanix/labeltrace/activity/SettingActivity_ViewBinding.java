/*
 * Connects SettingActivity's twelve view fields to views found by id in a source view, casting
 * each to its field type, and clears them again on unbind. Utils.findRequiredViewAsType fails when
 * the layout lacks an id, and the failure names the field, so the layout must contain every id
 * listed. unbind() forgets the target and then nulls every field; the null target is what makes a
 * second unbind throw.
 */
package com.rensanix.labeltrace.activity;

import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rensanix.labeltrace.R;

public class SettingActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind(); null means the bindings are gone.
   */
  private SettingActivity target;

  public SettingActivity_ViewBinding(SettingActivity target, View source) {
    this.target = target;

    // Lookups run in this order. A missing id stops the constructor at that point and leaves the
    // later fields unset.
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    target.tv_version = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'tv_version'", TextView.class);
    target.et_blurryThreshold = Utils.findRequiredViewAsType(source, R.id.et_blurryThreshold, "field 'et_blurryThreshold'", EditText.class);
    target.switch_blurry = Utils.findRequiredViewAsType(source, R.id.switch_blurry, "field 'switch_blurry'", Switch.class);
    target.switch_saveImg = Utils.findRequiredViewAsType(source, R.id.switch_saveImg, "field 'switch_saveImg'", Switch.class);
    target.tv_agreement = Utils.findRequiredViewAsType(source, R.id.tv_agreement, "field 'tv_agreement'", TextView.class);
    target.btn_test = Utils.findRequiredViewAsType(source, R.id.btn_test, "field 'btn_test'", Button.class);
    target.et_xwsThreshold = Utils.findRequiredViewAsType(source, R.id.et_xwsThreshold, "field 'et_xwsThreshold'", EditText.class);
    target.et_alignScore = Utils.findRequiredViewAsType(source, R.id.et_alignScore, "field 'et_alignScore'", EditText.class);
    target.et_alignScore2 = Utils.findRequiredViewAsType(source, R.id.et_alignScore2, "field 'et_alignScore2'", EditText.class);
    target.et_alignScore3 = Utils.findRequiredViewAsType(source, R.id.et_alignScore3, "field 'et_alignScore3'", EditText.class);
    target.cl_setting = Utils.findRequiredViewAsType(source, R.id.cl_setting, "field 'cl_setting'", ConstraintLayout.class);
  }

  @Override
  public void unbind() {
    SettingActivity target = this.target;
    // Clearing the target first means a repeat call fails at the check above instead of touching
    // the activity again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling drops the activity's references to the views of its layout.
    target.tv_title = null;
    target.tv_version = null;
    target.et_blurryThreshold = null;
    target.switch_blurry = null;
    target.switch_saveImg = null;
    target.tv_agreement = null;
    target.btn_test = null;
    target.et_xwsThreshold = null;
    target.et_alignScore = null;
    target.et_alignScore2 = null;
    target.et_alignScore3 = null;
    target.cl_setting = null;
  }
}
