/*
 * Places an avatar image over a parent area from a normalized location in GiftAvatarsJson, then
 * fades it in and out on timers. setData works out the size and margins, sets alpha to 0 and posts
 * two delayed runnables that build the alpha animators. onDetachedFromWindow cancels both
 * animators and both pending runnables. The view must sit in a FrameLayout, because its layout
 * params are cast to that type.
 */
package com.global.live.ui.live.view

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.global.base.json.live.GiftAvatarsJson
import com.global.base.utils.UIUtils
import com.global.live.widget.user.LiveAvatarView

class LiveAniAvatarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LiveAvatarView(context, attrs) {

    var showAni: ObjectAnimator? = null
    var dissAni: ObjectAnimator? = null

    /**
     * These are replaced by the parent's size on every setData call, so the 66dp value only holds
     * before the first call.
     */
    var viewHeight = UIUtils.dpToPx(66f)
    var viewWidth = UIUtils.dpToPx(66f)

    public fun setData(avarJson: GiftAvatarsJson?, parentHeight: Int, parentWidth: Int) {
        viewHeight = parentHeight
        viewWidth = parentWidth
        // A missing location, or a width of 0 or less, skips all layout and animation and leaves
        // only the invalidate below.
        if ((avarJson?.avatar_location?.width ?: 0f) > 0) {
            var newHeight = 0f
            var newWidth = 0f
            var newLeft = 0f
            var newTop = 0f
            val parentPro = viewHeight / viewWidth.toFloat()
            val proportion = avarJson?.avatar_location?.proportion ?: 1f
            // proportion is compared with the parent's height/width ratio. When the parent is
            // relatively taller, the content is scaled so its height fills viewHeight, and its
            // wider overflow is trimmed equally from both sides.
            if (parentPro > proportion) {
                // 以高为标准
                val scroll = viewHeight / proportion
                newHeight = (avarJson?.avatar_location?.width ?: 0f) * scroll
                newWidth = newHeight
                // left and top are read as the avatar's centre, as a fraction of the content.
                // Example: height 1000, width 500 and proportion 1 give scroll 1000; width 0.2
                // makes a 200px avatar, and left 0.5 gives 500 - 100 - 250 = 150, which centres it
                // at x 250.
                newLeft = (avarJson?.avatar_location?.left ?: 0f) * scroll - newHeight / 2 - (scroll - viewWidth) / 2
                newTop = (avarJson?.avatar_location?.top ?: 0f) * scroll - newHeight / 2
            } else {
                // 以宽为标准
                val scaledHeight = viewWidth * proportion
                // scroll always equals viewWidth here, so the content width fills the parent. Half
                // of the extra height (scaledHeight - viewHeight) is taken off the top in newTop.
                val scroll = scaledHeight / proportion
                newHeight = (avarJson?.avatar_location?.width ?: 0f) * scroll
                newWidth = newHeight
                newLeft = (avarJson?.avatar_location?.left ?: 0f) * scroll - newHeight / 2
                newTop = (avarJson?.avatar_location?.top ?: 0f) * scroll - newHeight / 2 - (scaledHeight - viewHeight) / 2
            }
            // 居中显示
            val lp = layoutParams as FrameLayout.LayoutParams
            // One extra dp is added to the size, and height copies width so the avatar stays
            // square.
            lp.width = newWidth.toInt() + UIUtils.dpToPx(1F)
            lp.height = lp.width
            lp.marginStart = newLeft.toInt()
            lp.topMargin = newTop.toInt()
            alpha = 0f
            layoutParams = lp
            setAvatar(avarJson?.avatar_url)
            // Pending runnables from an earlier setData are removed before the fields are
            // replaced; otherwise the old ones could no longer be removed.
            removeCallbacks(showAniRun)
            removeCallbacks(dissAniRun)
            showAniRun = Runnable {
                showAni = ObjectAnimator.ofFloat(this, "alpha", *floatArrayOf(0f, 1f))
                showAni?.duration = ((avarJson?.avatar_location?.appear_duration ?: 0f) * 1000).toLong()
                showAni?.start()
            }
            dissAniRun = Runnable {
                dissAni = ObjectAnimator.ofFloat(this, "alpha", *floatArrayOf(1f, 0f))
                dissAni?.duration = ((avarJson?.avatar_location?.dismiss_duration ?: 0f) * 1000).toLong()
                dissAni?.start()
            }
            // Both delays count from this call, so dismiss is measured from now, not from the end
            // of the fade-in. Seconds are turned into milliseconds, and a missing value means no
            // delay.
            postDelayed(showAniRun, ((avarJson?.avatar_location?.appear ?: 0f) * 1000).toLong())
            postDelayed(dissAniRun, ((avarJson?.avatar_location?.dismiss ?: 0f) * 1000).toLong())
        }
        invalidate()
    }

    var showAniRun: Runnable? = null
    var dissAniRun: Runnable? = null

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        showAni?.cancel()
        dissAni?.cancel()
        removeCallbacks(showAniRun)
        removeCallbacks(dissAniRun)
    }

}
