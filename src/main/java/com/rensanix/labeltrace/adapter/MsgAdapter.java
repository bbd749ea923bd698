/*
 * Adapter for recognition results: for each RecogResp, convert decodes the image file at its path
 * and passes that bitmap, plus a line of the form Result:<result>  Score:<score>, to the row's
 * view holder.
 */
package com.rensanix.labeltrace.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.rensanix.labeltrace.R;
import com.rensanix.labeltrace.model.RecogResp;

public class MsgAdapter extends BaseQuickAdapter<RecogResp, BaseViewHolder> {
    @Override
    protected void convert(BaseViewHolder helper, RecogResp item) {
        // BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded, so
        // a row may receive a null bitmap.
        Bitmap bm = BitmapFactory.decodeFile(item.getImgUrl());
        helper.a(R.id.iv_request, bm);
        helper.a(R.id.tv_request, "Result:" + item.getResult() + "  Score:" + item.getScore());
    }

    protected MsgAdapter() {
        super(0, null);
    }
}
