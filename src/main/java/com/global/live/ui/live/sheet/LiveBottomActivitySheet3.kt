/*
 * Shows a bottom sheet of live-room tools in two five-column grids and, for managers, a horizontal
 * row for switching the room type. At construction, getToolsData and getPlayData build SelectItem
 * lists from the user's role, debug switches and room or config state, and two ToolAdapter
 * instances render them. A tap is routed by SelectItem.tag, a string resource id, to a room API
 * call, another sheet or activity, or an EventBus post, and most branches then dismiss this sheet.
 * The room-type row loads asynchronously into curGameList and tracks the selection in curGameItem.
 * GameAdapter and ActivityAdapter render LiveToolFunctionJson entries by their numeric type, with
 * new-item red dots persisted in commonPreference.
 */
package com.global.live.ui.live.sheet

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Rect
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.global.base.HiyaBase
import com.global.base.ext.glideLoad
import com.global.base.ext.isNNNEmpty
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.live.GameTagItemJson
import com.global.base.json.live.LiveToolFunctionJson
import com.global.base.json.live.LiveToolListJson
import com.global.base.utils.LiveLogUtils
import com.global.base.utils.ToastUtil
import com.global.base.utils.UIUtils
import com.global.live.analytics.liveEvent
import com.global.live.api.room.RoomApi
import com.global.live.background.AppInstances
import com.global.live.event.ClickBannerEvent
import com.global.live.room.R
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.activity.LiveRoomActivity
import com.global.live.ui.live.activity.LiveSetActivity
import com.global.live.ui.live.activity.ThemeActivity
import com.global.live.ui.live.event.ClickClearScreenEvent
import com.global.live.ui.test.LiveLogBottomSheet
import com.global.live.ui.test.LiveLongLinkBottomSheet
import com.global.live.ui.test.LiveYLMBottomSheet
import com.global.live.utils.LiveConfig
import com.global.live.utils.OpenActivity2Utils
import com.global.live.utils.SchemeURIWrapper
import com.global.live.widget.AutoResizeTextView
import com.global.live.widget.GLAlertDialog
import com.global.live.widget.Loading
import com.global.live.widget.WebImageView
import com.global.live.widget.bottomSheet.bottom.BaseBottomSheet
import com.global.live.widget.fillet.FilletTextView
import com.global.live.widget.fillet.RatioImageView
import com.solvevio.common.base.BaseApplication
import kotlinx.android.synthetic.main.sheet_live_bottom_activity3.*
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

/**
 * The data argument is only read for its tool_list. Every grid is filled once inside init, so its
 * items reflect role and room state as they were when the sheet was created.
 */
class LiveBottomActivitySheet3(val activity: Activity, data: LiveToolListJson? = null) : BaseBottomSheet(activity) {

    var toolData: ArrayList<LiveToolFunctionJson>? = null

    var actData: ArrayList<LiveToolFunctionJson>? = null

    /**
     * Created on first use. Both the init-time game list request and the click handlers share this
     * single instance.
     */
    private val roomApi: RoomApi by lazy { RoomApi() }

    /**
     * The room type currently marked as selected in the room-type row. It is set after the game
     * list loads and replaced when the user confirms a switch.
     */
    var curGameItem: GameTagItemJson? = null

    /**
     * Declared lateinit but assigned at the end of init. getGameList only adds to it from its
     * asynchronous callback, which runs after init has finished.
     */
    lateinit var curGameList: ArrayList<GameTagItemJson>

    /**
     * Adapter for the upper tools grid, filled from getToolsData.
     */
    var toolAdapter = ToolAdapter()

    /**
     * Uses the same ToolAdapter class as the tools grid, so the play items are dispatched by the
     * same tag-based click handler.
     */
    var activityAdapter = ToolAdapter()

    init {
        id = R.id.id_live_bottom_activity_sheet
        this.toolData = data?.tool_list
        // The list is built once here. Role or room-state changes made while the sheet is open do
        // not rebuild it.
        toolAdapter.mData = getToolsData()
        rcl_tool.adapter = toolAdapter
        // Five columns, so the eleven or so tool items wrap onto several rows and the three play
        // items fit in one row.
        val gm = GridLayoutManager(context, 5)
        rcl_tool.layoutManager = gm
        // Each cell gets 4dp on its left and on its right, so neighbouring cells end up 8dp apart.
        rcl_tool.addItemDecoration(LinearItemDecoration(UIUtils.dpToPx(4f)))

        activityAdapter.mData = getPlayData()
        rcl_activity.adapter = activityAdapter
        val gm1 = GridLayoutManager(context, 5)
        rcl_activity.layoutManager = gm1
        rcl_activity.addItemDecoration(LinearItemDecoration(UIUtils.dpToPx(4f)))
        fl_cus_service.setOnClickListener { OpenActivity2Utils.openCusService(activity) }

        // Records a "pk_entry" show event every time the sheet opens. The role is tested in the
        // order owner (isFangzhu), then admin, then user, so a user matching both of the first two
        // checks is reported as owner.
        HashMap<String, Any?>().run {
            put("user_mid", HiyaBase.mid)
            if (RoomInstance.getInstance().isFangzhu()) {
                put("user_role", "owner")
            } else if (RoomInstance.getInstance().isAdmin()) {
                put("user_role", "admin")
            } else {
                put("user_role", "user")
            }
            put("room_id", RoomInstance.getInstance().roomId)
            put("app_version_android", BaseApplication.getVersionName())
            liveEvent("pk_entry", "show", this)
        }
        // Only managers get the room-type row. For everyone else ll_room_type keeps the visibility
        // it has in the layout.
        if (RoomInstance.getInstance().isManager()) {
            getGameList()
        }
        curGameList = ArrayList()
    }


