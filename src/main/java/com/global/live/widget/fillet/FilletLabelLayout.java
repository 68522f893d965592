/*
 * Frame layout on a rounded label shape from BaseFilletViewModel; when lableMatch is 3 its
 * gradient runs top to bottom, otherwise left to right across the width.
 */
package com.global.live.widget.fillet;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.global.live.widget.fillet.base.BaseFilletViewModel;

/** FrameLayout on a rounded, usually gradient label background. */
public class FilletLabelLayout extends FrameLayout {
    private BaseFilletViewModel filletViewModel;

    public FilletLabelLayout(Context context) {
        super(context);
        filletViewModel = new BaseFilletViewModel(this, null);
    }

    public FilletLabelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reads radius, colours, stroke, triangle and corner flags from the fillet attributes.
        filletViewModel = new BaseFilletViewModel(this, attrs);
    }

    public FilletLabelLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        filletViewModel = new BaseFilletViewModel(this, attrs);
    }

    public BaseFilletViewModel getFilletViewModel() {
        return filletViewModel;
    }

    @Override
    public void draw(Canvas canvas) {
        // The fill is painted before the children so it sits behind them.
        filletViewModel.beforeDraw(canvas);
        super.draw(canvas);
        filletViewModel.afterDraw(canvas);
    }
}
