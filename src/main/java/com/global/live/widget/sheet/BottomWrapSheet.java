package com.global.live.widget.sheet;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;

/**
 * ZYBottomSheet whose panel wraps its content, with sheetBgRes as the panel background and the
 * content inflated in theme (0 for none of either).
 */
public class BottomWrapSheet extends ZYBottomSheet {
    private final int theme;

    public BottomWrapSheet(Context context) {
        this(context, 0, 0);
    }

    public BottomWrapSheet(Context context, int sheetBgRes, int theme) {
        super(context);
        this.theme = theme;
        if (sheetBgRes != 0) {
            mSheetContainer.setBackgroundResource(sheetBgRes);
        }
    }

    @Override
    protected LayoutInflater contentInflater() {
        return theme != 0 ? LayoutInflater.from(new ContextThemeWrapper(getContext(), theme)) : super.contentInflater();
    }
}