    /**
     * Fetches the game tags, puts a type -1 chat entry at the front, and decides the starting
     * selection. Errors are swallowed by the empty error lambda, so a failed request just leaves
     * the row hidden.
     */
    @SuppressLint("CheckResult")
    private fun getGameList() {
        // mainThread() delivers the result on the UI thread, which is needed because the callback
        // touches views and the adapter.
        roomApi.get_game_tag_list().mainThread().subscribe({
            // Nothing runs unless isNNNEmpty holds for the returned list, so ll_room_type only
            // becomes visible after this check.
            if (it?.list.isNNNEmpty()) {
                // leading entry of type -1 stands for the plain chat room
                val tmp = GameTagItemJson().apply {
                    type = -1
                }
                // Inserting at index 0 makes the chat entry the first cell and also the fallback
                // selection further down.
                it?.list?.add(0, tmp)
                // The list is appended rather than replaced, so calling this method twice would
                // show every entry twice.
                curGameList.addAll(it?.list!!)
                ll_room_type.visibility = View.VISIBLE

                // A game tag is only looked up when the room's own type is TYPE_GAME. Otherwise
                // the selection falls through to the chat entry.
                if (RoomInstance.getInstance().roomDetailJson?.room_info?.type == RoomInstance.TYPE_GAME && it != null) {
                    it.list?.let {
                        for (i in it) {
                            // The loop does not break, so if several entries share the room's
                            // game_tag, the last one wins.
                            if (i.tag == RoomInstance.getInstance().roomDetailJson?.room_info?.game_tag) {
                                curGameItem = i
                            }
                        }
                    }
                }

                // Covers both a non-game room and a game room whose tag matched nothing. Index 0
                // is the inserted type -1 entry, so the chat room ends up selected.
                if (curGameItem == null) {
                    curGameItem = it?.list!![0]
                }

                // The layout manager and adapter are attached only after the data arrives, so the
                // row shows nothing before that.
                rcl_room_type.layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
                val adapter = RoomTypeAdapter()
                rcl_room_type.adapter = adapter
                adapter.notifyDataSetChanged()
            }
        }, { })
    }

