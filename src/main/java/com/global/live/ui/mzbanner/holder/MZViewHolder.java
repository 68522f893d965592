package com.global.live.ui.mzbanner.holder;

import android.content.Context;
import android.view.View;

/**
 * One page of a banner: builds its view once and binds each item shown in it.
 */
public interface MZViewHolder<T> {
    View createView(Context context);

    void onBind(Context context, int position, T data);
}
