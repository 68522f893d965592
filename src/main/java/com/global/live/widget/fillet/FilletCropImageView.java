/*
 * Image view that centre-crops its picture and clips it to the rounded shape built by a
 * BaseFilletViewModel, which paints the fill before the image and the stroke after it; draw wraps
 * the normal drawing in those two calls.
 */
package com.global.live.widget.fillet;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import androidx.appcompat.widget.AppCompatImageView;

import com.global.live.widget.fillet.base.BaseFilletViewModel;

/** Centre-cropped ImageView clipped to rounded corners. */
public class FilletCropImageView extends AppCompatImageView {
    private BaseFilletViewModel filletViewModel;

    public FilletCropImageView(Context context) {
        super(context);
        filletViewModel = new BaseFilletViewModel(this, null);
        // Set after super so it replaces any scale type given in XML.
        setScaleType(ScaleType.CENTER_CROP);
    }

    public FilletCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        filletViewModel = new BaseFilletViewModel(this, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public FilletCropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        filletViewModel = new BaseFilletViewModel(this, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public BaseFilletViewModel getFilletViewModel() {
        return filletViewModel;
    }

    @Override
    public void draw(Canvas canvas) {
        // beforeDraw saves and clips the canvas and afterDraw restores it, so the two calls must
        // stay paired around super.draw.
        filletViewModel.beforeDraw(canvas);
        super.draw(canvas);
        filletViewModel.afterDraw(canvas);
    }
}
