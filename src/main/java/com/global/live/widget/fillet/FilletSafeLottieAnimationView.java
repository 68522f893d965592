/*
 * Lottie animation view whose frames are clipped to the rounded shape of a BaseFilletViewModel,
 * with optional fill below and stroke above.
 */
package com.global.live.widget.fillet;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import com.global.live.widget.SafeLottieAnimationView;

import com.global.live.widget.fillet.base.BaseFilletViewModel;

/** SafeLottieAnimationView clipped to rounded corners. */
public class FilletSafeLottieAnimationView extends SafeLottieAnimationView {
    private BaseFilletViewModel filletViewModel;

    public FilletSafeLottieAnimationView(Context context) {
        super(context);
        filletViewModel = new BaseFilletViewModel(this, null);
    }

    public FilletSafeLottieAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        filletViewModel = new BaseFilletViewModel(this, attrs);
    }

    public FilletSafeLottieAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        filletViewModel = new BaseFilletViewModel(this, attrs);
    }

    /**
     * Setters on this model call invalidate, which redraws the view.
     */
    public BaseFilletViewModel getFilletViewModel() {
        return filletViewModel;
    }

    @Override
    public void draw(Canvas canvas) {
        // Saves and clips; must run before super.draw so the frame is cut to the shape.
        filletViewModel.beforeDraw(canvas);
        // Redraws of the animation pass through here as well, so each one is clipped.
        super.draw(canvas);
        filletViewModel.afterDraw(canvas);
    }
}
