/*
 * Builds a bottom sheet with three horizontal rows (activities, games and tools) from a
 * LiveToolListJson and the current room state, and routes each item's click to an API call,
 * another screen or an EventBus event. The constructor filters the activity and play lists in
 * place, hands them to their adapters, shrinks the sheet for each empty section and builds the
 * tool list. changeAciData later updates activity entries and re-runs filActivityData, which
 * re-filters and shows or hides the activity row. Several items use common preferences keyed by a
 * string to track a red-dot state, where 1 means shown and 2 means seen.
 */
package com.global.live.ui.live.sheet

import android.app.Activity
import android.graphics.Rect
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.global.base.HiyaBase
import com.global.base.ext.glideLoad
import com.global.base.ext.isNNNEmpty
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.live.LiveToolFunctionJson
import com.global.base.json.live.LiveToolListJson
import com.global.base.json.live.RocketJson
import com.global.base.json.live.TurntableInfoJson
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
import com.global.live.utils.SchemeURIWrapper
import com.global.live.widget.AutoResizeTextView
import com.global.live.widget.GLAlertDialog
import com.global.live.widget.Loading
import com.global.live.widget.WebImageView
import com.global.live.widget.bottomSheet.bottom.BaseBottomSheet
import com.global.live.widget.fillet.FilletTextView
import com.global.live.widget.fillet.RatioImageView

import java.util.ArrayList
import java.util.HashMap

import kotlin.text.startsWith

import kotlinx.android.synthetic.main.sheet_live_bottom_activity2.*

import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

/**
 * Most clicks end by dismissing this sheet, either at once or after a server call succeeds.
 */
class LiveBottomActivitySheet2 : BaseBottomSheet {
    /**
     * Kept separately from the base context because the theme screen is opened from this
     * reference.
     */
    val activity: Activity

    /**
     * The property initializers below (adapters, roomApi, list fields) run after the super call
     * and before this body, so the adapters already exist here. The caller's lists are filtered in
     * place: actData and gameData alias data.activity_list and data.play_list.
     */
    constructor(activity: Activity, data: LiveToolListJson? = null) : super(activity) {
        this.activity = activity
        id = R.id.id_live_bottom_activity_sheet
        if (data != null) {
            if (data.activity_list != null) {
                actData = data!!.activity_list!!
                // Removes hidden entries. For non-managers it also removes type 2 entries when the
                // room turntable status is 1 or 4, and removes all type 4 entries. Managers keep
                // every shown entry.
                var a_iterator = data.activity_list!!.iterator()
                while (a_iterator.hasNext()) {
                    val acData = a_iterator.next()
                    if (acData.is_show == false) {
                        a_iterator.remove()
                    } else if (acData.type != null && acData.type == 2 && !RoomInstance.getInstance().isManager()) {
                        if (RoomInstance.getInstance().turntableInfo?.status == 1) {
                            a_iterator.remove()
                        } else if (RoomInstance.getInstance().turntableInfo?.status == 4) {
                            a_iterator.remove()
                        }
                    } else if (acData.type != null && acData.type == 4 && !RoomInstance.getInstance().isManager()) {
                        a_iterator.remove()
                    }
                }
            }
        }
        if (data != null) {
            if (data.play_list != null) {
                gameData = data!!.play_list!!
                // Play entries are filtered only by is_show, with no role check.
                var g_iterator = data.play_list!!.iterator()
                while (g_iterator.hasNext()) {
                    val gData = g_iterator.next()
                    if (gData.is_show == false) {
                        g_iterator.remove()
                    }
                }
            }
        }
        // The adapters take the same filtered list objects, so later in-place removals on actData
        // also change what activityAdapter holds.
        gameAdapter.mData = data?.play_list
        gameAdapter.notifyDataSetChanged()
        activityAdapter.mData = data?.activity_list
        activityAdapter.notifyDataSetChanged()

        // The height is reduced by 117dp for each empty section. For example, with both lists
        // empty the sheet loses 234dp and only the tool row stays visible. The params object is
        // set back before it is changed, so the edits are made on the same object the layout
        // holds.
        var mLayoutParams =
            (layout_sheet_dialog.layoutParams as FrameLayout.LayoutParams)

        layout_sheet_dialog.layoutParams = mLayoutParams
        // A null list counts as empty here, so a null data hides both rows.
        if (data?.activity_list.isNullOrEmpty()) {
            ll_activity.visibility = View.GONE
            mLayoutParams.height -= UIUtils.dpToPx(117f)
        }
        if (data?.play_list.isNullOrEmpty()) {
            ll_game.visibility = View.GONE
            mLayoutParams.height -= UIUtils.dpToPx(117f)
        }
        // Must be set before getToolsData, which reads toolData to add the server-driven type 6
        // entries.
        toolData = data?.tool_list

        toolAdapter.mData = getToolsData()
        rcl_tool.adapter = toolAdapter
        val linearLayoutManager = LinearLayoutManager(context)
        linearLayoutManager.orientation = RecyclerView.HORIZONTAL
        rcl_tool.layoutManager = linearLayoutManager
        // Each row gets 4dp on both sides of every item; see LinearItemDecoration.
        rcl_tool.addItemDecoration(LinearItemDecoration(UIUtils.dpToPx(4f)))

        rcl_activity.adapter = activityAdapter
        val linearLayoutManager2 = LinearLayoutManager(context)
        linearLayoutManager2.orientation = RecyclerView.HORIZONTAL
        rcl_activity.layoutManager = linearLayoutManager2
        rcl_activity.addItemDecoration(LinearItemDecoration(UIUtils.dpToPx(4f)))

        rcl_game.adapter = gameAdapter
        val linearLayoutManager3 = LinearLayoutManager(context)
        linearLayoutManager3.orientation = RecyclerView.HORIZONTAL
        rcl_game.layoutManager = linearLayoutManager3
        rcl_game.addItemDecoration(LinearItemDecoration(UIUtils.dpToPx(4f)))
    }

