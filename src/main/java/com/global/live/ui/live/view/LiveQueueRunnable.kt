/*
 * Runnable that reposts itself every 100 ms on the live view and, while the view is resumed, polls
 * each effect queue once per tick. On each tick it picks either the regular gift queues or the
 * blind gift queue. The regular gift view is shown only while the regular queues are picked.
 */
package com.global.live.ui.live.view

import android.view.View
import com.global.live.ui.live.EffectManager

class LiveQueueRunnable(private val liveView: BaseLiveContentView) : Runnable {

    override fun run() {
        if (liveView.isResume) {
            // A running blind gift animation holds back the regular gift queue
            var vis = false
            // vis is true when there is no blind gift view, when it is not added, when its
            // animation is over, or when a big gift effect has started.
            if (liveView.liveBlindGiftView == null || (liveView.liveBlindGiftView != null && (liveView.liveBlindGiftView!!.isAdd() != true || (liveView.liveBlindGiftView!!.isAdd() == true && (liveView.liveBlindGiftView!!.isOverBlindAni() == true || EffectManager.getInstance().isBigGiftStart)))))
                vis = true

            if (vis) {
                EffectManager.getInstance().checkQueue()
                liveView.live_gift_new_view?.checkQueue()
                liveView.live_gift_new_view?.visibility = View.VISIBLE
            } else {
                liveView.liveBlindGiftView?.checkQueue()
                liveView.live_gift_new_view?.visibility = View.GONE
            }
            liveView.liveEnterView?.checkQueue()
            liveView.live_fly_view.checkQueue()
            liveView.live_guizu_view.checkQueue()
            liveView.livePropsView.checkQueue()
            liveView.pickpickView?.checkQueue()
            liveView.live_push_view?.checkQueue()
            liveView.live_rock_view?.checkQueue()
            liveView.checkLucklyGift()
        }
        liveView.postDelayed(this, 100)
    }
}
