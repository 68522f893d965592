/*
 * A home-page card that shows one quick-match entry and, when tapped, starts the flow that entry
 * asks for. setData stores the entry, fills the title, the count or song line with its icon and
 * the background, and reshapes the title for some model_id values; onClick later reads that stored
 * entry. A tap runs the onClick callback, passes a fast-click filter, then opens the entry's
 * scheme or dispatches on model_id to a room request, a rank request, a games sheet or
 * HiyaBase.rankMatch, and finally logs a click event. The room-request methods share one pattern:
 * show loading, ask for a matching room, dismiss, then open the room or toast the error.
 */
package com.global.base.home

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import com.global.base.HiyaBase
import com.global.base.R
import com.global.base.ext.isNNNEmpty
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.home.api.BaseLiveApi
import com.global.base.home.sheet.MoreGamesSheet
import com.global.base.json.game.GameRankMemberJson
import com.global.base.json.live.HomePagerJson
import com.global.base.utils.FastClickUtils
import com.global.base.utils.GlideLoader
import com.global.base.utils.RxLifecycleUtil
import com.global.base.utils.ToastUtil
import com.global.live.analytics.liveEvent
import com.global.live.utils.TabData
import com.global.live.widget.GLAlertDialog
import com.global.live.widget.Loading
import kotlinx.android.synthetic.main.view_item_quick_match.view.*

class QuickMatchItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), View.OnClickListener {

    // Null until setData runs; onClick reads it only through safe calls, so a tap before setData
    // falls to the else branch with a null game_id and a null type_str.
    private var quickMatchData: HomePagerJson? = null
    // Created on the first match or rank request and reused for later taps on this card.
    private val baseLiveApi by lazy { BaseLiveApi() }

    init {
        View.inflate(context, R.layout.view_item_quick_match, this)
        setViewClick()
        // Value 0 gives the dark stroke and 1 the tint stroke; any other value keeps the stroke
        // from the layout.
        when (TabData.dark_mode_ab) {
            0 -> {
                setDark()
            }
            1 -> {
                setTint()
            }
        }
    }

    fun setDark() {
        iv_bg.filletViewModel.setStrokeColor(context.resources.getColor(R.color.live_black_60))
    }

    fun setTint() {
        iv_bg.filletViewModel.setStrokeColor(context.resources.getColor(R.color.CC_56))
    }

    fun setViewClick() {
        this.setOnClickListener(this)
    }

    fun setData(data: HomePagerJson) {
        quickMatchData = data
        tv_topic.text = data.title
        // This is the same params object tv_topic holds, so edits change the live layout; gravity,
        // topMargin and text size set below are never reset by the other branches and stay on this
        // view across later setData calls.
        var layoutParams = tv_topic.layoutParams as FrameLayout.LayoutParams
        when (data.model_id) {
            2 -> {
                tv_number_count.visibility = View.VISIBLE
                iv_number_music.visibility = View.VISIBLE
                tv_number_count.text = data.member_cnt.toString()
                iv_number_music.setImageResource(R.drawable.ic_number_count)
            }
            3 -> {
                tv_number_count.visibility = View.VISIBLE
                iv_number_music.visibility = View.VISIBLE
                // When isNNNEmpty returns true the song name is shown, otherwise the come_to_sing
                // text is used.
                if (isNNNEmpty(data.song_name)) {
                    tv_number_count.text = data.song_name
                } else {
                    tv_number_count.text = context.resources.getString(R.string.come_to_sing)
                }
                iv_number_music.setImageResource(R.drawable.ic_quick_song)
            }
            8 -> {
                tv_number_count.visibility = View.VISIBLE
                iv_number_music.visibility = View.VISIBLE
                tv_number_count.text = data.member_cnt.toString()
                iv_number_music.setImageResource(R.drawable.ic_number_count)
            }

            // Same layout as 9, 12 and 13 below, plus a 15sp title, since setTextSize(float) uses
            // sp units.
            11 -> {
                tv_number_count.visibility = View.GONE
                iv_number_music.visibility = View.GONE
                layoutParams.gravity = Gravity.START or Gravity.CENTER_VERTICAL
                layoutParams.topMargin = 0
                tv_topic.setLayoutParams(layoutParams)
                tv_topic.setTextSize(15f)
            }
            9, 12, 13 -> {
                tv_number_count.visibility = View.GONE
                iv_number_music.visibility = View.GONE
                layoutParams.gravity = Gravity.START or Gravity.CENTER_VERTICAL
                layoutParams.topMargin = 0
                tv_topic.setLayoutParams(layoutParams)

            }
            else -> {
                tv_number_count.visibility = View.VISIBLE
                iv_number_music.visibility = View.VISIBLE
                tv_number_count.text = data.member_cnt.toString()
                iv_number_music.setImageResource(R.drawable.ic_number_count)
            }
        }
        // True only for a non-null, non-empty effect; with effect null the expression is null ==
        // false, which is false, so the plain background loads.
        if (data.effect?.isNullOrEmpty() == false) {
            GlideLoader.loadWebP(iv_bg, data.effect)
        } else {
            GlideLoader.loadWebP(iv_bg, data.background)
        }
        // The background is mirrored only in RTL and only when bg_flip_disable equals false;
        // otherwise the rotation is reset to 0 so a reused view does not keep an earlier flip.
        if (HiyaBase.isRtl_2 && data.bg_flip_disable == false) {
            iv_bg.setRotationY(180f)
        } else {
            iv_bg.setRotationY(0f)
        }
    }