    /**
     * Created on first use, which is a click in one of the holders.
     */
    private val roomApi: RoomApi by lazy { RoomApi() }

    var gameAdapter: GameAdapter = GameAdapter()
    var activityAdapter: ActivityAdapter = ActivityAdapter()
    var toolAdapter: ToolAdapter = ToolAdapter()
    /**
     * After construction, actData holds the same list object as the constructor's
     * data.activity_list. It is the source that changeAciData and filActivityData mutate.
     */
    var actData: ArrayList<LiveToolFunctionJson>? = null
    var gameData: ArrayList<LiveToolFunctionJson>? = null
    var toolData: ArrayList<LiveToolFunctionJson>? = null

    /**
     * Only types 3 and 2 are handled. The rocket_info argument goes to every type 3 entry and
     * turntable_info to every type 2 entry. Any other type changes no entry but still re-filters
     * and refreshes the row.
     */
    fun changeAciData(type: Int, rocket_info: RocketJson? = null, turntable_info: TurntableInfoJson? = null) {
        actData?.let {
            for (acData in it) {
                if (acData.type != null && acData.type == type && type == 3)
                    acData.rocket_info = rocket_info
                if (acData.type != null && acData.type == type && type == 2)
                    acData.turntable_info = turntable_info
            }
        }
        // Re-filtering here can remove type 2 entries if the room turntable status has become 1 or
        // 4 for a non-manager.
        activityAdapter.mData = filActivityData()
        activityAdapter.notifyDataSetChanged()
    }

    /**
     * Filters actData in place, because data is the same list object, and returns it. If actData
     * is null, a new empty list is returned and actData stays null. The type 4 rule from the
     * constructor is not applied here.
     */
    fun filActivityData(): ArrayList<LiveToolFunctionJson> {
        var data = actData ?: ArrayList()
        val a_iterator = data.iterator()
        while (a_iterator.hasNext()) {
            val acData = a_iterator.next()
            if (acData.is_show == false) {
                a_iterator.remove()
            } else if (acData.type != null && acData.type == 2 && !RoomInstance.getInstance().isManager()) {
                if (RoomInstance.getInstance().turntableInfo?.status == 1) {
                    a_iterator.remove()
                } else if (RoomInstance.getInstance().turntableInfo?.status == 4) {
                    a_iterator.remove()
                }
            }
        }

        let {
            // Adjusts the height only when the row's visibility actually flips, so repeated calls
            // never subtract or add 117dp twice. For example, an empty result with the row visible
            // hides it and subtracts 117dp, and a later non-empty result restores it and adds
            // 117dp back.
            var mLayoutParams =
                (layout_sheet_dialog.layoutParams as FrameLayout.LayoutParams)

            layout_sheet_dialog.layoutParams = mLayoutParams
            if (data.isEmpty() && ll_activity.visibility == View.VISIBLE) {
                ll_activity.visibility = View.GONE
                mLayoutParams.height -= UIUtils.dpToPx(117f)
            } else if (ll_activity.visibility == View.GONE && !data.isEmpty()) {
                ll_activity.visibility = View.VISIBLE
                mLayoutParams.height += UIUtils.dpToPx(117f)
            }
        }
        return data
    }

