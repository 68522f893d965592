/*
 * Caps a ScrollView's height. maxHeight comes from android:maxHeight or setMaxHeight, with 0
 * meaning no cap, and onMeasure narrows the parent's height spec before the normal ScrollView
 * measuring.
 */
package com.global.live.widget.maxHeight;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.global.live.app.R;

/** ScrollView that wraps its content up to maxHeight (android:maxHeight or setMaxHeight) and scrolls beyond it. */
public class MaxHeightScrollView extends ScrollView {
    private int maxHeight;

    public MaxHeightScrollView(Context context) {
        this(context, null);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightView);
        maxHeight = a.getDimensionPixelSize(R.styleable.MaxHeightView_android_maxHeight, 0);
        a.recycle();
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        // Remeasures so that a new cap takes effect on the next layout pass.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (maxHeight > 0) {
            int size = MeasureSpec.getSize(heightMeasureSpec);
            // Example: a parent offering 800 px with maxHeight 500 gives AT_MOST 500, so taller
            // content stops the view at 500 and the rest scrolls. An unspecified parent gets
            // maxHeight as the bound.
            int limit = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? maxHeight : Math.min(size, maxHeight);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(limit, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
