/*
 * Binds the banner field of the launch activity from the given root view, throwing if the id is
 * missing or not a BGABanner. unbind() clears the field and throws if called twice.
 */
package com.rensanix.labeltrace.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.rensanix.labeltrace.R;

public class LaunchActivity_ViewBinding implements Unbinder {
    private LaunchActivity target;

    public LaunchActivity_ViewBinding(LaunchActivity target, View source) {
        this.target = target;

        target.bgaBanner = Utils.findRequiredViewAsType(source, R.id.bgaBanner, "field 'bgaBanner'", BGABanner.class);
    }

    @Override
    public void unbind() {
        LaunchActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing the field releases the activity's reference to the banner view.
        target.bgaBanner = null;
    }
}
