/*
 * Tab title view inflated from view_memberlike_indicator_title that marks selection by text color
 * alone. onSelected and onDeselected switch between the selected and normal colors, which start as
 * CT_1 and CT_4. onEnter and onLeave do nothing, so there is no gradual change while swiping. The
 * content bounds are the frame's own bounds, so measurements cover the whole view.
 */
package com.global.live.ui.indicator;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.global.base.utils.ColorUtils;
import com.global.live.app.R;
import com.global.live.widget.indicator.buildins.commonnavigator.abs.IMeasurablePagerTitleView;

public class MemberLikeIndicatorTitleView extends FrameLayout implements IMeasurablePagerTitleView {
    /**
     * Found in the inflated layout; public so callers can style it directly.
     */
    public AppCompatTextView title;
    public int mSelectedColor;
    public int mNormalColor;
    public MemberLikeIndicatorTitleView(Context context) {
        super(context, null);
        init(context);

    }

    private void init(Context context) {
        // Colors are read from resources once; the setters below change only these fields.
        this.mSelectedColor = getResources().getColor(R.color.CT_1);
        this.mNormalColor = getResources().getColor(R.color.CT_4);
        inflate(context, R.layout.view_memberlike_indicator_title, this);
        title = (AppCompatTextView)findViewById(R.id.title);
        // Shows the selected color until onSelected or onDeselected is called.
        title.setTextColor(mSelectedColor);
    }


    /**
     * No per-swipe effect.
     */
    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {

    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {

    }

    /**
     * Only the color changes; the size stays as the layout sets it.
     */
    @Override
    public void onSelected(int index, int totalCount) {
        if(title!=null){
            title.setTextColor(mSelectedColor);

        }
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        if(title!=null){
            title.setTextColor(mNormalColor);
        }

    }

    /**
     * Returns the frame's position in its parent rather than the text's own bounds.
     */
    @Override
    public int getContentLeft() {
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
    public int getSelectedColor() {
        return mSelectedColor;
    }

    /**
     * Only stores the value; the text keeps its color until the next selection call.
     */
    public void setSelectedColor(int selectedColor) {
        mSelectedColor = selectedColor;
    }

    public int getNormalColor() {
        return mNormalColor;
    }

    public void setNormalColor(int normalColor) {
        mNormalColor = normalColor;
    }


    public void setText(String title) {
        if(this.title!=null){
            this.title.setText(title);

        }

    }

    /**
     * Blends the selected and normal colors by enterPercent through ColorUtils.evaluate, without
     * the null check the state methods make.
     */
    public void setTextColor(float enterPercent) {


        this.title.setTextColor(ColorUtils.evaluate(enterPercent, mSelectedColor, mNormalColor));
    }

}