    /**
     * Builds the tool row in display order. Entries are tagged with a string resource id, except
     * server entries, which are tagged with their type 6. ToolHolder dispatches clicks on that
     * tag. The content depends on debug switches, the user's role, the device level, the room type
     * and the room flags at the moment of the call.
     */
    fun getToolsData(): ArrayList<SelectItem> {

        var datas = ArrayList<SelectItem>()
        // The next three entries are switch-gated test tools. Both log entries use
        // LiveLogUtils.isLiveLogSave() as their selected flag.
        if (HiyaBase.isSwitchYLM) {
            datas.add(
                SelectItem(
                    mActivity.getString(R.string.live_ynm),
                    R.string.live_ynm,
                    R.drawable.ic_launcher
                )
            )
        }
        if (LiveLogUtils.isSwitchDebug == true) {
            datas.add(
                SelectItem(
                    mActivity.getString(R.string.live_log),
                    R.string.live_log,
                    R.drawable.ic_launcher,
                    LiveLogUtils.isLiveLogSave()
                )
            )
            datas.add(
                SelectItem(
                    mActivity.getString(R.string.live_log_error),
                    R.string.live_log_error,
                    R.drawable.ic_launcher,
                    LiveLogUtils.isLiveLogSave()
                )
            )
        }
        // Adds a type 6 server entry only if it is shown and the user passes isFangzhu() or
        // isManager(). The positional arguments set isSeletch to party_theme_enable (false when
        // missing), isShowRed to false and imageUrl to the server icon, so ToolHolder loads it
        // with glide.
        toolData?.let {
            for (data in it) {
                if (data.type != null && data.type == 6 && (RoomInstance.getInstance()
                        .isFangzhu() || RoomInstance.getInstance().isManager()) && data.is_show == true
                ) {
                    datas.add(
                        SelectItem(
                            data.name,
                            data.type,
                            null,
                            RoomInstance.getInstance().roomDetailJson?.room_theme_enable?.party_theme_enable
                                ?: false,
                            false,
                            null,
                            data.icon
                        )
                    )
                }
            }
        }
        // The Settings entry is added only under isFangzhu(). Building the list raises the
        // preference to 1 if it was missing or below 1. The Settings click then writes 2.
        if (RoomInstance.getInstance().isFangzhu()) {
            if (AppInstances.getCommonPreference().getInt("key_bottom_activity_set", -1) < 1)
            {
                AppInstances.getCommonPreference().edit().putInt("key_bottom_activity_set", 1).apply()
            }

            datas.add(
                SelectItem(
                    mActivity.getString(R.string.Settings),
                    R.string.Settings,
                    R.drawable.ic_more_icon_setting
                )
            )
        }
        // A user who passes neither isFangzhu() nor isManager() only gets the effect-level entry
        // from this block. Everyone else gets Clean Chat, Theme, effect level and Calc.
        if (!RoomInstance.getInstance().isFangzhu() && !RoomInstance.getInstance().isManager()) {
            // A missing device_level is treated as 2, so the entry is shown unless the config
            // reports level 1 or lower.
            if ((LiveConfig.getLiveConfig().device_level ?: 2) > 1) {
                datas.add(
                    SelectItem(
                        mActivity.getString(R.string.Hiya_effect_level),
                        R.string.Hiya_effect_level,
                        R.drawable.ic_room_set_effect_level
                    )
                )

            }
        } else {
            // Writes 1 to this key when missing or below 1. No read of the key follows in the code
            // shown.
            if (AppInstances.getCommonPreference().getInt("key_bottom_activity_broadcast", -1) < 1)
            {
                AppInstances.getCommonPreference().edit().putInt("key_bottom_activity_broadcast", 1).apply()
            }
            datas.add(
                SelectItem(
                    mActivity.getString(R.string.Clean_Chat),
                    R.string.Clean_Chat,
                    R.drawable.ic_more_icon_chean
                )
            )
            datas.add(
                SelectItem(
                    mActivity.getString(R.string.Theme),
                    R.string.Theme,
                    R.drawable.ic_habi_theme_icon
                )
            )
            if ((LiveConfig.getLiveConfig().device_level ?: 2) > 1) {
                datas.add(
                    SelectItem(
                        mActivity.getString(R.string.Hiya_effect_level),
                        R.string.Hiya_effect_level,
                        R.drawable.ic_room_set_effect_level
                    )
                )

            }
            // Calc shows as selected when the room's scoreboard_status is 1.
            datas.add(
                SelectItem(
                    mActivity.getString(R.string.Calc),
                    R.string.Calc,
                    R.drawable.ic_more_icon_calc,
                    RoomInstance.getInstance().roomJson?.scoreboard_status == 1
                )
            )
        }
        // Number and Dice are added for every user. Dice uses the disabled icon when the user is
        // not on a mic, but the item is still clickable.
        datas.add(
            SelectItem(
                mActivity.getString(R.string.Number),
                R.string.Number,
                R.drawable.ic_more_icon_number
            )
        )
        datas.add(
            SelectItem(
                mActivity.getString(R.string.Dice),
                R.string.Dice,
                if (RoomInstance.getInstance().isInMic()) R.drawable.ic_more_icon_dice else R.drawable.ic_more_icon_dice_unenable
            )
        )
        // Music is hidden in TYPE_SING rooms. Elsewhere it needs music_enable in the func config,
        // or HiyaBase.debug. The icon also reflects mic state.
        if (RoomInstance.getInstance().type == null || RoomInstance.getInstance().type != RoomInstance.TYPE_SING) {
            val funcConfig = LiveConfig.getLiveConfig().func_config
            if (funcConfig?.music_enable == true || HiyaBase.debug) {
                datas.add(
                    SelectItem(
                        mActivity.getString(R.string.Music),
                        R.string.Music,
                        if (RoomInstance.getInstance().isInMic()) R.drawable.ic_more_icon_music else R.drawable.ic_more_icon_music2
                    )
                )
            }
        }
        if (RoomInstance.getInstance().isPartyRoom) {
            datas.add(
                SelectItem(
                    mActivity.getString(R.string.Ic_clear_screen),
                    R.string.Ic_clear_screen,
                    R.drawable.ic_clear_screen
                )
            )
        }


        // Effects is always last. It shows as selected unless user_effects_switch.status is 2,
        // which includes the case where the status is missing.
        datas.add(
            SelectItem(
                mActivity.getString(R.string.Effects),
                R.string.Effects,
                R.drawable.ic_effect,
                !(RoomInstance.getInstance().roomDetailJson?.user_effects_switch?.status == 2)
            )
        )

        return datas
    }

