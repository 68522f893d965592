/*
 * Draws a faint full ring and, over it, a white arc in the same oval. The arc's sweep is the
 * stored progress times 3.6 degrees, so 100 gives the full 360.
 */
package com.global.live.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** Ring that fills clockwise from the top with the progress out of 100 (download progress). */
public class RoundProgressBar extends View {
    /**
     * A 3 dp stroke in pixels, e.g. 6 px at density 2.
     */
    private final float stroke = 3 * getResources().getDisplayMetrics().density;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        // Out-of-range values are clamped: 120 becomes 100, -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Inset by half the stroke because the stroke is centred on the oval's edge; without it
        // the ring would be clipped at the view bounds.
        oval.set(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
        // White at about 30% alpha for the unfilled track.
        paint.setColor(0x4DFFFFFF);
        canvas.drawOval(oval, paint);
        paint.setColor(Color.WHITE);
        // -90 degrees is the top; progress 50 sweeps 180 degrees to the bottom.
        canvas.drawArc(oval, -90f, progress * 3.6f, false, paint);
    }
}
