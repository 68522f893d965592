/*
 * Text view painted on a rounded label background: BaseFilletViewModel fills the shape with a
 * solid colour, a colour state list or a gradient, then clips the text to it and strokes the
 * outline.
 */
package com.global.live.widget.fillet;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import androidx.appcompat.widget.AppCompatTextView;

import com.global.live.widget.fillet.base.BaseFilletViewModel;

/** Text label on a rounded, usually gradient background (colors / lableMatch of the view model). */
public class FilletLabelTextView extends AppCompatTextView {
    private BaseFilletViewModel filletViewModel;

    public FilletLabelTextView(Context context) {
        super(context);
        filletViewModel = new BaseFilletViewModel(this, null);
    }

    public FilletLabelTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        filletViewModel = new BaseFilletViewModel(this, attrs);
    }

    public FilletLabelTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        filletViewModel = new BaseFilletViewModel(this, attrs);
    }

    /**
     * Changes made through this model redraw the label.
     */
    public BaseFilletViewModel getFilletViewModel() {
        return filletViewModel;
    }

    @Override
    public void draw(Canvas canvas) {
        // With a colour state list set, the fill follows getDrawableState, so for example a
        // selected label changes colour on its next redraw.
        filletViewModel.beforeDraw(canvas);
        super.draw(canvas);
        filletViewModel.afterDraw(canvas);
    }
}
