/*
 * Image view drawn through a BaseFilletViewModel: the fill goes under the image, the image is
 * clipped to the rounded path, and the stroke goes on top; callers change the shape at run time
 * through getFilletViewModel.
 */
package com.global.live.widget.fillet;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import androidx.appcompat.widget.AppCompatImageView;

import com.global.live.widget.fillet.base.BaseFilletViewModel;

/** ImageView whose image is clipped to rounded corners, with optional fill and stroke. */
public class FilletImageView extends AppCompatImageView {
    private BaseFilletViewModel filletViewModel;

    public FilletImageView(Context context) {
        super(context);
        filletViewModel = new BaseFilletViewModel(this, null);
    }

    public FilletImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        filletViewModel = new BaseFilletViewModel(this, attrs);
    }

    public FilletImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        filletViewModel = new BaseFilletViewModel(this, attrs);
    }

    /**
     * Setters on the returned model invalidate this view, so changes show on the next frame.
     */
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