    /**
     * Builds the tool grid items. Order matters because it decides grid position, and each item's
     * tag must match a branch in ToolHolder's click handler for the tap to do anything.
     */
    fun getToolsData(): ArrayList<SelectItem> {
        val data: ArrayList<SelectItem> = ArrayList()
        // The debug-only entries come first whenever their switches are on.
        if (HiyaBase.isSwitchYLM) {
            data.add(SelectItem(mActivity.getString(R.string.live_ynm), R.string.live_ynm, R.drawable.ic_launcher))
        }
        // Both log entries use LiveLogUtils.isLiveLogSave() as their selected flag, so their check
        // marks follow whether log saving is on.
        if (LiveLogUtils.isSwitchDebug) {
            data.add(SelectItem(mActivity.getString(R.string.live_log), R.string.live_log, R.drawable.ic_launcher, LiveLogUtils.isLiveLogSave()))
            data.add(SelectItem(mActivity.getString(R.string.live_log_error), R.string.live_log_error, R.drawable.ic_launcher, LiveLogUtils.isLiveLogSave()))
        }
        // Settings is offered to owners and managers only.
        if (RoomInstance.getInstance().isFangzhu() || RoomInstance.getInstance().isManager()) {
            data.add(SelectItem(mActivity.getString(R.string.Settings), R.string.Settings, R.drawable.ic_more_icon_setting))
        }
        if (RoomInstance.getInstance().isFangzhu() || RoomInstance.getInstance().isManager()) {
            // Raises the stored "key_bottom_activity_broadcast" value to 1 when it is unset (-1)
            // or 0. The value is never lowered once it is set.
            if (AppInstances.commonPreference.getInt("key_bottom_activity_broadcast", -1) < 1) {
                AppInstances.commonPreference.edit().putInt("key_bottom_activity_broadcast", 1).apply()
            }
            data.add(SelectItem(mActivity.getString(R.string.Clean_Chat), R.string.Clean_Chat, R.drawable.ic_more_icon_chean))
            data.add(SelectItem(mActivity.getString(R.string.Theme), R.string.Theme, R.drawable.ic_habi_theme_icon, false))
            // A missing device_level counts as 2, so the effect-level item is shown unless the
            // config reports 1 or lower. For example, null becomes 2, which is greater than 1, so
            // the item is shown.
            if ((LiveConfig.getLiveConfig().device_level ?: 2) > 1) {
                data.add(SelectItem(mActivity.getString(R.string.Hiya_effect_level), R.string.Hiya_effect_level, R.drawable.ic_room_set_effect_level))
            }
            // The calculator item is drawn as selected only when the room's scoreboard_status is
            // exactly 1.
            val isCalcEnable = RoomInstance.getInstance().roomJson?.scoreboard_status == 1
            data.add(SelectItem(mActivity.getString(R.string.Calc), R.string.Calc, R.drawable.ic_more_icon_calc, isCalcEnable))
        } else {
            // Same effect-level rule as the owner branch, so every role sees the item under the
            // same device_level condition, only in a different position.
            if ((LiveConfig.getLiveConfig().device_level ?: 2) > 1) {
                data.add(SelectItem(mActivity.getString(R.string.Hiya_effect_level), R.string.Hiya_effect_level, R.drawable.ic_room_set_effect_level))
            }
        }

        // Music is shown when the config enables it, or always in debug builds.
        if (LiveConfig.getLiveConfig().func_config?.music_enable == true || HiyaBase.debug) {
            data.add(SelectItem(mActivity.getString(R.string.Music), R.string.Music, R.drawable.ic_more_icon_music))
        }

        // Clear screen is always offered and never drawn as selected.
        data.add(SelectItem(mActivity.getString(R.string.Ic_clear_screen), R.string.Ic_clear_screen, R.drawable.ic_clear_screen, false))
        // A status of 2 marks the item as not selected, and any other status, null included, marks
        // it as selected. For example, status 2 gives isEnable true, so isSeletch is false.
        val isEnable = RoomInstance.getInstance().roomDetailJson?.user_effects_switch?.status == 2
        data.add(SelectItem(mActivity.getString(R.string.Effects), R.string.Effects, R.drawable.ic_effect, !isEnable))
        return data
    }

    /**
     * Fixed play items, always these three in this order, for every role.
     */
    fun getPlayData(): ArrayList<SelectItem> {
        val data: ArrayList<SelectItem> = ArrayList()
        data.add(SelectItem(mActivity.getString(R.string.Number), R.string.Number, R.drawable.ic_more_icon_number))
        data.add(SelectItem(mActivity.getString(R.string.Dice), R.string.Dice, R.drawable.ic_more_icon_dice))
        data.add(SelectItem(mActivity.getString(R.string.habi_PK), R.string.habi_PK, R.drawable.ic_habi_pk_icon))
        return data
    }

    /**
     * Layout for the sheet body. The synthetic view references used in init, such as rcl_tool and
     * fl_cus_service, resolve against it.
     */
    override fun getLayoutResId(): Int? {
        return R.layout.sheet_live_bottom_activity3
    }

    /**
     * Renders curGameList as the room-type row. It reads curGameItem to decide which cell looks
     * selected.
     */
    inner class RoomTypeAdapter : RecyclerView.Adapter<RoomTypeAdapter.RoomTypeHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RoomTypeHolder =
                RoomTypeHolder(LayoutInflater.from(activity).inflate(R.layout.item_room_type_bottom_sheet, null))

        override fun onBindViewHolder(holder: RoomTypeHolder, position: Int) {
            // Reads directly from curGameList, so getGameList has to add entries before the first
            // notify for them to appear.
            holder.bind(curGameList[position])
        }

        override fun getItemCount(): Int = curGameList.size

