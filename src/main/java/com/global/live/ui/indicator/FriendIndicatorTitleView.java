/*
 * Tab title view built from view_friends_indicator_title, where text color alone marks selection.
 * onSelected and onDeselected switch between the selected and normal colors and keep the size at
 * 16. onEnter and onLeave do nothing, so a swipe gives no gradual change. The content bounds are
 * the frame's own bounds, so measurements through IMeasurablePagerTitleView cover the whole view,
 * not just the text.
 */
package com.global.live.ui.indicator;

import android.content.Context;
import android.widget.FrameLayout;

import com.global.base.utils.ColorUtils;
import com.global.live.app.R;
import com.global.live.widget.FakeBoldTextView;
import com.global.live.widget.indicator.buildins.commonnavigator.abs.IMeasurablePagerTitleView;

public class FriendIndicatorTitleView extends FrameLayout implements IMeasurablePagerTitleView {
    /**
     * Found in the inflated layout; public so callers can style it directly.
     */
    public FakeBoldTextView title;
    public int mSelectedColor;
    public int mNormalColor;
    public FriendIndicatorTitleView(Context context) {
        super(context,null);
        init(context);

    }

    private void init(Context context) {
        // Colors are read from resources once here; the setters below change only these fields.
        this.mSelectedColor = getResources().getColor(R.color.TC_1);
        this.mNormalColor = getResources().getColor(R.color.TC_2);
        inflate(context, R.layout.view_friends_indicator_title, this);
        title = (FakeBoldTextView)findViewById(R.id.title);
        // Shows the selected color until onSelected or onDeselected is called.
        title.setTextColor(mSelectedColor);
    }


    /**
     * No per-swipe effect; only the selected and deselected calls change the view.
     */
    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {

    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {

    }

    @Override
    public void onSelected(int index, int totalCount) {
        if(title!=null){
            title.setTextColor(mSelectedColor);
            // setTextSize(float) uses sp, so both states are 16sp and only the color differs
            // between them.
            title.setTextSize(16);

        }
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        if(title!=null){
            title.setTextColor(mNormalColor);
            title.setTextSize(16);
        }

    }

    /**
     * Returns the frame's position in its parent, not the bounds of the text.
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
     * Only stores the value; the text keeps its current color until the next onSelected or
     * onDeselected.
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
     * Blends the selected and normal colors by enterPercent through ColorUtils.evaluate; unlike
     * the state methods, it does not check title for null.
     */
    public void setTextColor(float enterPercent) {


        title.setTextColor(ColorUtils.evaluate(enterPercent, mSelectedColor, mNormalColor));
    }

    /**
     * Has no effect in this view.
     */
    public void setCrumbCount(int crumbCount) {
    }


}
