/*
 * Shows a centered dialog that plays one PAG animation from the given path a single time. A
 * listener dismisses the dialog when the animation ends.
 */
package com.global.live.ui.live.sheet

import android.app.Activity
import com.global.live.room.R
import com.global.live.ui.live.PagImageViewListenerAdapter
import com.global.live.widget.bottomSheet.center.BaseCenterSheet
import org.libpag.PAGImageView

class RoomCriticalOpenSheet(activity: Activity, path: String?) : BaseCenterSheet(activity) {
    override fun getLayoutResId(): Int {
        return R.layout.sheet_live_critical_open
    }

    init {
        // A repeat count of 1 plays the animation once, so the end callback can close the dialog
        // after that single run.
        findViewById<PAGImageView>(R.id.pag_view).setRepeatCount(1)
        findViewById<PAGImageView>(R.id.pag_view).setPath(path)
        findViewById<PAGImageView>(R.id.pag_view).play()
        // The listener is added after play() is called; each findViewById call looks up the same
        // view id.
        findViewById<PAGImageView>(R.id.pag_view).addListener(object :
            PagImageViewListenerAdapter() {
            override fun onAnimationEnd(view: PAGImageView?) {
                super.onAnimationEnd(view)
                dismiss()
            }
        })
    }
}
