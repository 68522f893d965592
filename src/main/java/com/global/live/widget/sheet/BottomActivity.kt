package com.global.live.widget.sheet

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.global.live.ui.auth.event.FinishEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * A screen that shows only a bottom sheet (with the layout of getLayoutResId) over the screen
 * below; closing the sheet closes the screen. The screen is registered with EventBus while it
 * exists.
 */
abstract class BottomActivity : AppCompatActivity() {
    lateinit var bottomSheet: BottomWrapSheet
    @set:JvmName("setSheetContentView")
    lateinit var contentView: View

    abstract fun getLayoutResId(): Int

    /**
     * True: the sheet wraps its content at the bottom over a dim layer. False: the content fills
     * the screen and draws its own background.
     */
    open fun enableWeap(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val root = FrameLayout(this)
        setContentView(root)
        bottomSheet = object : BottomWrapSheet(this) {
            override fun onSheetDismiss() {
                super.onSheetDismiss()
                finish()
            }
        }
        bottomSheet.decorView = root
        contentView = layoutInflater.inflate(getLayoutResId(), root, false)
        if (!enableWeap()) {
            contentView.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            bottomSheet.setDimColor(Color.TRANSPARENT)
        }
        bottomSheet.setContentView(contentView)
        bottomSheet.show()
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onBackPressed() {
        if (bottomSheet.isShow) {
            bottomSheet.dismiss()
        } else {
            super.onBackPressed()
        }
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(0, 0)
    }

    override fun onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun finishEvent(event: FinishEvent) {
        finish()
    }
}
