/*
 * Base holder for these adapters: it inflates a layout into the parent without attaching it,
 * leaves binding to bind, and keeps isAttached in step with the window callbacks that
 * HeaderAdapter forwards.
 */
package com.global.live.base.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {
    public boolean isAttached;


    public BaseViewHolder(ViewGroup parent, int layoutRes) {
        this(LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false));
    }

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(T data, int position);

    public void onViewDetachedFromWindow() {
        isAttached = false;
    }

    public void onViewAttachedToWindow() {
        isAttached = true;
    }
}