    override fun onClick(v: View) {
        // The callback runs before the fast-click check, so it fires even for taps that are then
        // dropped.
        onClick()
        // Handling continues only when isFastClick() returns true.
        if (!FastClickUtils.isFastClick()) {
            return
        }
        val map = HashMap<String, Any?>()
        // Only this view registers the listener in setViewClick, so the single branch covers every
        // call.
        when (v) {
            this -> {
                // A non-null scheme wins over model_id: the card opens the URL and logs
                // "model_id_" plus the id, e.g. "model_id_3".
                if (quickMatchData?.scheme != null) {
                    HiyaBase.openActivityByUrl(context, quickMatchData?.scheme)
                    map["type_str"] = "model_id_" + quickMatchData?.model_id
                } else {
                    when (quickMatchData?.model_id) {
                        2 -> {
                            partyMatch()
                            map["type_str"] = "party"
                        }
                        3 -> {
                            singMatch()
                            map["type_str"] = "sing"
                        }
                        8 -> {
                            avatarMatch()
                            map["type_str"] = "avatar"
                        }
                        9 -> {
                            // Model 9 sets no type_str, so its event is logged with an empty map.
                            if (quickMatchData?.more_games.isNNNEmpty()) {
                                // The cast requires the view to sit in an Activity context; any
                                // other context throws here.
                                context.let { MoreGamesSheet(it as Activity, quickMatchData!!.more_games!!).showOption() }
                            }
                        }
                        12 -> {
                            // Model 12 passes 1 as the second argument to rankMatch, which models
                            // 11 and the else branch leave at its default.
                            HiyaBase.rankMatch(context, 1, from = "homepage_new", game_id = quickMatchData?.game_common?.game_id)
                            map["type_str"] = "ludo_gold"
                        }
                        13 -> {
                            rank("rank_match_new")
                            map["type_str"] = "ludo_rank"
                        }
                        11 -> {
                            HiyaBase.rankMatch(context, from = "homepage_new", game_id = quickMatchData?.game_common?.game_id)
                            map["type_str"] = "ludo_chip"
                        }
                        15 -> {
                            // The room type sent to the server is 3 for model 15, 4 for 16 and 5
                            // for 17; the fixed methods use 0 for party, 1 for sing and 2 for
                            // avatar.
                            roomMatch(3)
                            map["type_str"] = "dating"
                        }
                        16 -> {
                            roomMatch(4)
                            map["type_str"] = "wedding"
                        }
                        17 -> {
                            roomMatch(5)
                            map["type_str"] = "birthday"
                        }
                        18 -> {
                            HiyaBase.openActivityByUrl(context, quickMatchData?.scheme)
                            map["type_str"] = "model_id_" + quickMatchData?.model_id
                        }
                        else -> {
                            HiyaBase.rankMatch(context, from = "homepage_new", game_id = quickMatchData?.game_common?.game_id)
                            // Unlisted models log the game's game_tag as type_str instead of a
                            // fixed label.
                            map["type_str"] = quickMatchData?.game_common?.game_tag
                        }
                    }
                }
            }
        }
        // Sent for every tap that passes the fast-click filter, whichever branch ran.
        liveEvent(context, "click", "direct_matching", map)
    }

