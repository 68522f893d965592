/*
 * Each getter reads and each setter writes the wrapped view's current layout params. A setter then
 * requests a layout, so the value takes effect on the next pass. The view must already have layout
 * params.
 */
package com.global.live.widget;

import android.view.View;
import android.view.ViewGroup;

/**
 * Exposes a view's height and margins as int properties, so ObjectAnimator ("trueHeight",
 * "marginBottom", ...) and scroll handlers can change them; every change requests a layout.
 */
public class ViewWrapper {
    private final View view;

    public ViewWrapper(View view) {
        this.view = view;
    }

    public int getTrueHeight() {
        // May return MATCH_PARENT (-1) or WRAP_CONTENT (-2) instead of pixels.
        return view.getLayoutParams().height;
    }

    public void setTrueHeight(int height) {
        view.getLayoutParams().height = height;
        view.requestLayout();
    }

    private ViewGroup.MarginLayoutParams margins() {
        // Needs MarginLayoutParams; other params make this cast throw ClassCastException for every
        // margin getter and setter.
        return (ViewGroup.MarginLayoutParams) view.getLayoutParams();
    }

    public int getMarginTop() {
        return margins().topMargin;
    }

    public void setMarginTop(int margin) {
        margins().topMargin = margin;
        view.requestLayout();
    }

    public int getMarginBottom() {
        return margins().bottomMargin;
    }

    public void setMarginBottom(int margin) {
        margins().bottomMargin = margin;
        view.requestLayout();
    }

    public int getMarginLeft() {
        return margins().leftMargin;
    }

    public void setMarginLeft(int margin) {
        margins().leftMargin = margin;
        view.requestLayout();
    }

    public int getMarginRight() {
        return margins().rightMargin;
    }

    public void setMarginRight(int margin) {
        margins().rightMargin = margin;
        view.requestLayout();
    }
}
