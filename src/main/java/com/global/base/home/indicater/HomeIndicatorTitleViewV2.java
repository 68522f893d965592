/*
 * A home tab title view that inflates a layout with a title text, a content container and a line,
 * and restyles itself when the navigator reports selection changes. On selection it marks the
 * content container selected, shows the title at 18sp in the CB color, and then calls
 * onSelectListener if one is set. Deselection clears the selected state and uses the TC_3 color
 * instead. The content bounds reported to the indicator are the view's own frame edges.
 */
package com.global.base.home.indicater;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.global.base.R;
import com.global.base.json.live.TabJson;
import com.global.live.widget.FakeBoldTextView;
import com.global.live.widget.indicator.buildins.commonnavigator.abs.IMeasurablePagerTitleView;

public class HomeIndicatorTitleViewV2 extends FrameLayout implements IMeasurablePagerTitleView {
    private FakeBoldTextView title;
    private View ll_content;
    private View view_line;
    private int mSelectedColor;
    private int mNormalColor;
    public TabJson tabJson;
    public HomeNavigatorAdapterV2 adapterV2;
    public TabSelectListener onSelectListener;

    /**
     * Passes a null attribute set, so the view is built in code, as
     * HomeNavigatorAdapterV2.getTitleView does. The selection callbacks dereference the child
     * views that init finds, so init has to run before them.
     */
    public HomeIndicatorTitleViewV2(@NonNull Context context) {
        super(context, null);
        init(context);
    }

    private void init(Context context) {
        // Inflates into this FrameLayout itself, which is why the findViewById calls below can
        // reach the title, line and content children.
        inflate(context, R.layout.view_indicator_home_title_v2, this);
        title = findViewById(R.id.tv_title);
        view_line = findViewById(R.id.view_line);
        ll_content = findViewById(R.id.ll_content);
    }

    /**
     * Scroll progress is ignored here and in onLeave. The title changes only at the discrete
     * selected and deselected callbacks.
     */
    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
    }

    @Override
    public void onSelected(int index, int totalCount) {
        // Toggles the container's selected state, which state-aware drawables on it can react to.
        ll_content.setSelected(true);
        title.setFakeBoldText(2);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
        title.setTextColor(getResources().getColor(R.color.CB));
        // The listener runs after the styling, and only on selection, never on deselection.
        if (onSelectListener != null) {
            onSelectListener.onSelect();
        }
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        ll_content.setSelected(false);
        title.setFakeBoldText(2);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
        title.setTextColor(getResources().getColor(R.color.TC_3));
    }

    /**
     * Uses the whole view frame, so the 8dp side padding the adapter applies counts in the width
     * the indicator measures against.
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

    public void setSelectedColor(int selectedColor) {
        mSelectedColor = selectedColor;
    }

    public int getNormalColor() {
        return mNormalColor;
    }

    public void setNormalColor(int normalColor) {
        mNormalColor = normalColor;
    }

    /**
     * Does nothing if init did not find a title view.
     */
    public void setText(String text, int position) {
        if (title != null) {
            title.setText(text);
        }
    }

    public void setCrumbCount(int crumbCount) {

    }
}
