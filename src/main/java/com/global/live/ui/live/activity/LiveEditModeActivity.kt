/*
 * Lets the user pick a room mode. On creation it logs a show event, then fetches the room's mode
 * list into LiveModeAdapter. The title bar's right button is enabled only once the chosen mode or
 * password differs from the room's current values. Pressing it sends setMode, copies the result
 * into RoomInstance's roomJson, closes the screen and shows a toast.
 */
package com.global.live.ui.live.activity

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.android.compat.statusbar.StatusBarCompat
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.utils.ToastUtil
import com.global.live.analytics.liveEvent
import com.global.live.api.room.RoomApi
import com.global.live.base.BaseParent2Activity
import com.global.live.room.R
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.adapter.LiveModeAdapter
import com.global.live.ui.live.base.BaseRoomInstance
import kotlinx.android.synthetic.main.activity_live_edit_mode.*

open class LiveEditModeActivity : BaseParent2Activity() {
    private var adapter: LiveModeAdapter? = null
    // Mode id the room had when the screen opened; each adapter selection is compared against it
    // to decide whether saving is allowed.
    private var oldMode: Long? = null
    private val roomApi by lazy { RoomApi() }
    override fun getLayoutResId(): Int  = R.layout.activity_live_edit_mode

    init {
        // Runs at construction, before initView. Role is reported as 1 for host, 2 for manager and
        // 0 otherwise, along with the current room mode.
        liveEvent(this, "show", "room_mode_edit", hashMapOf<String, Any?>().apply {
            // role: 1 = host, 2 = manager, 0 = others
            put("role", if ((RoomInstance.getInstance() as BaseRoomInstance).isHost()) 1
            else if ((RoomInstance.getInstance() as BaseRoomInstance).isManager()) 2 else 0)
            put("mode_id", RoomInstance.getInstance().roomMode )
        })
    }

    override fun initView() {
        StatusBarCompat.setLightStatusBar(window,false)
        emptyView?.showLoading()
        // Retry path: a failed load shows the error view, and tapping refresh repeats the same
        // request.
        emptyView?.setOnRefreshClick {
            loadData()
        }
        loadData()
        oldMode = RoomInstance.getInstance().roomJson?.mode_id
        // Save starts disabled. Only selectListener turns it on, once the picked mode id or
        // password differs from roomJson, and turns it off again if the user returns to the
        // original values.
        titleView.tvRight.isEnabled=false
        titleView.tvRight.isSelected=false

        adapter = LiveModeAdapter(this).apply {
            selectListener = { id, password ->
                titleView.tvRight.isSelected = id!=oldMode || password!=RoomInstance.getInstance().roomJson?.password
                titleView.tvRight.isEnabled = id!=oldMode || password!=RoomInstance.getInstance().roomJson?.password
            }
        }
        // Preselects the current mode from roomMode, while oldMode above is read from
        // roomJson.mode_id.
        adapter?.select_id = RoomInstance.getInstance().roomMode
        cy_mode.adapter = adapter
        cy_mode.layoutManager = LinearLayoutManager(this)
        titleView.setRightClickListener {
            roomUpdate()
        }
    }
    fun loadData(){
        roomApi.getModeList(RoomInstance.getInstance().roomId).mainThread().progressSubscribe({
            emptyView?.hideEmpty()
            adapter?.setData(it.list)
        }, this) {
            emptyView?.showError()
        }
    }
    fun roomUpdate(){
        // Without room data there is nothing to update, so no request is sent.
        RoomInstance.getInstance().roomJson?:let {
            return
        }
        // mode 3 is the locked mode, which needs a password
        val password = if(adapter?.select_id == 3L) {
            adapter?.password
        } else {
            null
        }
        // Publishing state is read before the request, so the toast choice reflects the state when
        // saving began.
        var start = RoomInstance.getInstance().isPublishing()
        roomApi.setMode(RoomInstance.getInstance().roomId, adapter?.select_id, password).mainThread().compose(bindUntilEvent()).progressSubscribe({
            // A null selection is stored as mode 0.
            RoomInstance.getInstance().roomJson?.mode_id = adapter?.select_id ?: 0
            if(adapter?.select_id == 3L) {
                RoomInstance.getInstance().roomJson?.password = adapter?.password
                RoomInstance.getInstance().roomJson?.has_password = true
            }
            finish()
            // If the room was publishing and the new mode is anything but 0, only the publish-over
            // notice is shown and the mode-name toast is skipped.
            if(start && adapter?.select_id!=0L) {
                ToastUtil.showLENGTH_SHORT(R.string.mode_change_publish_over)
                return@progressSubscribe
            }
            // For example, select_id 2 while not publishing puts family_mode into
            // change_room_mode; 0 or null falls through to publish_mode.
            val resourcesName = when (adapter?.select_id) {
                1L -> resources.getString(R.string.friend_mode)
                2L -> resources.getString(R.string.family_mode)
                3L -> resources.getString(R.string.lock_mode)
                else -> resources.getString(R.string.publish_mode)
            }
            ToastUtil.showLENGTH_SHORT(
                resources.getString(
                    R.string.change_room_mode,
                    resourcesName
                )
            )
        },this)
    }

    companion object{
        fun open(context: Context) {
            context.startActivity(Intent(context,LiveEditModeActivity::class.java))
        }
    }

    override fun isNeedLec(): View = ll_content
}
