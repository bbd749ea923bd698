package com.chad.library.adapter.base;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Stand-in for the BaseRecyclerViewAdapterHelper view holder, under its obfuscated member names:
 * a(id, text) and a(id, bitmap) fill a child view, a(id) registers it for child clicks and c(id)
 * finds it.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    private final BaseQuickAdapter adapter;

    public BaseViewHolder(View view, BaseQuickAdapter adapter) {
        super(view);
        this.adapter = adapter;
    }

    /**
     * Runs findViewById on every call, whereas the library's holder keeps views it has already
     * found in a cache keyed by id.
     */
    public View c(int viewId) {
        return itemView.findViewById(viewId);
    }

    public BaseViewHolder a(int viewId, CharSequence text) {
        ((TextView) c(viewId)).setText(text);
        return this;
    }

    public BaseViewHolder a(int viewId, Bitmap bitmap) {
        ((ImageView) c(viewId)).setImageBitmap(bitmap);
        return this;
    }

    public BaseViewHolder a(int viewId) {
        c(viewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.onChildClick(v, getAdapterPosition());
            }
        });
        return this;
    }
}
