/*
 * Shows a four-column grid of room play entries as a bottom sheet, built from an optional
 * LiveToolListJson. The constructor removes entries from the lists in place, so the caller's
 * object loses them too. The filtered play_list becomes both gameData and the adapter's data. Each
 * tapped cell then opens a URL, an external game, or the room sheet, depending on its url.
 */
package com.global.live.ui.live.sheet

import android.app.Activity
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.global.base.HiyaBase
import com.global.base.ext.isNNNEmpty
import com.global.base.json.live.LiveToolFunctionJson
import com.global.base.json.live.LiveToolListJson
import com.global.live.api.room.RoomApi
import com.global.live.background.AppInstances
import com.global.live.room.R
import com.global.live.ui.live.RoomInstance
import com.global.live.utils.SchemeURIWrapper
import com.global.live.widget.WebImageView
import com.global.live.widget.bottomSheet.bottom.BaseBottomSheet

class LiveGameListSheet(
    val activity : Activity,
    data: LiveToolListJson? = null) :
    BaseBottomSheet(activity) {
    private val roomApi: RoomApi by lazy { RoomApi() }
    var gameAdapter : GameAdapter = GameAdapter()

    /**
     * This holds the same list object as play_list, so it reflects the removals below.
     */
    var gameData : ArrayList<LiveToolFunctionJson>? = null

    init {
        // Only an explicit is_show of false removes an entry. A type 2 entry is also dropped for
        // non-managers when turntableInfo has status 1 or 4, and it is kept if turntableInfo is
        // null. A type 4 entry is always dropped for non-managers.
        data?.activity_list?.let {
            val iterator = it.iterator()
            while (iterator.hasNext()) {
                var item = iterator.next()
                if (item.is_show == false) {
                    iterator.remove()
                    continue
                }
                if (item.type == 2 && !RoomInstance.instance.isManager()) {
                    if (RoomInstance.instance.turntableInfo?.status ==  1) {
                        iterator.remove()
                        continue
                    }
                    if (RoomInstance.instance.turntableInfo?.status ==  4) {
                        iterator.remove()
                        continue
                    }
                }
                if (item.type == 4 && !RoomInstance.instance.isManager()) {
                    iterator.remove()
                    continue
                }
            }
        }

        // play_list is filtered only on is_show.
        data?.play_list?.let {
            gameData = it
            val iterator = it.iterator()
            while (iterator.hasNext()) {
                var item = iterator.next()
                if (item.is_show == false) {
                    iterator.remove()
                    continue
                }
            }
        }


        // With null data or a null play_list, mData stays null and getItemCount reports 0.
        gameAdapter.mData = data?.play_list
        gameAdapter.notifyDataSetChanged()

        findViewById<RecyclerView>(R.id.rcl_game)?.adapter = gameAdapter
        // Four cells per row; for example, 9 entries fill rows of 4, 4 and 1.
        var mLayoutManager = GridLayoutManager(context, 4)
        findViewById<RecyclerView>(R.id.rcl_game)?.layoutManager = mLayoutManager

    }

    override fun getLayoutResId(): Int? {
        return  R.layout.sheet_live_bottom_game
    }


    inner class GameAdapter : RecyclerView.Adapter<GameAdapter.GameHoler>() {
        var mData: ArrayList<LiveToolFunctionJson>? = null
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GameHoler {
            val itemView: View =
                LayoutInflater.from(context).inflate(R.layout.item_live_game, null)
            return GameHoler(itemView)
        }

        override fun onBindViewHolder(holder: GameHoler, position: Int) {
            // The !! relies on getItemCount returning 0 while mData is null, so bind is reached
            // only when a list exists.
            holder.bind(mData!![position])
        }

        override fun getItemCount(): Int {
            return mData?.size ?: 0
        }

        inner class GameHoler(view: View) : RecyclerView.ViewHolder(view) {
            var wiv_icon: WebImageView = itemView.findViewById(R.id.wiv_icon)
            var tool_name: TextView = itemView.findViewById(R.id.tool_name)


            fun bind(data: LiveToolFunctionJson) {
                // Only type 0 cells are drawn and clickable. Other types clear the icon, the text
                // and the listener, so a recycled holder keeps no stale state.
                if (data.type == 0) {
                    wiv_icon.setImageURI(data.icon)
                    tool_name.text = data.name

                    itemView.setOnClickListener {
                        // A URL with either prefix opens directly and writes 2 under the key
                        // data.from in the common preference.
                        if (data.url?.startsWith("hiya") == true || data.url?.startsWith("habi") == true) {
                            HiyaBase.openActivityByUrl(context, data.url,  "game_board")
                            AppInstances.getCommonPreference().edit().putInt(data.from, 2).apply()
                        } else if (isNNNEmpty(data.url) &&
                            SchemeURIWrapper.getInt(Uri.parse(data.url), "is_external_game") == 1
                        ) {
                            // 跳转到第三方游戏
                            HiyaBase.openActivityByUrl(context, data.url,  "game_board")
                        } else {
                            // adapterPosition is read at click time, not bind time. This path
                            // dismisses the sheet and records the same preference value as the
                            // first branch.
                            HiyaBase.showRoomGreedySheet(context as Activity, adapterPosition, "function_item", event_from = "game_board")
                            // 跳转到普通游戏弹窗
                            this@LiveGameListSheet.dismiss()

                            AppInstances.getCommonPreference().edit().putInt(data.from, 2).apply()
                        }
                    }
                } else {
                    wiv_icon.setImageURI(null as Uri?)
                    tool_name.text = null
                    itemView.setOnClickListener(null)
                }
            }
        }
    }
}
