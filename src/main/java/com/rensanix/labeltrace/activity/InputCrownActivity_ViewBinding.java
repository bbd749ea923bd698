/*
 * Connects the activity's view fields to the views in an inflated layout, and later disconnects
 * them. The constructor must run after the layout exists, because each field is filled by looking
 * up its id under the given root view. The lookup fails at once with an exception if a view is
 * missing or has another type, so a layout change that drops or retypes an id breaks binding, not
 * some later use. unbind() reverses every assignment, and may run only once per binding.
 */
package com.rensanix.labeltrace.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rensanix.labeltrace.R;

public class InputCrownActivity_ViewBinding implements Unbinder {
    /**
     * The activity whose fields are filled; it stays set until unbind() runs, and null afterwards
     * marks the binding as cleared.
     */
    private InputCrownActivity target;

    /**
     * source is the root of the inflated layout, usually the activity's decor view; every id below
     * is searched for beneath it.
     */
    public InputCrownActivity_ViewBinding(InputCrownActivity target, View source) {
        this.target = target;

        // The quoted text only names the field in the exception message when the view cannot be
        // found or cast.
        target.iv_crown_label = Utils.findRequiredViewAsType(source, R.id.iv_crown_label, "field 'iv_crown_label'", ImageView.class);
        target.btn_identify_again = Utils.findRequiredViewAsType(source, R.id.btn_identify_again, "field 'btn_identify_again'", Button.class);
        target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
        // Each EditText is followed by ten TextViews bound the same way; the second group uses ids
        // ending in _two, so the two groups must stay in step in the layout.
        target.et_crown_one = Utils.findRequiredViewAsType(source, R.id.et_crown_one, "field 'et_crown_one'", EditText.class);
        target.tv_input1 = Utils.findRequiredViewAsType(source, R.id.tv_input1, "field 'tv_input1'", TextView.class);
        target.tv_input2 = Utils.findRequiredViewAsType(source, R.id.tv_input2, "field 'tv_input2'", TextView.class);
        target.tv_input3 = Utils.findRequiredViewAsType(source, R.id.tv_input3, "field 'tv_input3'", TextView.class);
        target.tv_input4 = Utils.findRequiredViewAsType(source, R.id.tv_input4, "field 'tv_input4'", TextView.class);
        target.tv_input5 = Utils.findRequiredViewAsType(source, R.id.tv_input5, "field 'tv_input5'", TextView.class);
        target.tv_input6 = Utils.findRequiredViewAsType(source, R.id.tv_input6, "field 'tv_input6'", TextView.class);
        target.tv_input7 = Utils.findRequiredViewAsType(source, R.id.tv_input7, "field 'tv_input7'", TextView.class);
        target.tv_input8 = Utils.findRequiredViewAsType(source, R.id.tv_input8, "field 'tv_input8'", TextView.class);
        target.tv_input9 = Utils.findRequiredViewAsType(source, R.id.tv_input9, "field 'tv_input9'", TextView.class);
        target.tv_input10 = Utils.findRequiredViewAsType(source, R.id.tv_input10, "field 'tv_input10'", TextView.class);
        target.et_crown_two = Utils.findRequiredViewAsType(source, R.id.et_crown_two, "field 'et_crown_two'", EditText.class);
        target.tv_input1_two = Utils.findRequiredViewAsType(source, R.id.tv_input1_two, "field 'tv_input1_two'", TextView.class);
        target.tv_input2_two = Utils.findRequiredViewAsType(source, R.id.tv_input2_two, "field 'tv_input2_two'", TextView.class);
        target.tv_input3_two = Utils.findRequiredViewAsType(source, R.id.tv_input3_two, "field 'tv_input3_two'", TextView.class);
        target.tv_input4_two = Utils.findRequiredViewAsType(source, R.id.tv_input4_two, "field 'tv_input4_two'", TextView.class);
        target.tv_input5_two = Utils.findRequiredViewAsType(source, R.id.tv_input5_two, "field 'tv_input5_two'", TextView.class);
        target.tv_input6_two = Utils.findRequiredViewAsType(source, R.id.tv_input6_two, "field 'tv_input6_two'", TextView.class);
        target.tv_input7_two = Utils.findRequiredViewAsType(source, R.id.tv_input7_two, "field 'tv_input7_two'", TextView.class);
        target.tv_input8_two = Utils.findRequiredViewAsType(source, R.id.tv_input8_two, "field 'tv_input8_two'", TextView.class);
        target.tv_input9_two = Utils.findRequiredViewAsType(source, R.id.tv_input9_two, "field 'tv_input9_two'", TextView.class);
        target.tv_input10_two = Utils.findRequiredViewAsType(source, R.id.tv_input10_two, "field 'tv_input10_two'", TextView.class);
        // Here the field name differs from the id: recyclerView is bound to rv_crown, so renaming
        // either needs this line changed.
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.rv_crown, "field 'recyclerView'", RecyclerView.class);
        target.et_crown_only = Utils.findRequiredViewAsType(source, R.id.et_crown_only, "field 'et_crown_only'", EditText.class);
    }

    @Override
    public void unbind() {
        // Reading the field into a local first lets the fields below still be cleared after
        // this.target is set to null.
        InputCrownActivity target = this.target;
        // A second call finds target already null and throws instead of quietly doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Setting every bound field to null drops the activity's references to the view tree so it
        // is not held after teardown; the views themselves are left as they are.
        target.iv_crown_label = null;
        target.btn_identify_again = null;
        target.tv_title = null;
        target.et_crown_one = null;
        target.tv_input1 = null;
        target.tv_input2 = null;
        target.tv_input3 = null;
        target.tv_input4 = null;
        target.tv_input5 = null;
        target.tv_input6 = null;
        target.tv_input7 = null;
        target.tv_input8 = null;
        target.tv_input9 = null;
        target.tv_input10 = null;
        target.et_crown_two = null;
        target.tv_input1_two = null;
        target.tv_input2_two = null;
        target.tv_input3_two = null;
        target.tv_input4_two = null;
        target.tv_input5_two = null;
        target.tv_input6_two = null;
        target.tv_input7_two = null;
        target.tv_input8_two = null;
        target.tv_input9_two = null;
        target.tv_input10_two = null;
        target.recyclerView = null;
        target.et_crown_only = null;
    }
}
