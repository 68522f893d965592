/*
 * Text view that auto-resizes its text and lets a BaseFilletViewModel built from its attributes
 * wrap each draw pass, with beforeDraw run before the view's own drawing and afterDraw after it.
 */
package com.global.live.widget.fillet;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import com.global.live.widget.AutoResizeTextView;

import com.global.live.widget.fillet.base.BaseFilletViewModel;

/** AutoResizeTextView with a rounded fill, clip and stroke. */
public class FilletAutoResizeTextView extends AutoResizeTextView {
    private BaseFilletViewModel filletViewModel;

    public FilletAutoResizeTextView(Context context) {
        super(context);
        filletViewModel = new BaseFilletViewModel(this, null);
    }

    public FilletAutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        filletViewModel = new BaseFilletViewModel(this, attrs);
    }

    public FilletAutoResizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        filletViewModel = new BaseFilletViewModel(this, attrs);
    }

    /** Draws the text with a synthetic bold stroke. */
    public void setFakeBoldText(boolean fakeBold) {
        // Only the paint changes, so invalidate is what makes the text redraw.
        getPaint().setFakeBoldText(fakeBold);
        invalidate();
    }

    public BaseFilletViewModel getFilletViewModel() {
        return filletViewModel;
    }

    @Override
    public void draw(Canvas canvas) {
        // The two model calls bracket super.draw, so whatever beforeDraw sets up on the canvas
        // applies to all of the view's drawing, and afterDraw runs once that drawing is done.
        filletViewModel.beforeDraw(canvas);
        super.draw(canvas);
        filletViewModel.afterDraw(canvas);
    }
}
