/*
 * Shows a non-cancelable centered failure sheet with a fixed image. It closes itself after 5
 * seconds or when its close button is tapped, whichever comes first.
 */
package com.global.live.ui.live.game.rocket

import android.app.Activity
import android.view.View
import android.widget.ImageView

import com.global.base.json.live.RocketAwardJson
import com.global.base.utils.FastClickUtils
import com.global.live.room.R
import com.global.live.widget.WebImageView
import com.global.live.widget.bottomSheet.center.BaseCenterSheet

class RocketFailureSheet(val activity: Activity, val rocketAward: RocketAwardJson? = null) :
    BaseCenterSheet(activity),
    View.OnClickListener {

    private val dismissRunnable = Runnable { dismiss() }

    override fun getLayoutResId(): Int? {
        return R.layout.sheet_rocket_failure
    }

    init {
        setCancelable(false)

        findViewById<WebImageView>(R.id.wiv_rocket_failure).setImageResource(R.drawable.ic_rocket_failure)
        findViewById<ImageView>(R.id.iv_rocket_failure_close).setOnClickListener(this)
        // Auto-dismiss timer. It is removed on detach and on a close tap, so dismiss() does not
        // fire again later.
        postDelayed(dismissRunnable, 5000)
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(dismissRunnable)
        super.onDetachedFromWindow()
    }

    override fun onClick(v: View?) {
        // A click goes through only while FastClickUtils.isFastClick() returns true.
        if (!FastClickUtils.isFastClick()) {
            return
        }
        if (v == findViewById<View>(R.id.iv_rocket_failure_close)) {
            removeCallbacks(dismissRunnable)
            dismiss()
        }
    }
}
