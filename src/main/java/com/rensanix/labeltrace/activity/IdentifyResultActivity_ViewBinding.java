/*
 * Links each of IdentifyResultActivity's six annotated view fields to the view with the matching
 * id inside source; unbind later sets them all back to null.
 */
package com.rensanix.labeltrace.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rensanix.labeltrace.R;

public class IdentifyResultActivity_ViewBinding implements Unbinder {
  private IdentifyResultActivity target;

  public IdentifyResultActivity_ViewBinding(IdentifyResultActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws an exception naming the field if the id is absent from source
    // or the view is not of the requested class.
    target.iv_identify_icon = Utils.findRequiredViewAsType(source, R.id.iv_identify_icon, "field 'iv_identify_icon'", ImageView.class);
    target.tv_identify_result = Utils.findRequiredViewAsType(source, R.id.tv_identify_result, "field 'tv_identify_result'", TextView.class);
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    target.btn_trace_source = Utils.findRequiredViewAsType(source, R.id.btn_trace_source, "field 'btn_trace_source'", Button.class);
    target.btn_contact_service = Utils.findRequiredViewAsType(source, R.id.btn_contact_service, "field 'btn_contact_service'", Button.class);
    target.btn_cause = Utils.findRequiredViewAsType(source, R.id.btn_cause, "field 'btn_cause'", Button.class);
  }

  @Override
  public void unbind() {
    IdentifyResultActivity target = this.target;
    // A second unbind throws, because target is cleared on the first call and every later call
    // hits this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_identify_icon = null;
    target.tv_identify_result = null;
    target.tv_title = null;
    target.btn_trace_source = null;
    target.btn_contact_service = null;
    target.btn_cause = null;
  }
}
