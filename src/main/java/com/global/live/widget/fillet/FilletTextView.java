/*
 * Text view with a rounded background fill, text clipped to that shape and an outline stroke, all
 * drawn by its BaseFilletViewModel inside draw.
 */
package com.global.live.widget.fillet;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import androidx.appcompat.widget.AppCompatTextView;

import com.global.live.widget.fillet.base.BaseFilletViewModel;

/** TextView with a rounded fill, clip and stroke. */
public class FilletTextView extends AppCompatTextView {
    private BaseFilletViewModel filletViewModel;

    public FilletTextView(Context context) {
        super(context);
        filletViewModel = new BaseFilletViewModel(this, null);
    }

    public FilletTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        filletViewModel = new BaseFilletViewModel(this, attrs);
    }

    public FilletTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        filletViewModel = new BaseFilletViewModel(this, attrs);
    }

    /**
     * clearColor and clearStroke on this model remove the fill or the outline and redraw.
     */
    public BaseFilletViewModel getFilletViewModel() {
        return filletViewModel;
    }

    @Override
    public void draw(Canvas canvas) {
        filletViewModel.beforeDraw(canvas);
        // super.draw also draws any background drawable, which is clipped as well.
        super.draw(canvas);
        filletViewModel.afterDraw(canvas);
    }
}
