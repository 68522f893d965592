/*
 * Frame layout whose children are cut to the rounded path of a BaseFilletViewModel; the fill is
 * drawn beneath them and the stroke above, all inside draw.
 */
package com.global.live.widget.fillet;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.global.live.widget.fillet.base.BaseFilletViewModel;

/** FrameLayout whose children are clipped to rounded corners, with optional fill and stroke. */
public class FilletLayout extends FrameLayout {
    private BaseFilletViewModel filletViewModel;

    public FilletLayout(Context context) {
        super(context);
        filletViewModel = new BaseFilletViewModel(this, null);
    }

    public FilletLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        filletViewModel = new BaseFilletViewModel(this, attrs);
    }

    public FilletLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        filletViewModel = new BaseFilletViewModel(this, attrs);
    }

    /**
     * Corners can be limited with setDrawRadius flags; for example 1 | 2 rounds only the top two.
     */
    public BaseFilletViewModel getFilletViewModel() {
        return filletViewModel;
    }

    @Override
    public void draw(Canvas canvas) {
        filletViewModel.beforeDraw(canvas);
        // The path is inset by half the stroke width so the stroke stays inside the view.
        super.draw(canvas);
        filletViewModel.afterDraw(canvas);
    }
}
