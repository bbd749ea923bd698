/*
 * Butter Knife view binding for TraceSourceActivity. The constructor looks up four views by id
 * under the given root view and stores them in the activity's fields, and unbind clears those
 * fields again. The layout must contain all four views when the binding is created, because each
 * required lookup throws when its id is absent or the view has another type.
 */
package com.rensanix.labeltrace.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rensanix.labeltrace.R;

public class TraceSourceActivity_ViewBinding implements Unbinder {
    private TraceSourceActivity target;

    public TraceSourceActivity_ViewBinding(TraceSourceActivity target, View source) {
        this.target = target;

        target.iv_label = Utils.findRequiredViewAsType(source, R.id.iv_label, "field 'iv_label'", ImageView.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.rv_trace, "field 'recyclerView'", RecyclerView.class);
        target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
        target.tv_title_left = Utils.findRequiredViewAsType(source, R.id.tv_title_left, "field 'tv_title_left'", TextView.class);
    }

    @Override
    public void unbind() {
        TraceSourceActivity target = this.target;
        // Clearing target before the fields makes a second unbind call fail here instead of
        // repeating the work.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.iv_label = null;
        target.recyclerView = null;
        target.tv_title = null;
        target.tv_title_left = null;
    }
}