    // Set by the owner to react to taps; the default does nothing.
    var onClick: () -> Unit = {}

    // Requests room type 2 and opens the returned room with the source "direct_matching".
    fun avatarMatch() {
        Loading.showLoading(context)
        // The request is bound to the context's lifecycle, which is cast to Any for
        // RxLifecycleUtil.
        baseLiveApi.liveRoomGetMatchingRoom(2).mainThread()
            .compose(RxLifecycleUtil.bindUntilEvent(context as Any))
            .subscribe({
                Loading.dismiss(context)
                // A null result only dismisses the loading, with no room opened and no toast.
                if (it != null) {
                    HiyaBase.openRoomUtilsOpenRoom(
                        context, it.room_id.toLong(),
                        "direct_matching"
                    )
                }
            }, {
                Loading.dismiss(context)
                ToastUtil.showLENGTH_LONG(it)
            })
    }

    fun partyMatch() {
        Loading.showLoading(context)
        baseLiveApi.liveRoomGetMatchingRoom(0).mainThread()
            .compose(RxLifecycleUtil.bindUntilEvent(context as Any))
            .subscribe({
                Loading.dismiss(context)
                if (it != null) {
                    HiyaBase.openRoomUtilsOpenRoom(
                        context, it.room_id.toLong(),
                        "direct_matching"
                    )
                }
            }, {
                ToastUtil.showLENGTH_LONG(it)
                Loading.dismiss(context)
            })
    }

    fun singMatch() {
        Loading.showLoading(context)
        baseLiveApi.liveRoomGetMatchingRoom(1).mainThread()
            .compose(RxLifecycleUtil.bindUntilEvent(context as Any))
            .subscribe({
                Loading.dismiss(context)
                if (it != null) {
                    HiyaBase.openRoomUtilsOpenRoom(
                        context, it.room_id.toLong(),
                        "direct_matching"
                    )
                }
            }, {
                Loading.dismiss(context)
                ToastUtil.showLENGTH_LONG(it)
            })
    }

    // Same flow as avatarMatch but with the room type passed in, used by models 15 to 17.
    fun roomMatch(roomType: Int) {
        Loading.showLoading(context)
        baseLiveApi.liveRoomGetMatchingRoom(roomType).mainThread()
            .compose(RxLifecycleUtil.bindUntilEvent(context as Any))
            .subscribe({
                Loading.dismiss(context)
                if (it != null) {
                    HiyaBase.openRoomUtilsOpenRoom(
                        context, it.room_id.toLong(),
                        "direct_matching"
                    )
                }
            }, {
                Loading.dismiss(context)
                ToastUtil.showLENGTH_LONG(it)
            })
    }

    // Uses the ludo game_id, not game_common like the rankMatch branches, and passes from through
    // to the request.
    fun rank(from: String? = null) {
        baseLiveApi.rankMatch(quickMatchData?.ludo?.game_id, from).mainThread()
            .progressSubscribe<GameRankMemberJson>({
                // A non-empty content message takes priority over status: the dialog cannot be
                // dismissed by tapping outside, and Yes opens the returned scheme.
                if (!it.content.isNullOrEmpty()) {
                    GLAlertDialog.Builder(context)
                        .setMessage(it.content)
                        .setCancelable(false)
                        .setConfirm(R.string.Yes) { _ ->
                            HiyaBase.openActivityByUrl(
                                context,
                                it.scheme
                            )
                        }
                        .setCancel(R.string.No) { }
                        .show()
                } else if (it.status == 1 && it.members != null) {
                    // Status 1 with a member list opens the rank screen with those members.
                    LudoRankActivity.open(context, it.members!!)
                } else if (it.status == 2) {
                    // Status 2 shows the chip count in a Not_enough_chip message; any other status
                    // with no content does nothing.
                    GLAlertDialog.Builder(context)
                        .setMessage(
                            context.resources.getString(R.string.Not_enough_chip, it.chips.toString()),
                            context.getString(R.string.Alert)
                        )
                        .setConfirm(R.string.Yes) {
                            // Opens the wallet tagged "game_banner", passing the current room id
                            // when the getter is set and 0 when it is null.
                            HiyaBase.openWallet1(
                                context,
                                "game_banner",
                                from_room = HiyaBase.getRoomId?.invoke() ?: 0L
                            )
                        }
                        .setCancel(R.string.No) { }
                        .show()
                }
            }, context)
    }
}
