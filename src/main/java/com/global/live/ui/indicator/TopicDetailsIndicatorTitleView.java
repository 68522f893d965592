/*
 * Shows one tab title in a FrameLayout inflated from view_userdetails_indicator_title. onSelected
 * and onDeselected switch the text between a selected and a normal color read from resources in
 * init. onEnter and onLeave are empty, so color changes happen only when the navigator reports a
 * settled selection. setTextColor(float) lets a caller apply a color blended between the two.
 */
package com.global.live.ui.indicator;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.global.base.utils.ColorUtils;
import com.global.live.app.R;
import com.global.live.widget.indicator.buildins.commonnavigator.abs.IMeasurablePagerTitleView;

public class TopicDetailsIndicatorTitleView extends FrameLayout implements IMeasurablePagerTitleView {


    /**
     * Public and set in init, so it is non-null after construction if the layout has R.id.title.
     */
    public AppCompatTextView title;

    /**
     * Resolved from CT_1 and CT_4 in init. Changing them through the setters takes effect only at
     * the next onSelected, onDeselected or setTextColor call.
     */
    public int mSelectedColor;//字体选中颜色
    public int mNormalColor;//字体正常颜色


    public TopicDetailsIndicatorTitleView(Context context) {
        super(context, null);
        init(context);
    }

    private void init(Context context) {
        mSelectedColor = getResources().getColor(R.color.CT_1);
        mNormalColor = getResources().getColor(R.color.CT_4);
        inflate(context, R.layout.view_userdetails_indicator_title, this);
        title = findViewById(R.id.title);
        // The title starts in the selected color until the first state callback.
        title.setTextColor(mSelectedColor);
    }


    @Override
    public void onSelected(int index, int totalCount) {
        // Unlike some tab views, only the color changes here; the text size is left alone.
        if (title != null)
            title.setTextColor(mSelectedColor);


    }

    @Override
    public void onDeselected(int index, int totalCount) {
        if (title != null)
            title.setTextColor(mNormalColor);

    }

    /**
     * Left empty, so swipe progress does not animate this title.
     */
    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
    }

    @Override
    public int getContentLeft() {
        // The frame's own bounds serve as the content bounds, so indicators measure the whole tab,
        // not just the text.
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
        // Only stores the color. The text is not repainted until a state callback or setTextColor
        // runs.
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
        // Blends via ColorUtils.evaluate, with the selected color first and the normal color
        // second. title is used without the null check that setText has.
        int color = ColorUtils.evaluate(evaluatorValue, mSelectedColor, mNormalColor);
        title.setTextColor(color);
    }

    public void setCrumbCount(int crumb) {
    }
}