    /**
     * Binds play_list entries. Only type 0 entries get content and a click handler.
     */
    inner class GameAdapter : RecyclerView.Adapter<GameAdapter.GameHoler>() {
        var mData: ArrayList<LiveToolFunctionJson>? = null

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GameHoler {
            // Inflated with a null parent, so the item root's layout params from XML are not
            // applied against the RecyclerView.
            val inflate = LayoutInflater.from(context).inflate(R.layout.item_live_tool, null)
            return GameHoler(inflate)
        }

        override fun onBindViewHolder(holder: GameHoler, position: Int) {
            // Assumes mData is non-null whenever items exist. getItemCount returns 0 for null, so
            // bind is not reached then.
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

                // Any other type leaves the holder as it was inflated or last bound, with no
                // listener change.
                if (data.type != null && data.type == 0) {
                    wiv_icon.setImageURI(data.icon)
                    tool_name.text = data.name

                    // There are three click paths. A URL starting with "hiya" or "habi"
                    // (case-sensitive) opens directly and marks the red dot seen, without
                    // dismissing. An external-game URL opens without touching the red dot or the
                    // sheet. Anything else opens the greedy sheet at this adapter position,
                    // dismisses and marks seen.
                    itemView.setOnClickListener {
                        if (data.url?.startsWith("hiya", false) == true
                            || data.url?.startsWith("habi", false) == true
                        ) {
                            HiyaBase.openActivityByUrl(this@LiveBottomActivitySheet2.context, data.url)
                            AppInstances.getCommonPreference().edit().putInt(data.from, 2).apply()
                            iv_red.visibility = View.GONE
                            return@setOnClickListener
                        }
                        // is_external_game is read from the parsed URL's query through
                        // SchemeURIWrapper. It is checked only for non-empty URLs.
                        if (isNNNEmpty(data.url) && SchemeURIWrapper.getInt(
                                Uri.parse(data.url),
                                "is_external_game"
                            ) == 1
                        ) {
                            HiyaBase.openActivityByUrl(this@LiveBottomActivitySheet2.context, data.url)
                            return@setOnClickListener
                        }

                        // Passes the current adapterPosition, which is the entry's index in the
                        // filtered play list, not in the original server list.
                        HiyaBase.showRoomGreedySheet(
                            this@LiveBottomActivitySheet2.context as Activity,
                            adapterPosition,
                            "function_item"
                        )
                        this@LiveBottomActivitySheet2.dismiss()

                        AppInstances.getCommonPreference().edit().putInt(data.from, 2).apply()
                        iv_red.visibility = View.GONE
                    }

                    // Red-dot state lives in the preference named by data.from. A missing value
                    // (-1) is stored as 1 and the dot shows. Values 0 and 1 show the dot, and 2
                    // (written on click) hides it. For example, a first bind shows the dot, and
                    // after one click later binds read 2 and hide it.
                    if (data.red == true) {
                        val anInt =
                            AppInstances.getCommonPreference().getInt(data.from, -1)
                        if (anInt < 0) {
                            AppInstances.getCommonPreference().edit().putInt(data.from, 1).apply()
                        }
                        if (anInt < 2) {
                            //显示红点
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
     * Binds activity_list entries by type. Types 1, 2 and 3 use built-in icons and names, while
     * types 0, 4 and 5 use the server icon and name. Unhandled types get no binding.
     */
    inner class ActivityAdapter : RecyclerView.Adapter<ActivityAdapter.ActivityHolder>() {
        var mData: ArrayList<LiveToolFunctionJson>? = null

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ActivityHolder {
            val inflate = LayoutInflater.from(context).inflate(R.layout.item_live_tool, null)
            return ActivityHolder(inflate)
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
                // A type 0 item opens its URL, dismisses the sheet and logs the entry's from
                // value.
                if (data.type != null && data.type == 0) {
                    wiv_icon.setImageURI(data.icon)
                    tool_name.text = data.name

                    itemView.setOnClickListener {
                        HiyaBase.openActivityByUrl(this@LiveBottomActivitySheet2.context, data.url)
                        this@LiveBottomActivitySheet2.dismiss()
                        liveEvent(context!!,"click", "function_item",hashMapOf<String,Any?>("from" to data.from))
                    }
                    iv_red.visibility = View.GONE
                } else if (data.type != null && data.type == 1) {
                    wiv_icon.setWebImage(R.drawable.ic_more_icon_lucky_bag2)
                    tool_name.text = mActivity.getString(R.string.Lucky_Bag)
                    itemView.setOnClickListener {
                        Loading.showLoading(context!!)
                        roomApi.liveRedHomePage(RoomInstance.getInstance().roomId)
                            .mainThread().subscribe({
                                RedPacketCreateSheet.open(context, it)
                                Loading.dismiss(context!!)
                                this@LiveBottomActivitySheet2.dismiss()
                            }, {
                                ToastUtil.showLENGTH_SHORT(it)
                                Loading.dismiss(context!!)
                            })
                        // Logged right after subscribing, before any response arrives.
                        liveEvent(context!!,"click", "function_item",hashMapOf<String,Any>("from" to "Lucky_bag"))
                    }
                    iv_red.visibility = View.GONE
                } else if (data.type != null && data.type == 2) {
                    wiv_icon.setWebImage(R.drawable.ic_turntable3)
                    // INVISIBLE rather than GONE keeps the counter's space in the layout.
                    tv_turntable_count.visibility = View.INVISIBLE
                    tool_name.text = mActivity.getString(R.string.Turn_Table)
                    itemView.setOnClickListener {
                        EventBus.getDefault().post(ClickBannerEvent(1))
                        this@LiveBottomActivitySheet2.dismiss()
                        liveEvent(context!!,"click", "function_item",hashMapOf<String,Any>("from" to "Turntable"))
                    }
                    iv_red.visibility = View.GONE
                } else if (data.type != null && data.type == 3) {
                    wiv_icon.setWebImage(R.drawable.ic_rocket)
                    tool_name.text = mActivity.getString(R.string.rocket)
                    itemView.setOnClickListener {
                        EventBus.getDefault().post(ClickBannerEvent(5))
                        this@LiveBottomActivitySheet2.dismiss()
                        liveEvent(context!!,"click", "function_item",hashMapOf<String,Any>("from" to "rocket"))
                    }
                    iv_red.visibility = View.GONE
                } else if (data.type != null && data.type == 4) {
                    wiv_icon.setImageURI(data.icon)
                    tool_name.text = data.name

                    // Uses the same red-dot scheme as GameHoler (missing becomes 1, and values
                    // below 2 show the dot), but the dot is never hidden on click. It disappears
                    // only on the next bind after 2 is written.
                    val anInt =
                        AppInstances.getCommonPreference().getInt(data.from, -1)
                    if (anInt < 0) {
                        AppInstances.getCommonPreference().edit().putInt(data.from, 1).apply()
                    }
                    if (anInt < 2) {
                        //显示红点
                        iv_red.visibility = View.VISIBLE
                    } else {
                        iv_red.visibility = View.GONE
                    }

                    // anInt is captured at bind time, so a second click before rebinding writes 2
                    // again, which is harmless.
                    itemView.setOnClickListener {
                        if (anInt < 2) {
                            AppInstances.getCommonPreference().edit().putInt(data.from, 2).apply()
                        }
                        // Toggles the boss seat: sends -1 when the current bossSeat status is 1,
                        // and 1 otherwise, including when bossSeat is null. The sheet is dismissed
                        // only on success, through progressSubscribe.
                        var status = -1
                        if (RoomInstance.getInstance().bossSeat?.status == 1) {
                            status = -1
                        } else {
                            status = 1
                        }
                        val updateBossSeatStatus =
                            roomApi.updateBossSeatStatus(RoomInstance.getInstance().roomId, status, 0)
                        updateBossSeatStatus.mainThread()
                            .progressSubscribe({
                                this@LiveBottomActivitySheet2.dismiss()
                            }, mActivity)

                    }
                } else if (data.type != null && data.type == 5) {
                    // A type 5 item toggles move_date: sends 2 when it is currently enabled and 1
                    // otherwise, including when the info is missing.
                    wiv_icon.setImageURI(data.icon)
                    tool_name.text = data.name

                    itemView.setOnClickListener {
                        val updateBossSeatStatus = roomApi
                            .setMoveDateEnable(
                                RoomInstance.getInstance().roomId,
                                if ((RoomInstance.getInstance().roomDetailJson?.template_room_info?.move_date_info?.enable == true)) 2 else 1
                            )
                        updateBossSeatStatus.mainThread()
                            .progressSubscribe({
                                this@LiveBottomActivitySheet2.dismiss()
                            }, mActivity)

                    }
                    iv_red.visibility = View.GONE
                }
            }

        }
    }

    /**
     * Binds the SelectItem list from getToolsData. Clicks are dispatched first on the tag as a
     * string id, then separately on tag 6 for server theme entries.
     */
    inner class ToolAdapter : RecyclerView.Adapter<ToolAdapter.ToolHolder>() {
        var mData: ArrayList<SelectItem>? = null

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ToolHolder {
            val inflate = LayoutInflater.from(context).inflate(R.layout.item_live_tool_2, null)
            return ToolHolder(inflate)
        }

        override fun onBindViewHolder(holder: ToolHolder, position: Int) {
            holder.bind(mData!![position])
        }

        override fun getItemCount(): Int {
            return mData?.size ?: 0
        }

        /**
         * Uses a separate layout with a selection mark and a red-dot view driven by the SelectItem
         * flags.
         */
        inner class ToolHolder(view: View) : RecyclerView.ViewHolder(view) {
            val iv_activity_icon: ImageView = itemView.findViewById(R.id.iv_activity_icon)
            val iv_red: FilletTextView = itemView.findViewById(R.id.iv_red)
            val tvName: AutoResizeTextView = itemView.findViewById(R.id.tvName)
            val iv_seletch: RatioImageView = itemView.findViewById(R.id.iv_seletch)

            fun bind(data: SelectItem) {
                iv_seletch.visibility = if (data.isSeletch) View.VISIBLE else View.GONE

                // A non-empty imageUrl takes priority over color, which holds a drawable resource
                // id. If both are missing, the view keeps whatever image it already had.
                if (data.imageUrl?.isNotEmpty() == true) {
                    iv_activity_icon.glideLoad(data.imageUrl)
                } else {
                    data.color?.let {
                        iv_activity_icon.setImageResource(it)
                    }
                }
                iv_red.visibility = if (data.isShowRed) View.VISIBLE else View.GONE
                tvName.text = data.itemTxt
                // The room is read at bind time, so Number, Dice and Clean Chat use the room id
                // from when the row was bound.
                val room = RoomInstance.getInstance().roomJson
                itemView.setOnClickListener {
                    when (data.tag) {
                        R.string.Number -> {
                            val map = HashMap<String, Any>().apply {
                                put("from", "number")
                            }
                            liveEvent(context!!, "click", "function_item", map)
                            // The logged type is 1 when the current user's mid is on a mic, and 0
                            // otherwise.
                            val map2 = HashMap<String, Any>().apply {
                                if (RoomInstance.getInstance()
                                        .isInMic(HiyaBase.getMid())
                                ) {
                                    put("type", 1)
                                } else {
                                    put("type", 0)
                                }
                            }
                            liveEvent(context!!, "play", "number", map2)
                            // Requests game 0 for Number and game 1 for Dice. The sheet is
                            // dismissed only on success, and errors are shown as a toast.
                            roomApi.liveDmkGame(room?.room_id, 0)
                                .mainThread().subscribe({
                                    this@LiveBottomActivitySheet2.dismiss()
                                }, {
                                    ToastUtil.showLENGTH_SHORT(it)
                                })
                        }
                        R.string.Dice -> {
                            val map = HashMap<String, Any>().apply {
                                put("from", "dice")
                            }
                            liveEvent(context!!, "click", "function_item", map)

                            // Dice needs the user on a mic. Otherwise only a toast is shown and
                            // the sheet stays open.
                            if (RoomInstance.getInstance().isInMic()) {
                                val map = HashMap<String, Any>().apply {

                                    if (RoomInstance.getInstance()
                                            .isInMic(HiyaBase.getMid())
                                    ) {
                                        put("type", 1)
                                    } else {
                                        put("type", 0)
                                    }
                                }
                                liveEvent(context!!, "play", "dice", map)
                                roomApi.liveDmkGame(room?.room_id, 1)
                                    .mainThread().subscribe({
                                        this@LiveBottomActivitySheet2.dismiss()
                                    }, {
                                        ToastUtil.showLENGTH_SHORT(it)
                                    })
                            } else {
                                ToastUtil.showLENGTH_LONG(R.string.You_need_mic)
                            }
                        }
                        R.string.Music -> {
                            val map = HashMap<String, Any>().apply {
                                put("from", "music")
                            }
                            liveEvent(context!!, "click", "function_item", map)
                            if (RoomInstance.getInstance().isInMic()) {
                                LiveMusicListSheet.showData(context)
                                this@LiveBottomActivitySheet2.dismiss()
                            } else {
                                ToastUtil.showLENGTH_LONG(R.string.you_need_to_be_on_Mic_to_play_music)
                            }
                        }

                        R.string.Settings -> {
                            val map = HashMap<String, Any>().apply {
                                put("from", "settings")
                            }
                            liveEvent(context!!, "click", "function_item", map)
                            // Marks the Settings red-dot key as seen (2) before opening the
                            // settings screen with mode 1.
                            AppInstances.getCommonPreference().edit().putInt("key_bottom_activity_set", 2).apply()
                            LiveSetActivity.open(context, 1)
                            this@LiveBottomActivitySheet2.dismiss()
                        }
                        R.string.Clean_Chat -> {
                            val map = HashMap<String, Any>().apply {
                                put("from", "clean_chat")
                            }
                            liveEvent(context!!, "click", "function_item", map)
                            liveEvent(context, "live_use", "clean_chat")
                            // The sheet is dismissed right after the dialog is shown, so
                            // confirmation happens after the sheet has closed. The success
                            // callback does nothing.
                            GLAlertDialog.Builder(context)
                                .setMessage(R.string.Are_you_sure_you_want_to_clean_the_chat)
                                .setConfirm(R.string.Confirm) {
                                    roomApi.liveDmkClear(room?.room_id)
                                        .mainThread()
                                        .subscribe({

                                        }, {
                                            ToastUtil.showLENGTH_SHORT(it)
                                        })
                                }
                                .show()
                            this@LiveBottomActivitySheet2.dismiss()
                        }
                        R.string.Calc -> {
                            val map = HashMap<String, Any>().apply {
                                put("from", "calc")
                            }
                            liveEvent(context!!, "click", "function_item", map)
                            // Calc is refused during PK. Otherwise it only acts when the sheet's
                            // context is LiveRoomActivity, and the sheet is dismissed in the
                            // scoreboard callback.
                            if (RoomInstance.getInstance().isPk()) {
                                ToastUtil.showLENGTH_LONG_CENTER(R.string.The_room_is_using_pk)
                            } else {
                                val context = this@LiveBottomActivitySheet2.context
                                if (context is LiveRoomActivity) {
                                    val liveContentView = context.live_content
                                    liveContentView?.updateScoreboardStatus {
                                        this@LiveBottomActivitySheet2.dismiss()
                                    }
                                }
                            }
                        }
                        R.string.Lucky_Bag -> {
                            val map = HashMap<String, Any>().apply {
                                put("from", "Lucky_bag")
                            }
                            liveEvent(context!!, "click", "function_item", map)
                            Loading.showLoading(context!!)
                            roomApi.liveRedHomePage(RoomInstance.getInstance().roomId)
                                .mainThread().subscribe({
                                    RedPacketCreateSheet.open(context, it)
                                    Loading.dismiss(context!!)
                                    this@LiveBottomActivitySheet2.dismiss()
                                }, {
                                    ToastUtil.showLENGTH_SHORT(it)
                                    Loading.dismiss(context!!)
                                })
                        }
                        R.string.live_log -> {
                            // The three test-tool entries open their sheet from the current
                            // context and dismiss this one.
                            LiveLogBottomSheet(context as Activity).showOption()
                            dismiss()
                        }
                        R.string.live_log_error -> {
                            LiveLongLinkBottomSheet(context as Activity).showOption()
                            dismiss()
                        }
                        R.string.live_ynm -> {
                            LiveYLMBottomSheet(context as Activity).showOption()
                            dismiss()
                        }
                        R.string.Ic_clear_screen -> {
                            EventBus.getDefault().post(ClickClearScreenEvent())
                            this@LiveBottomActivitySheet2.dismiss()
                        }
                        // getToolsData never adds the Broadcast and publishing tags, so these
                        // branches run only if such items are added elsewhere.
                        R.string.Broadcast -> {
                            roomApi.getBroadcastTopic(RoomInstance.getInstance().roomId).mainThread()
                                .progressSubscribe({ response ->
                                    if (response != null) {
                                        // With spectator_topic_status 1, a toast is shown instead
                                        // of the management sheet. The publishing branch below
                                        // uses the opposite condition.
                                        if (RoomInstance.getInstance().roomJson?.spectator_topic_status == 1)
                                        {
                                            ToastUtil.showLENGTH_LONG(context.getString(R.string.Close_Broadcast_toast))
                                        } else {
                                            AnchorManagementSheet(context!!, response.topic_url).showOption()
                                        }
                                    }
                                }, itemView.context)
                            var stateString = 1
                            val map = HashMap<String, Any?>().apply {
                                put("state", stateString)
                                put("room_id", RoomInstance.getInstance().roomId)
                                put("room_type", RoomInstance.getInstance().type)
                            }
                            liveEvent(context!!, "click", "fixed_broadcast", map)
                        }
                        R.string.publishing -> {
                            roomApi.getOnlookersAvatar(RoomInstance.getInstance().roomId)
                                .mainThread()
                                .progressSubscribe({ response ->
                                    if (response != null) {
                                        if (RoomInstance.getInstance().roomJson?.spectator_topic_status != 1)
                                        {
                                            ToastUtil.showLENGTH_LONG(context.getString(R.string.Open_Broadcast_toast))
                                        } else {
                                            LiveOnlookersListSheet(context!!, response.list).showOption()
                                        }
                                    }
                                }, itemView.context)
                            var stateString = 2
                            val map = HashMap<String, Any?>().apply {
                                put("state", stateString)
                                put("room_id", RoomInstance.getInstance().roomId)
                                put("room_type", RoomInstance.getInstance().type)
                            }
                            liveEvent(context!!, "click", "fixed_broadcast", map)
                        }
                        R.string.Effects -> {
                            val map = HashMap<String, Any>().apply {
                                // The logged option is 1 when effects are currently off (status 2)
                                // and 2 otherwise, which matches the value sent in the toggle
                                // request below.
                                put("identity", if (RoomInstance.getInstance().isFangzhu()) 1 else 0)
                                var option = if (RoomInstance.getInstance()
                                        .roomDetailJson?.user_effects_switch?.status == 2
                                ) 1 else 2
                                put("option", option)
                            }
                            liveEvent(context!!, "click", "room_morepopup_blockeffect", map)

                            // The request sends 2 as its second argument, and 1 when the status is
                            // 2 or 2 otherwise, which flips the user effects switch.
                            val updateBossSeatStatus = roomApi
                                .updateEffectsSwitch(
                                    RoomInstance.getInstance().roomId,
                                    2,
                                    if ((RoomInstance.getInstance().roomDetailJson?.user_effects_switch?.status == 2)) 1 else 2
                                )
                            updateBossSeatStatus.mainThread()
                                .progressSubscribe({
                                    this@LiveBottomActivitySheet2.dismiss()
                                }, itemView.context)
                        }
                        R.string.Hiya_effect_level -> {
                            liveEvent("click", "quality", HashMap<String, Any>())
                            this@LiveBottomActivitySheet2.dismiss()
                            // Dismisses first, then shows the effect-level sheet on the same
                            // activity context.
                            EffectLevelSheet(this@LiveBottomActivitySheet2.context as Activity).showOption()
                        }
                        R.string.Theme -> {
                            // On the first open (key missing or below 1), the theme screen is
                            // opened with mode 2 and the key is set to 1. Later opens use the
                            // default mode. The sheet is not dismissed on either path.
                            if (AppInstances.getCommonPreference().getInt("key_bottom_activity_set_theme", -1) < 1)  {
                                ThemeActivity.open(this@LiveBottomActivitySheet2.activity, 2)
                                AppInstances.getCommonPreference().edit().putInt("key_bottom_activity_set_theme", 1)
                                    .apply()
                            } else {
                                ThemeActivity.open(this@LiveBottomActivitySheet2.activity)
                            }
                        }
                    }

                    // Server theme entries carry their type 6 as the tag. This check runs after
                    // the when, and flips party_theme_enable by sending 2 when it is enabled and 1
                    // otherwise, then dismisses on success.
                    if (data.tag != null && data.tag == 6) {
                        roomApi
                            .setRoomThemeEnable(
                                RoomInstance.getInstance().roomId,
                                if (RoomInstance.getInstance().roomDetailJson?.room_theme_enable?.party_theme_enable == true) 2 else 1
                            )
                            .mainThread()
                            .progressSubscribe({
                                this@LiveBottomActivitySheet2.dismiss()
                            }, this@LiveBottomActivitySheet2.context)
                    }
                }
            }
        }
    }

    /**
     * Gives every item the same left and right inset, so neighbors end up 2×space apart. With the
     * 4dp used here, that is 8dp between items and 4dp at each end of a row.
     */
    class LinearItemDecoration(val space: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            outRect.left = space
            outRect.right = space

        }
    }

    /**
     * Supplies the layout that the synthetic view references (layout_sheet_dialog, ll_activity,
     * rcl_tool and the rest) resolve against.
     */
    override fun getLayoutResId() = R.layout.sheet_live_bottom_activity2

    /**
     * A tool row entry. tag drives click dispatch, color holds a drawable id used only when
     * imageUrl is empty, isSeletch shows the selection mark and isShowRed the red dot. game_tag
     * and extra are not read in this file.
     */
    class SelectItem(
        var itemTxt: String?,
        var tag: Int?,
        var color: Int? = null,
        var isSeletch: Boolean = false,
        var isShowRed: Boolean = false,
        var game_tag: String? = null,
        var imageUrl: String? = null,
        var extra: JSONObject? = null
    )
}
