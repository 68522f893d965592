/*
 * Frame layout whose height can follow its width: the ratio from XML or setRatio replaces the
 * height spec with width times ratio, so children measure against that fixed height.
 */
package com.global.live.widget.fillet;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.global.live.app.R;

/** FrameLayout. Its height follows its width times the ratio attribute (height / width) when that is set. */
public class RatioLayout extends FrameLayout {
    /** Height / width; 0 keeps the normal measuring. */
    public float mRatio;

    public RatioLayout(Context context) {
        super(context);
    }

    public RatioLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readRatio(attrs);
    }

    public RatioLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readRatio(attrs);
    }

    private void readRatio(AttributeSet attrs) {
        // Null attributes leave mRatio at 0, keeping normal measuring.
        if (attrs == null) return;
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.RatioView);
        mRatio = a.getFloat(R.styleable.RatioView_ratio, 0f);
        a.recycle();
    }

    public float getRatio() {
        return mRatio;
    }

    /** Takes effect on the next layout pass. */
    public void setRatio(float ratio) {
        mRatio = ratio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The width size is only meaningful in AT_MOST or EXACTLY mode, so UNSPECIFIED is left
        // alone, as is any ratio of 0 or less.
        if (mRatio > 0 && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            // For example, width 360 and ratio 0.5625 give exactly 202, since 202.5 is truncated.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (width * mRatio), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
