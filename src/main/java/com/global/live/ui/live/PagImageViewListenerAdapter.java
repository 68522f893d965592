/*
 * Gives all five PAGImageViewListener callbacks an empty body; each callback receives the
 * PAGImageView that raised it, so one listener can serve several views.
 */
package com.global.live.ui.live;

import org.libpag.PAGImageView;

/**
 * PAGImageView listener with empty callbacks; override only the ones needed.
 */
public class PagImageViewListenerAdapter implements PAGImageView.PAGImageViewListener {
    @Override
    public void onAnimationStart(PAGImageView pagImageView) {
    }

    @Override
    public void onAnimationEnd(PAGImageView pagImageView) {
    }

    /**
     * Nothing here stops or releases the animation; a subclass that needs cleanup on cancel must
     * override this.
     */
    @Override
    public void onAnimationCancel(PAGImageView pagImageView) {
    }

    @Override
    public void onAnimationRepeat(PAGImageView pagImageView) {
    }

    @Override
    public void onAnimationUpdate(PAGImageView pagImageView) {
    }
}
