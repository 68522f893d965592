/*
 * Lets the user switch the current live room between the chat type and the game type, and pick a
 * game tag from a server list. initView reads the room's current type from RoomInstance to
 * preselect a tab, then getGameList fills curGameList and chooses curGameItem, which GameAdapter
 * reads to highlight one row. Pressing start opens a confirmation dialog; its confirm button runs
 * start(), which sends curRoomType and the selected tag to the server and closes the screen on
 * success. The screen also closes when an OpenRoomEvent is posted.
 */
package com.global.live.ui.live.activity

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.compat.statusbar.StatusBarCompat
import com.global.base.ext.isNNNEmpty
import com.global.base.ext.mainThread
import com.global.base.json.live.GameTagDataJson
import com.global.base.json.live.GameTagItemJson
import com.global.base.utils.ToastUtil
import com.global.live.api.room.RoomApi
import com.global.live.base.BaseParent2Activity
import com.global.live.room.R
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.event.OpenRoomEvent
import com.global.live.widget.GLAlertDialog
import com.global.live.widget.Loading
import com.global.live.widget.WebImageView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class RoomChangeTypeActivity : BaseParent2Activity(), View.OnClickListener {
    private val roomApi by lazy { RoomApi() }
    /**
     * Shared by the grid highlight, the dialog text and start(); stays null only when the game
     * list never loads.
     */
    var curGameItem: GameTagItemJson? = null
    /**
     * Backs GameAdapter; it is only appended to, once per successful getGameList response.
     */
    var curGameList = arrayListOf<GameTagItemJson>()
    // 2 = chat room, 1000 = game room
    var curRoomType: Int = 2

    override fun getLayoutResId(): Int {
        return R.layout.activity_room_type_change;
    }

    override fun initView() {
        StatusBarCompat.setLightStatusBar(window, false)

        findViewById<TextView>(R.id.tv_start).setOnClickListener(this)
        // The request runs asynchronously, so its callback arrives after the type check below has
        // already set curRoomType and the tab selection.
        getGameList()

        findViewById<TextView>(R.id.tv_room_type_chat).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_room_type_game).setOnClickListener(this)
        //切换直播间
        if (RoomInstance.getInstance().roomDetailJson?.room_info?.type == 2) {
            findViewById<TextView>(R.id.tv_room_type_chat).isSelected = true
            findViewById<TextView>(R.id.tv_room_type_game).isSelected = false
            curRoomType = 2

            findViewById<FrameLayout>(R.id.fl_chat_item).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tv_room_type_chat).isSelected = false
            findViewById<TextView>(R.id.tv_room_type_game).isSelected = true
            curRoomType = 1000
        }
    }

    private fun getGameList() {
        roomApi.get_game_tag_list().mainThread()
            .subscribe({ t: GameTagDataJson? ->
                if (t?.list.isNNNEmpty()) {

                    findViewById<TextView>(R.id.tv_room_type_game).visibility = View.VISIBLE
                    curGameList.addAll(t?.list!!)
                    if (RoomInstance.getInstance().roomDetailJson?.room_info?.type == RoomInstance.TYPE_GAME) {
                        // If several items share the room's tag, the last match wins because
                        // forEach keeps overwriting curGameItem.
                        t.list?.forEach {
                            if (it.tag == RoomInstance.getInstance().roomDetailJson?.room_info?.game_tag) {
                                curGameItem = it
                            }
                        }
                        findViewById<TextView>(R.id.tv_game_title).visibility = View.VISIBLE
                        findViewById<RecyclerView>(R.id.rv_game_list).visibility =
                            View.VISIBLE
                    }
                    // Fallback for non-game rooms or an unmatched tag: for example, with a chat
                    // room and list [A, B], A becomes selected, so switching to the game tab
                    // already shows A highlighted.
                    if (curGameItem == null) {
                        curGameItem = t!!.list!![0]
                    }
                    // Four columns, so eight games lay out as two rows.
                    val gridLayoutManager = GridLayoutManager(
                        this@RoomChangeTypeActivity,
                        4
                    )
                    findViewById<RecyclerView>(R.id.rv_game_list).layoutManager =
                        gridLayoutManager
                    val gameAdapter = GameAdapter()
                    findViewById<RecyclerView>(R.id.rv_game_list).adapter = gameAdapter
                    gameAdapter.notifyDataSetChanged()
                }
            }, { })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun shopEvent(event: OpenRoomEvent) {
        finish()
    }

    override fun onClick(v: View) {
        // The clicked view is compared with each freshly looked-up view to tell which of the three
        // listeners fired.
        if (v == findViewById<TextView>(R.id.tv_room_type_chat)) {
            curRoomType = 2
            findViewById<TextView>(R.id.tv_room_type_chat).isSelected = true
            findViewById<TextView>(R.id.tv_room_type_game).isSelected = false
            findViewById<TextView>(R.id.tv_game_title).text =
                resources.getString(com.global.live.room.R.string.habi_chat_room)

            findViewById<FrameLayout>(R.id.fl_chat_item).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.rv_game_list).visibility = View.GONE
        } else if (v == findViewById<TextView>(R.id.tv_room_type_game)) {
            curRoomType = 1000
            findViewById<TextView>(R.id.tv_room_type_chat).isSelected = false
            findViewById<TextView>(R.id.tv_room_type_game).isSelected = true
            findViewById<TextView>(R.id.tv_game_title).text =
                resources.getString(com.global.live.room.R.string.Game)
            findViewById<FrameLayout>(R.id.fl_chat_item).visibility = View.GONE
            findViewById<RecyclerView>(R.id.rv_game_list).visibility = View.VISIBLE
        } else if (v == findViewById<TextView>(R.id.tv_start)) {
            // The message placeholder gets the chat room label or the selected game's name, or an
            // empty string when no game is selected. Not cancelable, so only the dialog's buttons
            // close it.
            GLAlertDialog.Builder(this).setCancelable(false).setMessage(
                resources.getString(
                    com.global.live.room.R.string.habi_switch_room_tip,
                    if (curRoomType == 2)
                        resources.getString(com.global.live.room.R.string.habi_chat_room)
                    else curGameItem?.name ?: ""
                )
            ).setConfirm(com.global.live.room.R.string.habi_switch_button) {
                start()
            }.show()
        }
    }

    private fun start() {
        Loading.showLoading(this)
        val roomId = RoomInstance.getInstance().roomId
        // The current game tag is sent even when curRoomType is chat, because curGameItem is not
        // cleared on switching tabs.
        roomApi.updateRoomType(roomId, curRoomType, curGameItem?.tag).mainThread()
            .subscribe({ json: JSONObject? ->
                Loading.dismiss(this@RoomChangeTypeActivity)
                finish()
            }, { e ->
                Loading.dismiss(this@RoomChangeTypeActivity)
                // On failure the screen stays open and the error is shown as a short toast, so the
                // user can retry.
                ToastUtil.showLENGTH_SHORT(e)
            })
    }

    inner class GameAdapter : RecyclerView.Adapter<GameAdapter.GameHoler>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GameHoler {
            return GameHoler(
                LayoutInflater.from(this@RoomChangeTypeActivity).inflate(
                    com.global.live.room.R.layout.item_room_type_room_set,
                    null
                )
            )
        }

        override fun onBindViewHolder(holder: GameHoler, position: Int) {
            // Positions index straight into curGameList, matching getItemCount.
            holder.bind(curGameList[position])
        }

        override fun getItemCount(): Int {
            return curGameList.size
        }

        inner class GameHoler(view: View) : RecyclerView.ViewHolder(view) {

            var wiv_icon: WebImageView = itemView.findViewById(R.id.wiv_icon)
            var game_name: TextView = itemView.findViewById(R.id.game_name)
            var view_cover: View = itemView.findViewById(R.id.view_cover)

            fun bind(data: GameTagItemJson) {
                wiv_icon.setImageURI(data.icon)
                game_name.text = data.name
                // Selection is matched by tag, not object identity: the chosen row is fully opaque
                // with its cover shown, and every other row is drawn at half opacity.
                if (data.tag == curGameItem?.tag) {
                    itemView.alpha = 1f
                    view_cover.visibility = View.VISIBLE
                } else {
                    itemView.alpha = 0.5f
                    view_cover.visibility = View.GONE
                }
                itemView.setOnClickListener {
                    // Updates the shared selection and rebinds every row so the previous highlight
                    // is cleared.
                    curGameItem = data
                    notifyDataSetChanged()
                }
            }
        }
    }

    companion object {
        @JvmStatic
        fun open(context: Context) {
            context.startActivity(Intent(context, RoomChangeTypeActivity::class.java))
        }
    }
}
