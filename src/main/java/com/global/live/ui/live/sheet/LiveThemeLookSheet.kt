/*
 * Previews one theme background in a centered sheet and lets the user apply it. The sheet width is
 * sized from the screen. A LiveBgView renders the background while the empty view shows loading, a
 * network failure, or nothing. The action button switches between "use this" and "in use", and
 * background playback follows the sheet's pause, resume, attach and detach.
 */
package com.global.live.ui.live.sheet

import android.app.Activity
import android.view.View
import android.widget.ImageView
import com.global.base.json.live.BgCoverJson
import com.global.base.utils.UIUtils
import com.global.live.room.R
import com.global.live.ui.live.activity.ThemeActivity
import com.global.live.widget.LiveBgView
import com.global.live.widget.bottomSheet.center.BaseCenterSheet
import com.global.live.widget.fillet.FilletCropLayout
import com.global.live.widget.fillet.FilletTextView

class LiveThemeLookSheet(activity: Activity, bgCoverJson: BgCoverJson?, onSelect: ((BgCoverJson?) -> Unit)? = null) : BaseCenterSheet(activity) {

    init {

        // Width is 269/375 of the screen and height is the screen minus 106 dp. Because of integer
        // division, the check passes only when height is at least twice miniWidth. Example: a
        // 1080x2340 screen at density 3 gives miniWidth 774 and height 2022, and 2022/774 = 2, so
        // the width is 774.
        val miniWidth = UIUtils.getScreenWidth() * 269 / 375
        val height = UIUtils.getScreenHeight() - UIUtils.dpToPx(106f)
        if (height / miniWidth > 1) {
            findViewById<FilletCropLayout>(R.id.layout_sheet_dialog).layoutParams.width = miniWidth
        } else {
            // On shorter screens the width follows height at 269:480; for example, a height of
            // 1400 gives 784.
            findViewById<FilletCropLayout>(R.id.layout_sheet_dialog).layoutParams.width = height * 269 / 480
        }
        setCancelable(false)
        findViewById<ImageView>(R.id.iv_live_theme_close).setOnClickListener {
            dismiss()
        }
        emptyView?.showLoading()
        findViewById<LiveBgView>(R.id.bg_theme).onError = {
            emptyView?.showEmpty(context.getString(R.string.Network_request_failed), R.drawable.ic_empty_no_net)
        }
        findViewById<LiveBgView>(R.id.bg_theme).onSuccess = {
            emptyView?.hideEmpty()
        }
        findViewById<LiveBgView>(R.id.bg_theme).setBg(bgCoverJson)
        findViewById<FilletTextView>(R.id.tv_use_this).setOnClickListener {
            // The button text doubles as state: once it reads "in use", taps return early, so
            // onSelect fires at most once from this listener.
            if (findViewById<FilletTextView>(R.id.tv_use_this).text.toString() == resources.getString(R.string.habi_theme_in_use)) {
                return@setOnClickListener
            }
            findViewById<FilletTextView>(R.id.tv_use_this).text = resources.getString(R.string.habi_theme_in_use)
            onSelect?.invoke(bgCoverJson)
        }
        // The cast requires the host activity to be a ThemeActivity; if selectId matches the
        // background's id, the sheet opens already marked "in use".
        if ((activity as ThemeActivity).selectId == bgCoverJson?.id) {
            findViewById<FilletTextView>(R.id.tv_use_this).text = resources.getString(R.string.habi_theme_in_use)
        } else {
            findViewById<FilletTextView>(R.id.tv_use_this).text = resources.getString(R.string.habi_theme_use_this)

        }
    }

    override fun getLayoutResId() = R.layout.sheet_live_theme_look

    override fun isNeedLec(): View {
        return findViewById<LiveBgView>(R.id.bg_theme)
    }

    override fun onPause() {
        findViewById<LiveBgView>(R.id.bg_theme).onPause()
        super.onPause()
    }

    override fun onResume() {
        findViewById<LiveBgView>(R.id.bg_theme).onResume()
        super.onResume()
    }

    /**
     * Resume is posted instead of called directly, so it runs on a later main-loop pass after
     * attachment.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        post {
            findViewById<LiveBgView>(R.id.bg_theme).onResume()
        }
    }

    /**
     * Pauses the background before the base class handles detachment.
     */
    override fun onDetachedFromWindow() {
        findViewById<LiveBgView>(R.id.bg_theme).onPause()
        super.onDetachedFromWindow()
    }
}
