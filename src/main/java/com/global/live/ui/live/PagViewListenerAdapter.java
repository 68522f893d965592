/*
 * The PAGView counterpart of PagImageViewListenerAdapter: all five PAGViewListener callbacks have
 * empty bodies, and each receives the PAGView that raised it.
 */
package com.global.live.ui.live;

import org.libpag.PAGView;

/**
 * PAGView listener with empty callbacks; override only the ones needed.
 */
public class PagViewListenerAdapter implements PAGView.PAGViewListener {
    @Override
    public void onAnimationStart(PAGView pagView) {
    }

    /**
     * Left empty, so a subclass that reacts to the end of playback must override it.
     */
    @Override
    public void onAnimationEnd(PAGView pagView) {
    }

    @Override
    public void onAnimationCancel(PAGView pagView) {
    }

    @Override
    public void onAnimationRepeat(PAGView pagView) {
    }

    @Override
    public void onAnimationUpdate(PAGView pagView) {
    }
}
