/*
 * Frame layout whose own background and children are drawn inside the rounded shape of a
 * BaseFilletViewModel; draw paints the fill, clips, lets the layout draw, then ends the clip and
 * adds the stroke.
 */
package com.global.live.widget.fillet;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.global.live.widget.fillet.base.BaseFilletViewModel;

/** FrameLayout that crops its children to rounded corners. */
public class FilletCropLayout extends FrameLayout {
    private BaseFilletViewModel filletViewModel;

    public FilletCropLayout(Context context) {
        super(context);
        // No attributes here, so the shape starts with radius 0, no fill and all four corners
        // selected.
        filletViewModel = new BaseFilletViewModel(this, null);
    }

    public FilletCropLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        filletViewModel = new BaseFilletViewModel(this, attrs);
    }

    public FilletCropLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        filletViewModel = new BaseFilletViewModel(this, attrs);
    }

    public BaseFilletViewModel getFilletViewModel() {
        return filletViewModel;
    }

    @Override
    public void draw(Canvas canvas) {
        filletViewModel.beforeDraw(canvas);
        super.draw(canvas);
        filletViewModel.afterDraw(canvas);
    }
}
