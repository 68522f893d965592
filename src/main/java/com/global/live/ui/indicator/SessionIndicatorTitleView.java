/*
 * Shows one tab title inside a FrameLayout inflated from view_session_indicator_title and exposes
 * its badge view. The navigator switches the text between a selected and a normal color through
 * onSelected and onDeselected. Both states use text size 18, so only the color differs. onEnter
 * and onLeave do nothing, so the color changes at once rather than during a swipe.
 * setTextColor(float) offers a blended color for callers that drive it themselves.
 */
package com.global.live.ui.indicator;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.global.base.utils.ColorUtils;
import com.global.live.app.R;
import com.global.live.widget.FakeBoldTextView;
import com.global.live.widget.indicator.buildins.commonnavigator.abs.IMeasurablePagerTitleView;

public class SessionIndicatorTitleView extends FrameLayout implements IMeasurablePagerTitleView {


    /**
     * Public and filled by init, so it is non-null after construction.
     */
    public FakeBoldTextView title;

    /**
     * Both colors are resolved in init before the layout is inflated. Changing them later through
     * the setters does not repaint the text until the next onSelected, onDeselected or
     * setTextColor call.
     */
    public int mSelectedColor;//字体选中颜色
    public int mNormalColor;//字体正常颜色


    public SessionIndicatorTitleView(Context context) {
        super(context, null);
        init(context);
    }

    private void init(Context context) {
        mSelectedColor = getResources().getColor(R.color.TC_1);
        mNormalColor = getResources().getColor(R.color.TC_2);
        inflate(context, R.layout.view_session_indicator_title, this);
        title = findViewById(R.id.title);
        badge = findViewById(R.id.view_badge);
        // The title starts in the selected color until the adapter calls onSelected or
        // onDeselected.
        title.setTextColor(mSelectedColor);
    }


    @Override
    public void onSelected(int index, int totalCount) {
        if (title != null){
            title.setTextColor(mSelectedColor);
            // The size is reapplied on every state change even though both states use 18.
            title.setTextSize(18);
        }
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        if (title != null){
            title.setTextColor(mNormalColor);
            title.setTextSize(18);
        }
    }

    /**
     * Left empty, so swipe progress has no visual effect on this title.
     */
    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
    }

    @Override
    public int getContentLeft() {
        // The content bounds are the whole frame's bounds, not the text's, so indicators that
        // measure content span the full tab.
        return getLeft();
    }

    @Override
    public int getContentTop() {
        return getTop();
    }

    @Override
    public int getContentRight() {
        return getRight();
    }

    @Override
    public int getContentBottom() {
        return getBottom();
    }

    /**
     * @return 选中时字体颜色
     */
    public int getSelectedColor() {
        return mSelectedColor;
    }

    /**
     * 设置选中时字体颜色
     *
     * @param mSelectedColor 将要设置的颜色
     */
    public void setSelectedColor(int mSelectedColor) {
        // Only stores the value. The text keeps its current color until a state callback runs.
        this.mSelectedColor = mSelectedColor;
    }

    /**
     * @return 未选中时字体颜色
     */
    public int getNormalColor() {
        return mNormalColor;
    }

    /**
     * 设置默认时字体颜色
     *
     * @param mNormalColor 将要设置的颜色
     */
    public void setNormalColor(int mNormalColor) {
        this.mNormalColor = mNormalColor;
    }


    /**
     * 设置内容
     *
     * @param message
     */
    public void setText(String message) {
        if (title != null)
            title.setText(message);
    }

    /**
     * 根据进度渐变字体
     *
     * @param evaluatorValue 估值
     */
    public void setTextColor(float evaluatorValue) {
        // Blends the two stored colors through ColorUtils.evaluate, with the selected color passed
        // first and the normal color second. title is not null-checked here, unlike in setText.
        int color = ColorUtils.evaluate(evaluatorValue, mSelectedColor, mNormalColor);
        title.setTextColor(color);
    }

    public void setCrumbCount(int crumb) {
    }

    /**
     * Public so SessionIndicatorAdapter can read it. It is assigned in init from R.id.view_badge.
     */
    public View badge;
}