        inner class RoomTypeHolder(view: View) : RecyclerView.ViewHolder(view) {
            var wiv_icon: WebImageView = itemView.findViewById(R.id.wiv_icon)
            var iv_type_select: ImageView = itemView.findViewById(R.id.iv_type_select)
            var game_name: TextView = itemView.findViewById(R.id.game_name)

            /**
             * The type -1 entry uses a local icon and the chat-room string, while real games use
             * their remote icon and name.
             */
            fun bind(data: GameTagItemJson) {
                if (data.type == -1) {
                    wiv_icon.setImageResource(R.drawable.ic_habi_bottom_room_type_chat)
                    game_name.text = resources.getString(R.string.habi_chat_room)
                } else {
                    wiv_icon.setImageURI(data.icon)
                    game_name.text = data.name
                }

                // A cell counts as selected when its tag matches curGameItem. The chat entry is
                // also selected whenever the room is not a game room, even if curGameItem points
                // elsewhere. Unselected cells drop to half opacity.
                if (data.tag == curGameItem?.tag) {
                    iv_type_select.visibility = View.VISIBLE
                    itemView.alpha = 1f
                } else if (data.type == -1 && !RoomInstance.getInstance().isGameRoom) {
                    iv_type_select.visibility = View.VISIBLE
                    itemView.alpha = 1f
                } else {
                    iv_type_select.visibility = View.GONE
                    itemView.alpha = 0.5f
                }
                // Tapping a cell, including the one already selected, opens a confirm dialog that
                // cannot be cancelled. The room type only changes after the user confirms.
                itemView.setOnClickListener {
                    GLAlertDialog.Builder(activity).setCancelable(false).setMessage(resources.getString(R.string.habi_switch_room_tip,
                            if (data.type == -1) resources.getString(R.string.habi_chat_room) else data.name ?: ""
                    )).setConfirm(R.string.Confirm) {
                        // curGameItem is assigned before the request is sent, and the error branch
                        // does not restore it.
                        curGameItem = data
                        // Sends type 2 for the chat entry and 1000 for any game, together with the
                        // chosen tag. On success the row is redrawn and the sheet closes, and on
                        // failure the error is shown as a toast.
                        roomApi.updateRoomType(
                                RoomInstance.getInstance().roomId,
                                if (curGameItem?.type == -1) 2 else 1000,
                                curGameItem?.tag
                        ).mainThread().subscribe({ notifyDataSetChanged(); dismiss() }) { ToastUtil.showLENGTH_SHORT(it) }
                    }.show()
                }
            }
        }
    }

    /**
     * Binds LiveToolFunctionJson entries of type 0 as remote icon tiles with a persisted red dot.
     * Entries of any other type get no binding.
     */
    inner class GameAdapter : RecyclerView.Adapter<GameAdapter.GameHoler>() {
        var mData: ArrayList<LiveToolFunctionJson>? = null

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GameHoler {
            return GameHoler(LayoutInflater.from(context).inflate(R.layout.item_live_tool, null))
        }

        override fun onBindViewHolder(holder: GameHoler, position: Int) {
            // mData!! throws if the list is still null. getItemCount reports 0 in that case, so
            // this bind is only reached once the list is set.
            holder.bind(mData!![position])
        }

        override fun getItemCount(): Int {
            return mData?.size ?: 0
        }

        inner class GameHoler(view: View) : RecyclerView.ViewHolder(view) {
            var wiv_icon: WebImageView = itemView.findViewById(R.id.wiv_icon)
            var tool_name: TextView = itemView.findViewById(R.id.tool_name)
            var iv_red: TextView = itemView.findViewById(R.id.iv_red)

            fun bind(data: LiveToolFunctionJson) {
                // The click and red-dot setup below only run for type 0.
                if (data.type == 0) {
                    wiv_icon.setImageURI(data.icon)
                    tool_name.text = data.name
                    itemView.setOnClickListener {
                        // URLs starting with "hiya" or "habi" are opened directly and mark the dot
                        // as seen. Other non-empty URLs whose is_external_game query value is 1
                        // are opened without touching the dot. Anything else opens the greedy
                        // sheet at this position, closes this sheet and marks the dot.
                        if (data.url?.startsWith("hiya") == true || data.url?.startsWith("habi") == true) {
                            HiyaBase.openActivityByUrl(context, data.url)
                            AppInstances.commonPreference.edit().putInt(data.from, 2).apply()
                            iv_red.visibility = View.GONE
                        } else if (data.url.isNNNEmpty()
                                && SchemeURIWrapper.getInt(Uri.parse(data.url), "is_external_game") == 1) {
                            HiyaBase.openActivityByUrl(context, data.url)
                        } else {
                            // adapterPosition is passed as the index, so it has to line up with
                            // the list the greedy sheet works with.
                            HiyaBase.showRoomGreedySheet(context as Activity, adapterPosition, "function_item")
                            dismiss()
                            AppInstances.commonPreference.edit().putInt(data.from, 2).apply()
                            iv_red.visibility = View.GONE
                        }
                    }
                    // Red-dot state is stored under the entry's from key: -1 means never seen, 1
                    // means shown, and 2 means clicked. The dot stays visible until a click stores
                    // 2.
                    if (data.red == true) {
                        val red = AppInstances.commonPreference.getInt(data.from, -1)
                        // On the first bind the key moves from -1 to 1. The local red still holds
                        // -1, so the dot is shown this time as well.
                        if (red < 0) {
                            AppInstances.commonPreference.edit().putInt(data.from, 1).apply()
                        }
                        // For example, red -1 or 1 shows the dot, and red 2 hides it.
                        if (red < 2) {
                            iv_red.visibility = View.VISIBLE
                        } else {
                            iv_red.visibility = View.GONE
                        }
                    } else {
                        iv_red.visibility = View.GONE
                    }
                }
            }
        }
    }

    /**
     * Generic grid adapter for SelectItem. It holds no click logic of its own and delegates
     * everything to ToolHolder's dispatch on SelectItem.tag.
     */
    inner class ToolAdapter : RecyclerView.Adapter<ToolAdapter.ToolHolder>() {
        var mData: ArrayList<SelectItem>? = null

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ToolHolder {
            return ToolHolder(LayoutInflater.from(context).inflate(R.layout.item_live_tool_2, null))
        }

        override fun onBindViewHolder(holder: ToolHolder, position: Int) {
            // Same null contract as the other adapters: bind is only reached when mData is set,
            // because the count is otherwise 0.
            holder.bind(mData!![position])
        }

        override fun getItemCount(): Int {
            return mData?.size ?: 0
        }

        inner class ToolHolder(view: View) : RecyclerView.ViewHolder(view) {
            val iv_activity_icon: ImageView = itemView.findViewById(R.id.iv_activity_icon)
            val iv_red: FilletTextView = itemView.findViewById(R.id.iv_red)
            val tvName: AutoResizeTextView = itemView.findViewById(R.id.tvName)
            val iv_seletch: RatioImageView = itemView.findViewById(R.id.iv_seletch)
            val iv_pk_new: ImageView = itemView.findViewById(R.id.iv_pk_new)

            /**
             * Draws the selected mark, icon, red dot and label from the item, then wires a click
             * handler keyed on data.tag. Tags with no matching branch do nothing when tapped.
             */
            fun bind(data: SelectItem) {
                iv_seletch.visibility = if (data.isSeletch) View.VISIBLE else View.GONE

                // A non-empty imageUrl is loaded through glideLoad. Otherwise color is treated as
                // a drawable resource id, which is how every item built by getToolsData and
                // getPlayData is drawn.
                if (!data.imageUrl.isNullOrEmpty()) {
                    iv_activity_icon.glideLoad(data.imageUrl)
                } else {
                    data.color?.let {
                        iv_activity_icon.setImageResource(it)
                    }
                }
                // The shown item lists never pass isShowRed, so it stays false and the dot is
                // hidden.
                iv_red.visibility = if (data.isShowRed) View.VISIBLE else View.GONE
                tvName.text = data.itemTxt
                val room = RoomInstance.getInstance().roomJson

                // The PK "new" badge shows until the guide flag is stored as true. The PK click
                // branch below is what stores it.
                if (data.tag == R.string.habi_PK
                        && !AppInstances.commonPreference.getBoolean("key_is_show_pk_guide_2", false)
                ) {
                    iv_pk_new.visibility = View.VISIBLE
                }

                // Each branch reports its own analytics, and most of them close the sheet once
                // their action has started or succeeded.
                itemView.setOnClickListener {
                    when (data.tag) {
                        R.string.Number -> {
                            HashMap<String, Any>().run {
                                put("from", "number")
                                context.liveEvent("click", "function_item", this)
                            }
                            HashMap<String, Any>().run {
                                // The analytics type is 1 when the current user (HiyaBase.mid) is
                                // on the mic and 0 when not.
                                if (RoomInstance.getInstance().isInMic(HiyaBase.mid)) {
                                    put("type", 1)
                                } else {
                                    put("type", 0)
                                }
                                context.liveEvent("play", "number", this)
                            }
                            // Mode 0 starts the number game. The sheet closes only on success, and
                            // a failure leaves it open with a toast.
                            roomApi.liveDmkGame(room?.room_id, 0).mainThread().subscribe({
                                dismiss()
                            }) {
                                ToastUtil.showLENGTH_SHORT(it)
                            }
                        }
                        R.string.Dice -> {
                            HashMap<String, Any>().run {
                                put("from", "dice")
                                context.liveEvent("click", "function_item", this)
                            }
                            // The roll is only requested when isInMic() holds. Otherwise the user
                            // is asked to take the mic and the sheet stays open.
                            if (RoomInstance.getInstance().isInMic()) {
                                HashMap<String, Any>().run {
                                    if (RoomInstance.getInstance().isInMic(HiyaBase.mid)) {
                                        put("type", 1)
                                    } else {
                                        put("type", 0)
                                    }
                                    context.liveEvent("play", "dice", this)
                                }
                                roomApi.liveDmkGame(room?.room_id, 1).mainThread().subscribe({
                                    dismiss()
                                }) {
                                    ToastUtil.showLENGTH_SHORT(it)
                                }
                            } else ToastUtil.showLENGTH_LONG(R.string.You_need_mic)
                        }
                        R.string.habi_PK -> {
                            // Opens the PK creation sheet and closes this one right away, without
                            // waiting on any request.
                            HabiPkCreateSheet(mActivity).showOption()
                            dismiss()
                            // Storing true here makes the "new" badge disappear the next time the
                            // sheet is built.
                            if (!AppInstances.commonPreference.getBoolean("key_is_show_pk_guide_2", false)) {
                                AppInstances.commonPreference.edit().putBoolean("key_is_show_pk_guide_2", true).apply()
                            }
                            HashMap<String, Any?>().run {
                                put("user_mid", HiyaBase.mid)
                                when {
                                    RoomInstance.getInstance().isFangzhu() -> {
                                        put("user_role", "owner")
                                    }
                                    RoomInstance.getInstance().isAdmin() -> {
                                        put("user_role", "admin")
                                    }
                                    else -> {
                                        put("user_role", "user")
                                    }
                                }
                                put("room_id", RoomInstance.getInstance().roomId)
                                liveEvent("pk_entry", "click", this)
                            }
                        }
                        R.string.Music -> {
                            HashMap<String, Any>().run {
                                put("from", "music")
                                context.liveEvent("click", "function_item", this)
                            }
                            // Music needs the same isInMic() check as the dice.
                            if (RoomInstance.getInstance().isInMic()) {
                                LiveMusicListSheet.showData(context)
                                dismiss()
                            } else ToastUtil.showLENGTH_LONG(R.string.you_need_to_be_on_Mic_to_play_music)
                        }
                        R.string.Settings -> {
                            HashMap<String, Any>().run {
                                put("from", "settings")
                                context.liveEvent("click", "function_item", this)
                            }
                            // Stores 2 under "key_bottom_activity_set" before opening settings.
                            AppInstances.commonPreference.edit().putInt("key_bottom_activity_set", 2).apply()
                            LiveSetActivity.open(context, 1)
                            dismiss()
                        }
                        R.string.Clean_Chat -> {
                            HashMap<String, Any>().run {
                                put("from", "clean_chat")
                                context.liveEvent("click", "function_item", this)
                            }
                            context.liveEvent("live_use", "clean_chat")
                            // The sheet closes right after the dialog appears. The clear request
                            // only runs if the user confirms, and a successful result does nothing
                            // further.
                            GLAlertDialog.Builder(context).setMessage(R.string.Are_you_sure_you_want_to_clean_the_chat)
                                    .setConfirm(R.string.Confirm) {
                                        roomApi.liveDmkClear(room?.room_id).mainThread().subscribe({ }) {
                                            ToastUtil.showLENGTH_SHORT(it)
                                        }
                                    }.show()
                            dismiss()
                        }
                        R.string.Calc -> {
                            HashMap<String, Any>().run {
                                put("from", "calc")
                                context.liveEvent("click", "function_item", this)
                            }
                            // Scoreboard changes are refused while a PK is running. The toggle
                            // only happens when the context is a LiveRoomActivity, and the sheet
                            // closes from its callback.
                            if (RoomInstance.getInstance().isInHabiPk()) {
                                ToastUtil.showLENGTH_LONG_CENTER(R.string.The_room_is_using_pk)
                            } else if (context is LiveRoomActivity) {
                                val liveRoom = context as LiveRoomActivity
                                liveRoom.live_content?.updateScoreboardStatus {
                                    dismiss()
                                }
                            }
                        }
                        R.string.Lucky_Bag -> {
                            HashMap<String, Any>().run {
                                put("from", "Lucky_bag")
                                context.liveEvent("click", "function_item", this)
                            }
                            // The loading indicator is dismissed on both the success and the error
                            // path. On success the red-packet sheet opens with the response.
                            Loading.showLoading(context)
                            roomApi.liveRedHomePage(RoomInstance.getInstance().roomId).mainThread().subscribe({
                                RedPacketCreateSheet.open(context, it)
                                Loading.dismiss(context)
                                dismiss()
                            }) {
                                ToastUtil.showLENGTH_SHORT(it)
                                Loading.dismiss(context)
                            }
                        }
                        R.string.live_log -> {
                            LiveLogBottomSheet(context as Activity).showOption()
                            dismiss()
                        }
                        R.string.live_log_error->{
                            LiveLongLinkBottomSheet(context as Activity).showOption()
                            dismiss()
                        }
                        R.string.live_ynm -> {
                            LiveYLMBottomSheet(context as Activity).showOption()
                            dismiss()
                        }
                        R.string.Ic_clear_screen -> {
                            EventBus.getDefault().post(ClickClearScreenEvent())
                            dismiss()
                        }
                        // progressSubscribe closes the sheet on success. The analytics event is
                        // sent right away, before the request finishes, with state 1.
                        R.string.Broadcast -> {
                            roomApi.getBroadcastTopic(RoomInstance.getInstance().roomId)
                                    .mainThread()
                                    .progressSubscribe({
                                        dismiss()
                                    }, itemView.context)
                            HashMap<String, Any?>().run {
                                put("state", 1)
                                put("room_id", RoomInstance.getInstance().roomId)
                                put("room_type", RoomInstance.getInstance().type)
                                context.liveEvent("click", "fixed_broadcast", this)
                            }
                        }
                        // Same pattern as Broadcast, but with the onlookers request and state 2.
                        R.string.publishing -> {
                            roomApi.getOnlookersAvatar(RoomInstance.getInstance().roomId)
                                    .mainThread()
                                    .progressSubscribe({
                                        dismiss()
                                    }, itemView.context)
                            HashMap<String, Any?>().run {
                                put("state", 2)
                                put("room_id", RoomInstance.getInstance().roomId)
                                put("room_type", RoomInstance.getInstance().type)
                                context.liveEvent("click", "fixed_broadcast", this)
                            }
                        }
                        R.string.Effects -> {
                            HashMap<String, Any>().run {
                                // The analytics option is 1 when the current status is 2 and 2
                                // otherwise, which matches the value sent to the server just
                                // below.
                                put("identity", if (RoomInstance.getInstance().isFangzhu()) 1 else 0)
                                val effectsSwitchStatusOpen = RoomInstance.getInstance().roomDetailJson?.user_effects_switch?.status == 2
                                put("option", if (effectsSwitchStatusOpen) 1 else 2)
                                context.liveEvent("click", "room_morepopup_blockeffect", this)
                            }
                            // Sends 1 when the status is currently 2, and 2 otherwise. The local
                            // roomDetailJson is not updated here, so the grid's selected state
                            // only changes once that object is refreshed.
                            roomApi.updateEffectsSwitch(RoomInstance.getInstance().roomId, 2,
                                    if (RoomInstance.getInstance().roomDetailJson?.user_effects_switch?.status == 2) 1 else 2)
                                    .mainThread()
                                    .progressSubscribe({
                                        dismiss()
                                    }, itemView.context)
                        }
                        // This sheet is dismissed before the effect-level sheet is shown.
                        R.string.Hiya_effect_level -> {
                            liveEvent("click", "quality", HashMap<String, Any>())
                            dismiss()
                            EffectLevelSheet(context as Activity).showOption()
                        }
                        R.string.Theme -> {
                            // The first open, with the preference unset or below 1, passes 2 to
                            // ThemeActivity and then stores 1. Later opens use the default call.
                            // This sheet stays open in both cases.
                            if (AppInstances.commonPreference.getInt("key_bottom_activity_set_theme", -1) < 1) {
                                ThemeActivity.open(activity, 2)
                                AppInstances.commonPreference.edit().putInt("key_bottom_activity_set_theme", 1).apply()
                            } else {
                                ThemeActivity.open(activity)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Binds LiveToolFunctionJson tiles by type code (0 to 5), each with its own icon source,
     * red-dot rule and click action.
     */
    inner class ActivityAdapter : RecyclerView.Adapter<ActivityAdapter.ActivityHolder>() {
        var mData: ArrayList<LiveToolFunctionJson>? = null

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ActivityHolder {
            return ActivityHolder(LayoutInflater.from(context).inflate(R.layout.item_live_tool, null))
        }

        override fun onBindViewHolder(holder: ActivityHolder, position: Int) {
            holder.bind(mData!![position])
        }

        override fun getItemCount(): Int {
            return mData?.size ?: 0
        }

        inner class ActivityHolder(view: View) : RecyclerView.ViewHolder(view) {
            var wiv_icon: WebImageView = itemView.findViewById(R.id.wiv_icon)
            var tool_name: TextView = itemView.findViewById(R.id.tool_name)
            var iv_red: FilletTextView = itemView.findViewById(R.id.iv_red)

            val tv_turntable_count: TextView = itemView.findViewById(R.id.tv_turntable_count)
            val cv_rocket: CardView = itemView.findViewById(R.id.cv_rocket)
            val iv_progress: ImageView = itemView.findViewById(R.id.iv_progress)

            fun bind(data: LiveToolFunctionJson) {
                when (data.type) {
                    // Type 0 opens the entry's URL, closes the sheet and logs the entry's from
                    // value. It never shows a red dot.
                    0 -> {
                        wiv_icon.setImageURI(data.icon)
                        tool_name.text = data.name
                        itemView.setOnClickListener {
                            HiyaBase.openActivityByUrl(context, data.url)
                            dismiss()
                            HashMap<String, Any?>().run {
                                put("from", data.from)
                                context.liveEvent("click", "function_item", this)
                            }
                        }
                        iv_red.visibility = View.GONE

                    }
                    // Type 1 uses a fixed lucky-bag icon and label and the same red-packet flow as
                    // ToolHolder's Lucky_Bag branch.
                    1 -> {
                        wiv_icon.setWebImage(R.drawable.ic_more_icon_lucky_bag2)
                        tool_name.text = mActivity.getString(R.string.Lucky_Bag)
                        iv_red.visibility = View.GONE
                        itemView.setOnClickListener {
                            Loading.showLoading(context)
                            roomApi.liveRedHomePage(RoomInstance.getInstance().roomId).mainThread().subscribe({
                                RedPacketCreateSheet.open(context, it)
                                Loading.dismiss(context)
                                dismiss()
                            }) {
                                ToastUtil.showLENGTH_SHORT(it)
                                Loading.dismiss(context)
                            }
                            HashMap<String, Any>().run {
                                put("from", "Lucky_bag")
                                context.liveEvent("click", "function_item", this)
                            }
                        }
                    }
                    // Turntable and rocket, the next two types, do not call an API here. They post
                    // ClickBannerEvent with 1 or 5 for another component to handle, then close the
                    // sheet.
                    2 -> {
                        wiv_icon.setWebImage(R.drawable.ic_turntable3)
                        tv_turntable_count.visibility = View.INVISIBLE
                        tool_name.text = mActivity.getString(R.string.Turn_Table)
                        iv_red.visibility = View.GONE
                        itemView.setOnClickListener {
                            EventBus.getDefault().post(ClickBannerEvent(1))
                            dismiss()
                            HashMap<String, Any>().run {
                                put("from", "Turntable")
                                context.liveEvent("click", "function_item", this)
                            }
                        }
                    }
                    // Rocket variant of the banner event, posted with code 5.
                    3 -> {
                        wiv_icon.setWebImage(R.drawable.ic_rocket)
                        tool_name.text = mActivity.getString(R.string.rocket)
                        iv_red.visibility = View.GONE
                        itemView.setOnClickListener {
                            EventBus.getDefault().post(ClickBannerEvent(5))
                            dismiss()
                            HashMap<String, Any>().run {
                                put("from", "rocket")
                                context.liveEvent("click", "function_item", this)
                            }
                        }
                    }
                    // Type 4 uses the same -1/1/2 red-dot preference states as GameHoler, keyed by
                    // data.from.
                    4 -> {
                        wiv_icon.setImageURI(data.icon)
                        tool_name.text = data.name
                        // red is captured at bind time, so the click handler below sees that value
                        // and not the one written on this line.
                        var red = AppInstances.commonPreference.getInt(data.from, -1)
                        if (red < 0) {
                            AppInstances.commonPreference.edit().putInt(data.from, 1).apply()
                        }

                        if (red < 2) {
                            iv_red.visibility = View.VISIBLE
                        } else {
                            iv_red.visibility = View.GONE
                        }
                        // The dot is marked as clicked (2) before the request. The visible dot
                        // stays until the next bind, because iv_red is not hidden here.
                        itemView.setOnClickListener {
                            if (red < 2) {
                                AppInstances.commonPreference.edit().putInt(data.from, 2).apply()
                            }
                            // Toggles the boss seat: a current status of 1 sends -1, and any other
                            // value, null included, sends 1.
                            val status = if (RoomInstance.getInstance().bossSeat?.status == 1) -1 else 1
                            roomApi.updateBossSeatStatus(RoomInstance.getInstance().roomId, status, 0)
                                    .mainThread()
                                    .progressSubscribe({
                                        // The local bossSeat status only changes after the server
                                        // accepts the toggle, which keeps it in step with what was
                                        // sent.
                                        RoomInstance.getInstance().bossSeat?.apply {
                                            this.status = status
                                        }
                                        dismiss()
                                    }, mActivity)

                        }
                    }
                    // Type 5 toggles move-date: enable true sends 2, and false or null sends 1.
                    5 -> {
                        wiv_icon.setImageURI(data.icon)
                        tool_name.text = data.name
                        itemView.setOnClickListener {
                            val enable = RoomInstance.getInstance().roomDetailJson?.template_room_info?.move_date_info?.enable
                            roomApi.setMoveDateEnable(RoomInstance.getInstance().roomId, if (enable == true) 2 else 1)
                                    .mainThread()
                                    .progressSubscribe({
                                        // On success the local flag is inverted, so a null enable
                                        // becomes true, which matches the 1 that was sent.
                                        RoomInstance.getInstance().roomDetailJson?.template_room_info?.move_date_info?.enable = enable != true
                                        dismiss()
                                    }, mActivity)
                        }
                        iv_red.visibility = View.GONE

                    }
                }
            }
        }
    }

    /**
     * Row model for ToolAdapter. tag is the string resource id that the click handler switches on,
     * color is a drawable resource id used when imageUrl is empty, isSeletch shows the check mark,
     * and isShowRed shows the red dot.
     */
    class SelectItem(var itemTxt: String?, var tag: Int?, var color: Int? = null, var isSeletch: Boolean = false, var isShowRed: Boolean = false, var game_tag: String? = null, var imageUrl: String? = null, var extra: JSONObject? = null)


    /**
     * Applies the same horizontal padding to every cell. The first and last columns also get an
     * outer margin of one space.
     */
    class LinearItemDecoration(val space: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            // Left and right are overwritten, while top and bottom keep whatever the base class
            // set. For example, a space of 4dp gives 8dp between two neighbouring cells.
            outRect.left = space
            outRect.right = space
        }
    }
}
