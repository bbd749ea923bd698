/*
 * Fills the two TextView fields of the introduction activity from the given root view, throwing if
 * either id is missing or not a TextView. unbind() sets both fields back to null and may be called
 * only once.
 */
package com.rensanix.labeltrace.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rensanix.labeltrace.R;

public class LabelIntroduceActivity_ViewBinding implements Unbinder {
    private LabelIntroduceActivity target;

    public LabelIntroduceActivity_ViewBinding(LabelIntroduceActivity target, View source) {
        this.target = target;

        target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
        target.tv_introduce_info = Utils.findRequiredViewAsType(source, R.id.tv_introduce_info, "field 'tv_introduce_info'", TextView.class);
    }

    @Override
    public void unbind() {
        LabelIntroduceActivity target = this.target;
        // Without this check a second unbind() would quietly pass; it throws instead.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tv_title = null;
        target.tv_introduce_info = null;
    }
}
