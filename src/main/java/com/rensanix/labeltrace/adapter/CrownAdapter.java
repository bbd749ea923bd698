/*
 * List adapter for crown name strings built on BaseQuickAdapter: each row comes from the layout id
 * passed in, and convert hands the row's name and the id of its delete view to the view holder.
 */
package com.rensanix.labeltrace.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.rensanix.labeltrace.R;

import java.util.List;

public class CrownAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    private Context context;

    public CrownAdapter(int layoutResId, List<String> data, Context context) {
        super(layoutResId, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, final String crownName) {
        helper.a(R.id.tv_crown_item, crownName);
        helper.a(R.id.tv_crown_item_delete);
    }
}
