/*
 * Draws the tab row's moving underline. The navigator hands it the titles' bounds through
 * onPositionDataProvide. Each onPageScrolled call turns those bounds into lineRect, blending the
 * current and next title's edges by the offset, and then redraws. left and right pick which edges
 * count for the mode, and onDraw only paints lineRect.
 */
package com.global.live.widget.indicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.global.live.widget.indicator.buildins.commonnavigator.abs.IPagerIndicator;
import com.global.live.widget.indicator.buildins.commonnavigator.model.PositionData;

import java.util.List;

/**
 * Rounded line at the bottom of the tab row that slides between titles while swiping. Its width
 * is the whole title (MODE_MATCH_EDGE), the title's content (MODE_WRAP_CONTENT) or lineWidth
 * centred under the title (MODE_EXACTLY).
 */
public class LinePagerIndicator extends View implements IPagerIndicator {
    public static final int MODE_MATCH_EDGE = 0;
    public static final int MODE_WRAP_CONTENT = 1;
    public static final int MODE_EXACTLY = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF lineRect = new RectF();
    /**
     * The navigator's own list, read again on every scroll.
     */
    private List<PositionData> positions;
    private int mode = MODE_MATCH_EDGE;
    private float lineHeight;
    private float lineWidth;
    private float roundRadius;

    public LinePagerIndicator(Context context) {
        this(context, null);
    }

    public LinePagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Defaults: a 3 dp tall line and, for MODE_EXACTLY, a 10 dp wide one.
        lineHeight = 3 * getResources().getDisplayMetrics().density;
        lineWidth = 10 * getResources().getDisplayMetrics().density;
    }

    /**
     * The setters only redraw; the line's new size and place come with the next onPageScrolled.
     */
    public void setMode(int mode) {
        this.mode = mode;
        invalidate();
    }

    public void setColorRes(int colorRes) {
        paint.setColor(ContextCompat.getColor(getContext(), colorRes));
        invalidate();
    }

    public void setLineHeight(float lineHeight) {
        this.lineHeight = lineHeight;
        invalidate();
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
        invalidate();
    }

    public void setRoundRadius(float roundRadius) {
        this.roundRadius = roundRadius;
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (positions == null || positions.isEmpty()) return;
        // Indices are clamped into the list, so on the last tab current and next are the same and
        // the line stays put.
        PositionData current = positions.get(Math.max(0, Math.min(position, positions.size() - 1)));
        PositionData next = positions.get(Math.max(0, Math.min(position + 1, positions.size() - 1)));
        // Example in MODE_MATCH_EDGE: a title spanning 0 to 100, a next title spanning 100 to 260
        // and offset 0.5 give a line from 50 to 180.
        float left = left(current) + (left(next) - left(current)) * positionOffset;
        float right = right(current) + (right(next) - right(current)) * positionOffset;
        lineRect.set(left, getHeight() - lineHeight, right, getHeight());
        invalidate();
    }

    private float left(PositionData p) {
        if (mode == MODE_WRAP_CONTENT) return p.contentLeft;
        // Centres lineWidth under the title: a 100 px title with a 30 px line gives 35 to 65 px
        // from the title's left.
        if (mode == MODE_EXACTLY) return p.left + (p.width() - lineWidth) / 2;
        return p.left;
    }

    private float right(PositionData p) {
        if (mode == MODE_WRAP_CONTENT) return p.contentRight;
        if (mode == MODE_EXACTLY) return p.left + (p.width() + lineWidth) / 2;
        return p.right;
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPositionDataProvide(List<PositionData> dataList) {
        positions = dataList;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Until the first onPageScrolled, lineRect is empty and nothing shows.
        canvas.drawRoundRect(lineRect, roundRadius, roundRadius, paint);
    }
}
