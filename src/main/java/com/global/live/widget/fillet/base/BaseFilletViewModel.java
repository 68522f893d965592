package com.global.live.widget.fillet.base;

import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.global.live.app.R;

/**
 * Shape of a Fillet view: rounded corners (all or some of them), a solid or gradient fill drawn
 * under the content, the content clipped to the shape, and a stroke drawn over it. Labels may add
 * a pointer triangle under the bottom edge. Every change redraws the owning view.
 */
public class BaseFilletViewModel {
    public static final int BORDER_TOP_LEFT = 1;
    public static final int BORDER_TOP_RIGHT = 2;
    public static final int BORDER_BOTTOM_LEFT = 4;
    public static final int BORDER_BOTTOM_RIGHT = 8;
    public static final int BORDER_ALL = 15;

    private final View view;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final Path triangle = new Path();
    private final RectF rect = new RectF();
    private final float[] radii = new float[8];
    private final float triangleSize;

    /** Corner radius in px. A Number because callers hand over both Int and Float pixel values. */
    private Number radius = 0f;
    /** 1: round ends, the radius is half the shorter side; otherwise {@link #radius} is used. */
    private int radiusMatch;
    /** Stroke width in px; no stroke is drawn while it is 0 or strokeColor is 0. */
    private float radiusWidth;
    private int strokeColor;
    private int fillColor;
    /** Fill that follows the view's state (e.g. selected); used instead of fillColor when set. */
    private ColorStateList fillColors;
    /** Gradient fill; it wins over fillColor when it holds two or more colours. */
    private int[] colors;
    private float[] positions;
    /** 3: the gradient runs top to bottom; otherwise start to end. */
    private int lableMatch;
    /** 0: no triangle; 1: near the start, 2: centred, 3: centred at triangleOffset px from the left. */
    private int triangleMatch;
    private int triangleOffset;
    private int drawRadius = BORDER_ALL;

    public BaseFilletViewModel(View view, AttributeSet attrs) {
        this.view = view;
        triangleSize = 6 * view.getResources().getDisplayMetrics().density;
        view.setWillNotDraw(false);
        if (attrs == null) return;
        TypedArray a = view.getContext().obtainStyledAttributes(attrs, R.styleable.FilletView);
        radius = a.getDimension(R.styleable.FilletView_fillet_radius, 0f);
        radiusMatch = a.getInt(R.styleable.FilletView_fillet_radiusMatch, 0);
        radiusWidth = a.getDimension(R.styleable.FilletView_fillet_radiusWidth, 0f);
        strokeColor = a.getColor(R.styleable.FilletView_fillet_strokeColor, 0);
        fillColor = a.getColor(R.styleable.FilletView_fillet_fillColor, 0);
        int start = a.getColor(R.styleable.FilletView_fillet_startColor, 0);
        int end = a.getColor(R.styleable.FilletView_fillet_endColor, 0);
        if (start != 0 || end != 0) colors = new int[]{start, end};
        lableMatch = a.getInt(R.styleable.FilletView_fillet_lableMatch, 0);
        triangleMatch = a.getInt(R.styleable.FilletView_fillet_triangleMatch, 0);
        triangleOffset = a.getDimensionPixelSize(R.styleable.FilletView_fillet_triangleOffset, 0);
        drawRadius = a.getInt(R.styleable.FilletView_fillet_drawRadius, BORDER_ALL);
        a.recycle();
    }

    /** Called by the view before its own drawing: paints the fill and clips to the shape. */
    public void beforeDraw(Canvas canvas) {
        int w = view.getWidth();
        int h = view.getHeight();
        buildPath(w, h);
        paint.setStyle(Paint.Style.FILL);
        if (colors != null && colors.length > 1) {
            float[] pos = positions != null && positions.length == colors.length ? positions : null;
            paint.setShader(lableMatch == 3
                    ? new LinearGradient(0, 0, 0, h, colors, pos, Shader.TileMode.CLAMP)
                    : new LinearGradient(0, 0, w, 0, colors, pos, Shader.TileMode.CLAMP));
            canvas.drawPath(path, paint);
            paint.setShader(null);
        } else {
            int plain = fillColors != null ? fillColors.getColorForState(view.getDrawableState(), fillColor) : fillColor;
            int color = colors != null && colors.length == 1 ? colors[0] : plain;
            if (color != 0) {
                paint.setColor(color);
                canvas.drawPath(path, paint);
            }
        }
        canvas.save();
        canvas.clipPath(path);
    }

