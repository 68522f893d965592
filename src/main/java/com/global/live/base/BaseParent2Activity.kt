/*
 * Base activity that shows a floating room view while the user is in a room and the room screen
 * itself is not showing. The view is attached in both onStart and onResume and detached in onStop
 * when the HiyaBase.isShowFloating predicate allows it. Resuming also shows pending backstage room
 * dialogs, and destroying clears RoomDialogUtils.
 */
package com.global.live.base

import com.global.base.HiyaBase
import com.global.base.view.BaseParentActivity
import com.global.live.ui.live.RoomDialogUtils
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.floatingview.FloatingMagnetView
import com.global.live.ui.live.floatingview.FloatingView
import com.global.live.ui.live.floatingview.MagnetViewListener
import com.global.live.utils.OpenRoomUtils
import java.lang.ref.WeakReference

abstract class BaseParent2Activity : BaseParentActivity() {

    override fun onResume() {
        // Attaches before super.onResume, then shows any dialogs queued while in the background.
        attachFloating()
        super.onResume()
        RoomInstance.getInstance().showBackstageDialogs(this)
    }

    override fun onStart() {
        super.onStart()
        attachFloating()
    }

    /**
     * When any condition fails, control falls through and the click listener is cleared.
     */
    fun attachFloating() {
        if (!RoomInstance.getInstance()
                .isShowActivity && RoomInstance.getInstance().isJoin == true
        ) {
            if (HiyaBase.isShowFloating?.invoke(this) == true) {
                FloatingView.get().attach(this)
                // The singleton view's listener holds the activity only weakly, so a click after
                // the activity is gone does nothing.
                val activityRef = WeakReference(this)
                FloatingView.get().listener(object : MagnetViewListener {
                    override fun onRemove(magnetView: FloatingMagnetView?) {

                    }

                    override fun onClick(magnetView: FloatingMagnetView?) {
                        activityRef.get()?.let { OpenRoomUtils.openInJoinRoom(it) }
                    }
                })
                // Returning here keeps the listener that was just set instead of clearing it
                // below.
                return
            }
        }
        FloatingView.get().listener(null)
    }

    override fun onStop() {
        super.onStop()
        if (HiyaBase.isShowFloating
                ?.invoke(this) == true
        ) {
            FloatingView.get().detach(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        RoomDialogUtils.clear()
    }
}
