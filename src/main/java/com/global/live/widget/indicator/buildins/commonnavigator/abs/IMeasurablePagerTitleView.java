package com.global.live.widget.indicator.buildins.commonnavigator.abs;

/** A title view that tells where its content (e.g. the text) sits, in its parent's coordinates. */
public interface IMeasurablePagerTitleView extends IPagerTitleView {
    int getContentLeft();

    int getContentTop();

    int getContentRight();

    int getContentBottom();
}
