/*
 * WebImageView whose loaded image is clipped to the rounded path of a BaseFilletViewModel; the
 * fill shows wherever the image leaves gaps, and the stroke is drawn on top.
 */
package com.global.live.widget.fillet;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import com.global.live.widget.WebImageView;

import com.global.live.widget.fillet.base.BaseFilletViewModel;

/** WebImageView (Fresco) clipped to rounded corners, with optional fill and stroke. */
public class FilletWebImageView extends WebImageView {
    private BaseFilletViewModel filletViewModel;

    public FilletWebImageView(Context context) {
        super(context);
        filletViewModel = new BaseFilletViewModel(this, null);
    }

    public FilletWebImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fillet attributes are read from the same attribute set that WebImageView receives.
        filletViewModel = new BaseFilletViewModel(this, attrs);
    }

    public FilletWebImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        filletViewModel = new BaseFilletViewModel(this, attrs);
    }

    public BaseFilletViewModel getFilletViewModel() {
        return filletViewModel;
    }

    @Override
    public void draw(Canvas canvas) {
        filletViewModel.beforeDraw(canvas);
        // The model restores the canvas after this call, so nothing drawn later is clipped.
        super.draw(canvas);
        filletViewModel.afterDraw(canvas);
    }
}