    /** Called by the view after its own drawing: ends the clip and strokes the outline. */
    public void afterDraw(Canvas canvas) {
        canvas.restore();
        if (radiusWidth > 0 && strokeColor != 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(radiusWidth);
            paint.setColor(strokeColor);
            canvas.drawPath(path, paint);
        }
    }

    private void buildPath(int w, int h) {
        float th = triangleMatch > 0 ? triangleSize : 0f;
        float inset = radiusWidth / 2;
        rect.set(inset, inset, w - inset, h - th - inset);
        float r = radiusMatch == 1 ? Math.min(rect.width(), rect.height()) / 2 : radius.floatValue();
        setCorner(0, BORDER_TOP_LEFT, r);
        setCorner(2, BORDER_TOP_RIGHT, r);
        setCorner(4, BORDER_BOTTOM_RIGHT, r);
        setCorner(6, BORDER_BOTTOM_LEFT, r);
        path.reset();
        path.addRoundRect(rect, radii, Path.Direction.CW);
        if (th > 0) {
            float cx = triangleMatch == 1 ? r + 2 * th : triangleMatch == 3 ? triangleOffset : w / 2f;
            triangle.reset();
            triangle.moveTo(cx - th, rect.bottom - 1);
            triangle.lineTo(cx, rect.bottom + th);
            triangle.lineTo(cx + th, rect.bottom - 1);
            triangle.close();
            path.op(triangle, Path.Op.UNION);
        }
    }

    private void setCorner(int index, int flag, float r) {
        float value = (drawRadius & flag) != 0 ? r : 0f;
        radii[index] = value;
        radii[index + 1] = value;
    }

    public Number getRadius() {
        return radius;
    }

    public void setRadius(Number radius) {
        this.radius = radius;
        view.invalidate();
    }

    public int getRadiusMatch() {
        return radiusMatch;
    }

    public void setRadiusMatch(int radiusMatch) {
        this.radiusMatch = radiusMatch;
        view.invalidate();
    }

    public float getRadiusWidth() {
        return radiusWidth;
    }

    public void setRadiusWidth(float radiusWidth) {
        this.radiusWidth = radiusWidth;
        view.invalidate();
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        view.invalidate();
    }

    public int getFillColor() {
        return fillColor;
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
        this.fillColors = null;
        this.colors = null;
        view.invalidate();
    }

    public void setFillColor(ColorStateList fillColors) {
        this.fillColors = fillColors;
        this.colors = null;
        view.invalidate();
    }

    public int[] getColors() {
        return colors;
    }

    public void setColors(int[] colors) {
        this.colors = colors;
        view.invalidate();
    }

    public float[] getPositions() {
        return positions;
    }

    public void setPositions(float[] positions) {
        this.positions = positions;
        view.invalidate();
    }

    public int getLableMatch() {
        return lableMatch;
    }

    public void setLableMatch(int lableMatch) {
        this.lableMatch = lableMatch;
        view.invalidate();
    }

    public int getTriangleMatch() {
        return triangleMatch;
    }

    public void setTriangleMatch(int triangleMatch) {
        this.triangleMatch = triangleMatch;
        view.invalidate();
    }

    public int getTriangleOffset() {
        return triangleOffset;
    }

    public void setTriangleOffset(int triangleOffset) {
        this.triangleOffset = triangleOffset;
        view.invalidate();
    }

    /** Which corners are rounded, as BORDER_* flags; all four by default. */
    public void setDrawRadius(int drawRadius) {
        this.drawRadius = drawRadius;
        view.invalidate();
    }

    /** Removes the solid and gradient fills. */
    public void clearColor() {
        fillColor = 0;
        fillColors = null;
        colors = null;
        view.invalidate();
    }

    public void clearStroke() {
        strokeColor = 0;
        radiusWidth = 0f;
        view.invalidate();
    }
}
