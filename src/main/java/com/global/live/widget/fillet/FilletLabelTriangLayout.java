/*
 * Frame layout on a rounded bubble with a small triangle under its bottom edge, both built by
 * BaseFilletViewModel when triangleMatch is non-zero.
 */
package com.global.live.widget.fillet;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.global.live.widget.fillet.base.BaseFilletViewModel;

/** FrameLayout on a rounded gradient bubble with a pointer triangle under its bottom edge (triangleMatch). Bottom padding should leave room for the triangle. */
public class FilletLabelTriangLayout extends FrameLayout {
    private BaseFilletViewModel filletViewModel;

    public FilletLabelTriangLayout(Context context) {
        super(context);
        filletViewModel = new BaseFilletViewModel(this, null);
    }

    public FilletLabelTriangLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The triangle size is fixed at 6 dp, and the rounded part ends that far above the bottom.
        filletViewModel = new BaseFilletViewModel(this, attrs);
    }

    public FilletLabelTriangLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        filletViewModel = new BaseFilletViewModel(this, attrs);
    }

    public BaseFilletViewModel getFilletViewModel() {
        return filletViewModel;
    }

    @Override
    public void draw(Canvas canvas) {
        // The clip includes the triangle, so children can draw into it; with triangleMatch 1 its
        // centre sits at the radius plus 12 dp from the left.
        filletViewModel.beforeDraw(canvas);
        super.draw(canvas);
        filletViewModel.afterDraw(canvas);
    }
}
