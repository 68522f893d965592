/*
 * Constraint layout whose background is the fill of a BaseFilletViewModel, a solid colour or a
 * start/end gradient read from XML, with its children clipped to the same rounded path.
 */
package com.global.live.widget.fillet;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.global.live.widget.fillet.base.BaseFilletViewModel;

/** ConstraintLayout on a rounded, usually gradient label background. */
public class FilletLabelConstraintLayout extends ConstraintLayout {
    private BaseFilletViewModel filletViewModel;

    public FilletLabelConstraintLayout(Context context) {
        super(context);
        // Without attributes there is no fill; set one through getFilletViewModel.
        filletViewModel = new BaseFilletViewModel(this, null);
    }

    public FilletLabelConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        filletViewModel = new BaseFilletViewModel(this, attrs);
    }

    public FilletLabelConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        filletViewModel = new BaseFilletViewModel(this, attrs);
    }

    public BaseFilletViewModel getFilletViewModel() {
        return filletViewModel;
    }

    @Override
    public void draw(Canvas canvas) {
        // Layouts normally skip drawing without a background; the view model constructor cleared
        // willNotDraw, so this override runs.
        filletViewModel.beforeDraw(canvas);
        super.draw(canvas);
        filletViewModel.afterDraw(canvas);
    }
}
