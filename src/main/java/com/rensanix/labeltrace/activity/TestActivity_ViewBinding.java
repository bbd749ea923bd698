/*
 * Connects TestActivity's three annotated view fields to views looked up by id in the given root
 * view. unbind clears them again.
 */
package com.rensanix.labeltrace.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rensanix.labeltrace.R;

public class TestActivity_ViewBinding implements Unbinder {
  private TestActivity target;

  public TestActivity_ViewBinding(TestActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing or the view has a different type; the
    // quoted name appears in that message.
    target.ivTest = Utils.findRequiredViewAsType(source, R.id.iv_src, "field 'ivTest'", ImageView.class);
    target.tvTest = Utils.findRequiredViewAsType(source, R.id.tv_test_info, "field 'tvTest'", TextView.class);
    target.pbPrompt = Utils.findRequiredViewAsType(source, R.id.pb_prompt, "field 'pbPrompt'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    TestActivity target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivTest = null;
    target.tvTest = null;
    target.pbPrompt = null;
  }
}
