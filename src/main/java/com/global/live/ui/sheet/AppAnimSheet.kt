/*
 * Plays an animation from the given JSON's video and audio URLs inside a center sheet, then closes
 * itself. showOption starts playback and attaches a listener before the base class shows the
 * sheet. The listener dismisses the sheet when the animation ends. performDismiss then releases
 * the animation view.
 */
package com.global.live.ui.sheet

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.global.base.json.live.AppAnimJson
import com.global.live.room.R
import com.global.live.ui.live.view.LiveAnimView
import com.global.live.widget.bottomSheet.center.BaseCenterSheet

class AppAnimSheet(val activity: Activity, val appAnimJson: AppAnimJson?) : BaseCenterSheet(activity),
    View.OnClickListener {

    override fun onClick(v: View) {
    }

    override fun getLayoutResId() = R.layout.view_gift_props
    override fun showOption(rootView: ViewGroup, isTop: Boolean, isShowNav: Boolean): Boolean {
        // If the activity is already destroyed, the sheet returns false and is not shown, so no
        // playback starts.
        if (activity.isDestroyed) {
            return false
        }
        // If appAnimJson is null, both URLs passed here are null.
        findViewById<LiveAnimView>(R.id.live_anim_view).anim(2, appAnimJson?.video_url, appAnimJson?.audio_url)
        findViewById<LiveAnimView>(R.id.live_anim_view).onAnimListener = object : LiveAnimView.OnAnimListener {
            override fun onDownload() {}
            override fun onDownloadEnd() {}
            override fun onAnimStart() {}
            // Ending the animation dismisses the sheet, which leads to performDismiss releasing
            // the view.
            override fun onAnimEnd() {
                dismiss()
            }
            override fun onError() {}
        }
        return super.showOption(rootView, isTop, isShowNav)
    }

    override fun performDismiss() {
        super.performDismiss()
        // The view is released after the base dismissal, for every dismiss path.
        findViewById<LiveAnimView>(R.id.live_anim_view).release()
    }
}
