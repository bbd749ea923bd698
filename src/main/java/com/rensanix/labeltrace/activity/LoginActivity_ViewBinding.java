/*
 * Connects LoginActivity's six view fields to views found by id in a source view, and disconnects
 * them again. The constructor casts each view to its field's type; Utils.findRequiredViewAsType
 * fails when an id is missing, and the failure names the field. unbind() nulls every field and the
 * stored target, so a second call throws.
 */
package com.rensanix.labeltrace.activity;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rensanix.labeltrace.R;

public class LoginActivity_ViewBinding implements Unbinder {
  /**
   * Non-null while bound; unbind() treats null as its already-cleared marker.
   */
  private LoginActivity target;

  public LoginActivity_ViewBinding(LoginActivity target, View source) {
    this.target = target;

    target.et_input_verify_message = Utils.findRequiredViewAsType(source, R.id.et_input_verify_message, "field 'et_input_verify_message'", EditText.class);
    // The field name differs from its id, tv_verify_send_message.
    target.tv_verify_send = Utils.findRequiredViewAsType(source, R.id.tv_verify_send_message, "field 'tv_verify_send'", TextView.class);
    target.btn_login = Utils.findRequiredViewAsType(source, R.id.btn_login, "field 'btn_login'", Button.class);
    target.actv_input_phone = Utils.findRequiredViewAsType(source, R.id.actv_input_phone, "field 'actv_input_phone'", AutoCompleteTextView.class);
    target.iv_verify_img = Utils.findRequiredViewAsType(source, R.id.iv_verify_img, "field 'iv_verify_img'", ImageView.class);
    target.et_input_verify = Utils.findRequiredViewAsType(source, R.id.et_input_verify, "field 'et_input_verify'", EditText.class);
  }

  @Override
  public void unbind() {
    LoginActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.et_input_verify_message = null;
    target.tv_verify_send = null;
    target.btn_login = null;
    target.actv_input_phone = null;
    target.iv_verify_img = null;
    target.et_input_verify = null;
  }
}
