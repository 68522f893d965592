/*
 * Derives the view's height from its width. The ratio comes from the RatioView ratio attribute in
 * the two XML constructors, or from setRatio. onMeasure turns it into an exact height spec before
 * the normal Lottie measuring runs.
 */
package com.global.live.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.global.live.app.R;

/** SafeLottieAnimationView. Its height follows its width times the ratio attribute (height / width) when that is set. */
public class RatioSafeLottieAnimationView extends SafeLottieAnimationView {
    /** Height / width; 0 keeps the normal measuring. */
    public float mRatio;

    /**
     * Built from code, the ratio stays 0 until setRatio is called.
     */
    public RatioSafeLottieAnimationView(Context context) {
        super(context);
    }

    public RatioSafeLottieAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readRatio(attrs);
    }

    public RatioSafeLottieAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readRatio(attrs);
    }

    /** Sets height / width and measures again. */
    public void setRatio(float ratio) {
        mRatio = ratio;
        requestLayout();
    }

    private void readRatio(AttributeSet attrs) {
        // Without attributes the ratio stays 0.
        if (attrs == null) return;
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.RatioView);
        mRatio = a.getFloat(R.styleable.RatioView_ratio, 0f);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Width 300 with ratio 0.5 gives an exact height of 150, with any fraction cut off; an
        // UNSPECIFIED width carries no usable size, so the incoming height spec is kept.
        if (mRatio > 0 && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (width * mRatio), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
