/*
 * Shows one share-type tab label in a FrameLayout inflated from view_share_group_indicator_title.
 * The label text comes from a ShareTypeJson's share name. onSelected and onDeselected swap the
 * text between the CT_1 and CT_4 colors. The swipe callbacks are empty, so the change happens only
 * when the selection settles.
 */
package com.global.live.ui.indicator;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.global.base.json.live.ShareTypeJson;
import com.global.live.app.R;
import com.global.live.widget.indicator.buildins.commonnavigator.abs.IMeasurablePagerTitleView;

public class ShareGroupIndicatorTitleView extends FrameLayout implements IMeasurablePagerTitleView {


    private AppCompatTextView title;

    private int mSelectedColor;//字体选中颜色
    private int mNormalColor;//字体正常颜色

    public ShareGroupIndicatorTitleView(Context context) {
        super(context, null);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.view_share_group_indicator_title, this);
        title = findViewById(R.id.title);
    }


    @Override
    public void onSelected(int index, int totalCount) {
        // The color is looked up from resources on every call instead of being cached.
        title.setTextColor(getResources().getColor(R.color.CT_1));
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        title.setTextColor(getResources().getColor(R.color.CT_4));

    }

    /**
     * Left empty, so partial swipes do not change the label.
     */
    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
    }

    @Override
    public int getContentLeft() {
        // These getters report the frame's bounds, so content measurement covers the whole tab
        // rather than just the text.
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
     * 设置内容
     *
     * @param message 分享类型
     */
    public void setText(ShareTypeJson message) {
        // Shows message.getShare_name(). message itself is dereferenced without a null check, so
        // it must be non-null.
        if (title != null) {
            title.setText(message.getShare_name());
        }

    }

    public void setCrumbCount(int crumb) {
    }

}
