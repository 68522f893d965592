/*
 * ConstraintLayout that hands each draw pass to a BaseFilletViewModel made from its attributes,
 * calling beforeDraw before super.draw and afterDraw after it. Because draw itself is overridden,
 * the bracket covers the background and the children alike.
 */
package com.global.live.widget.fillet;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.global.live.widget.fillet.base.BaseFilletViewModel;

/** ConstraintLayout whose children are clipped to rounded corners, with optional fill and stroke. */
public class FilletConstraintLayout extends ConstraintLayout {
    private BaseFilletViewModel filletViewModel;

    public FilletConstraintLayout(Context context) {
        super(context);
        filletViewModel = new BaseFilletViewModel(this, null);
    }

    public FilletConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        filletViewModel = new BaseFilletViewModel(this, attrs);
    }

    public FilletConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        filletViewModel = new BaseFilletViewModel(this, attrs);
    }

    public BaseFilletViewModel getFilletViewModel() {
        return filletViewModel;
    }

    @Override
    public void draw(Canvas canvas) {
        // beforeDraw must come first so its canvas setup is in place before anything is drawn.
        filletViewModel.beforeDraw(canvas);
        super.draw(canvas);
        filletViewModel.afterDraw(canvas);
    }
}
