/*
 * Adapter for trace records, each a map from field name to value. convert writes each entry into
 * one row's name and value views. After layout it checks whether the value text was cut off with
 * an ellipsis, and if so it makes one more holder call on the value view. Keys containing 哈希 get
 * that extra call straight away.
 */
package com.rensanix.labeltrace.adapter;

import android.content.Context;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.rensanix.labeltrace.R;

import java.util.List;
import java.util.Map;

public class TraceAdapter extends BaseQuickAdapter<Map<String, String>, BaseViewHolder> {

    private Context context;

    public TraceAdapter(int layoutResId, List<Map<String, String>> data, Context context) {
        super(layoutResId, data);
        this.context = context;
    }

    @Override
    protected void convert(final BaseViewHolder helper, Map<String, String> item) {

        // Every iteration writes to the same two views, so the row ends up showing whichever entry
        // the map's iteration visits last.
        for (final String name : item.keySet()) {
            String value = item.get(name);
            helper.a(R.id.tv_trace_name, name);
            helper.a(R.id.tv_trace_value, value);

            if (name.contains("哈希")) {
                helper.a(R.id.tv_trace_value);
            }

            final TextView view = (TextView) helper.c(R.id.tv_trace_value);
            // Posting defers the check until the view has been laid out, so getLineCount and
            // getLayout reflect the newly bound text.
            view.post(new Runnable() {
                @Override
                public void run() {
                    // Index of the last displayed line; with three lines this is 2, and a non-zero
                    // ellipsis count on it means the end of the value was truncated.
                    int lines = view.getLineCount() - 1;
                    if (view.getLayout().getEllipsisCount(lines) > 0) {
                        //这里就是文字被省略
                        helper.a(R.id.tv_trace_value);
                    }
                }
            });
        }
    }
}
