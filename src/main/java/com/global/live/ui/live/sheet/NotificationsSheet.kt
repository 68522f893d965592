/*
 * Shows a centered dialog asking the user to turn on notifications, sized from the screen width
 * and popping in with a spring scale animation. The open button leads to the permission screen
 * when notifications are off, posts a push-setting update tied to the activity lifecycle, and
 * closes the sheet.
 */
package com.global.live.ui.live.sheet

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce
import com.global.base.ext.mainThread
import com.global.base.utils.RxLifecycleUtil
import com.global.base.utils.TBUtils
import com.global.base.utils.UIUtils
import com.global.live.api.room.RoomApi
import com.global.live.room.R
import com.global.live.widget.bottomSheet.center.BaseCenterSheet
import com.global.live.widget.fillet.FilletTextView

class NotificationsSheet(activity: Activity): BaseCenterSheet(activity),View.OnClickListener {
    init {
        // On a 1080 px screen this gives a width of 849 px and a margin of 181 px.
        mSheetDialog?.layoutParams?.width  = (UIUtils.getScreenWidth()*0.78666f).toInt()
        var margin = (UIUtils.getScreenWidth() *0.168f).toInt()
        (findViewById<FilletTextView>(R.id.fl_notifications_bg).layoutParams as ViewGroup.MarginLayoutParams).topMargin = margin
        (findViewById<FilletTextView>(R.id.fl_notifications_bg).layoutParams as ViewGroup.MarginLayoutParams).bottomMargin = margin
        // The bottom image height reuses the same margin, so it matches the background's top and
        // bottom gaps.
        findViewById<ImageView>(R.id.iv_notifications_bottom).layoutParams.height = margin
        findViewById<FilletTextView>(R.id.tv_notifications_open).setOnClickListener(this)
    }

    override fun getLayoutResId() = R.layout.sheet_notifications
    override fun onClick(v : View?){
        when(v){
            findViewById<FilletTextView>(R.id.tv_notifications_open)->{
                // The update request below is sent whether or not notifications are already on.
                if (!TBUtils.isNotificationEnabled(mActivity)) {
                    TBUtils.openNotificationPermission(mActivity)
                }
                RoomApi().liveMiscUpdatePushSetting(0,0,0,0)
                    .mainThread()
                    .compose(RxLifecycleUtil.bindUntilEvent(mActivity))
                    .subscribe(::onClickSuccess,::onClickError)
                // The sheet closes without waiting for the request, because the subscription is
                // bound to the activity rather than to this sheet.
                dismiss()
            }
        }
    }
    override fun showOptionAnimation(){
        // Starting from zero scale makes both springs grow the dialog to full size with a small
        // overshoot.
        mSheetDialog?.scaleX = 0f
        mSheetDialog?.scaleY = 0f
        SpringAnimation(mSheetDialog, SpringAnimation.SCALE_X,1f).apply {
            spring.stiffness = 320f
            spring.dampingRatio = SpringForce.DAMPING_RATIO_LOW_BOUNCY
        }.start()
        SpringAnimation(mSheetDialog,SpringAnimation.SCALE_Y,1f).apply {
            spring.stiffness = 320f
            spring.dampingRatio = SpringForce.DAMPING_RATIO_LOW_BOUNCY
        }.start()
    }
    private fun onClickSuccess(s: String?) {
    }
    private fun onClickError(e: Throwable?) {
    }
}
