/*
 * Hosts a SessionFragment in fl_container below a back button, pushes the container down by the
 * status bar height, and closes itself when a JoinRoomEvent is delivered.
 */
package com.global.live.ui.chat

import android.content.Context
import android.content.Intent
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import com.android.compat.statusbar.StatusBarCompat
import com.android.compat.statusbar.StatusBarHeightUtil
import com.global.live.app.R
import com.global.live.base.BaseActivity
import com.global.live.event.JoinRoomEvent
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SessionActivity : BaseActivity() {
    /**
     * Created along with the activity, but added only when fl_container holds no fragment yet.
     */
    val fragment = SessionFragment.newInstance()

    override fun getLayoutResId(): Int {
        return R.layout.activity_session
    }

    override fun initView() {
        StatusBarCompat.setLightStatusBar(window, false)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            onBackPressed()
        }
        // After a recreation the restored fragment already sits in the container, so the add is
        // skipped to avoid a second copy.
        if (supportFragmentManager.findFragmentById(R.id.fl_container) == null) {
            supportFragmentManager.beginTransaction().add(R.id.fl_container, fragment, "")
                .commitAllowingStateLoss()
        }
        val statusHigh: Int = StatusBarHeightUtil.getStatusBarHeight(this)
        var params: LinearLayout.LayoutParams =
            findViewById<FrameLayout>(R.id.fl_container).layoutParams as LinearLayout.LayoutParams
        params.topMargin = statusHigh
    }

    /**
     * Runs on the main thread for each JoinRoomEvent delivered to this subscriber and finishes the
     * activity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun joinRoomEvent(event: JoinRoomEvent) {
        finish()
    }

    companion object {
        fun open(context: Context) {
            context.startActivity(Intent(context, SessionActivity::class.java))
        }
    }
}
