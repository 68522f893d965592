package com.global.live.widget.imagesdrag;

import android.content.Context;

import com.example.matisse.matisse.media.LocalMedia;
import com.global.live.base.adapter.BaseAdapter;

/** Adapter of a picture grid whose items can be reordered by dragging (see {@link MyCallBack}). */
public abstract class BaseImagesDragAdapter extends BaseAdapter<LocalMedia> {

    public BaseImagesDragAdapter(Context context) {
        super(context);
    }

    /** Called after the user has moved a picture, with the data already in its new order. */
    public abstract void onUpdate();
}
