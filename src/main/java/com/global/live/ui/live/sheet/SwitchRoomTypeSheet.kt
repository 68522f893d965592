/*
 * Shows a bottom sheet where the user picks a new room type and, for game rooms, a game tag, then
 * asks the server to switch the current room to it. The constructor splits the server's types into
 * two horizontal lists: non-game types in the first, and one entry per game tag in the second.
 * Both adapters hold the same selected type and tag through updateType, so a pick in either list
 * updates both. The change button compares that selection with RoomInstance, may show a
 * confirmation dialog for occupied mics or a song in progress, and then calls updateRoomType. The
 * server's reply can open a turntable sheet that sends the request again with last_status.
 */
package com.global.live.ui.live.sheet

import android.app.Activity
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.live.GameTagJson
import com.global.base.json.live.RoomTypeJson
import com.global.base.json.live.RoomTypesJson
import com.global.base.utils.FastClickUtils
import com.global.live.analytics.liveEvent
import com.global.live.api.game.GameApi
import com.global.live.api.room.RoomApi
import com.global.live.room.R
import com.global.live.ui.live.RoomHeartManager
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.RoomSongInstance
import com.global.live.ui.live.adapter.RoomTypeAdapter
import com.global.live.ui.live.view.RoomTypeView
import com.global.live.widget.GLAlertDialog
import com.global.live.widget.MarqueeTextView
import com.global.live.widget.bottomSheet.BaseParentSheet
import com.global.live.widget.bottomSheet.bottom.BaseBottomSheet
import com.global.live.widget.fillet.FilletLinearLayout
import com.global.live.widget.fillet.FilletTextView

class SwitchRoomTypeSheet(activity: Activity, val roomTypesJson: RoomTypesJson) :
    BaseBottomSheet(activity), View.OnClickListener {

    val roomApi by lazy {
        RoomApi()
    }

    val gameApi by lazy {
        GameApi()
    }

    // Starts the marquee of the limited time text some time after the sheet is shown
    val runnable = Runnable {
        // The post is delayed, so it can run after the sheet has been dismissed; the check skips
        // the view change in that case.
        if (!isDismiss) {
            findViewById<MarqueeTextView>(R.id.tv_limited_time).ellipsize = TextUtils.TruncateAt.MARQUEE
        }
    }

    /**
     * Holds the non-game types; its room_type and game_tag are also what the change button reads
     * as the current selection.
     */
    val adapter1: RoomTypeAdapter

    /**
     * Holds one entry per game tag, so each game shows up as several cards.
     */
    val adapter2: RoomTypeAdapter

    init {
        findViewById<FilletTextView>(R.id.tv_change).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_sheet_close).setOnClickListener(this)
        adapter1 = RoomTypeAdapter(activity)
        adapter2 = RoomTypeAdapter(activity)
        val linearLayoutManager1 = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.rvRoomList1)?.layoutManager = linearLayoutManager1
        val linearLayoutManager2 = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.rvRoomList2)?.layoutManager = linearLayoutManager2
        findViewById<RecyclerView>(R.id.rvRoomList1).adapter = adapter1
        findViewById<RecyclerView>(R.id.rvRoomList2).adapter = adapter2

        val list1 = java.util.ArrayList<RoomTypeJson>()
        val list2 = java.util.ArrayList<RoomTypeJson>()
        roomTypesJson.list?.forEach {
            // Only types listed in showType are kept, and a null room_type is tested as 0.
            if ((it.room_type ?: 0) in showType) {
                if (it.room_type == RoomInstance.TYPE_GAME) {
                    // Game rooms are listed once per game tag
                    it.list?.forEach { tag ->
                        list2.add(
                            RoomTypeJson(it.name, it.title, it.header_title, it.show_url, it.room_type, it.list).apply {
                                // Each copy carries the parent's fields and tag list, but its own
                                // gameTag, which the click and select paths read.
                                gameTag = tag
                            }
                        )
                    }
                } else {
                    list1.add(it)
                }
            }
        }
        adapter1.setData(list1)
        adapter2.setData(list2)
        // Preselects the room's current type and tag, so the lists open on what is already in use.
        updateType(RoomInstance.instance.type, RoomInstance.instance.roomDetailJson?.room_info?.game_tag)
        if (!roomTypesJson.loop_contents.isNullOrEmpty()) {
            findViewById<FilletLinearLayout>(R.id.ll_limited_time).visibility = View.VISIBLE
            // Only the first loop_contents string is shown; the marquee effect is switched on
            // later by runnable.
            findViewById<MarqueeTextView>(R.id.tv_limited_time).text = roomTypesJson.loop_contents!![0]
        } else {
            findViewById<FilletLinearLayout>(R.id.ll_limited_time).visibility = View.GONE
        }
        // Picks from either adapter go through select, which keeps the two lists in step.
        adapter1.select = {
            select(it)
        }
        adapter2.select = {
            select(it)
        }
    }

    /**
     * Non-game entries have no gameTag, so select becomes null and the tag selection is cleared. A
     * red dot on a tag is cleared locally and reported to the server, and updateGameRoomRed is
     * called when isGameRoomRed returns false.
     */
    fun select(it: RoomTypeJson?) {
        val select = it?.gameTag?.game_tag
        if (it?.gameTag?.room_red_dot == true) {
            it.gameTag?.room_red_dot = false
            setCoinsBetInfo(it.gameTag)
            if (!RoomInstance.instance.isGameRoomRed()) {
                RoomInstance.instance.updateGameRoomRed()
            }
        }
        updateType(it?.room_type, select)
    }

    companion object {
        /**
         * Acts as the filter for the constructor; types not listed here are never offered.
         */
        val showType = intArrayOf(
            2,
            RoomInstance.TYPE_2P,
            RoomInstance.TYPE_GAME,
            RoomInstance.TYPE_SING,
            RoomInstance.TYPE_DATING,
            RoomInstance.TYPE_WEDDING,
            RoomInstance.TYPE_BIRTHDAY
        )
    }

    override fun getLayoutResId(): Int? = R.layout.sheet_switch_room_type

    override fun onClick(v: View?) {
        // All click handling runs only when FastClickUtils.isFastClick() returns true.
        if (FastClickUtils.isFastClick()) {
            // Same steps as select, and the card's red dot view is also hidden right away.
            if (v is RoomTypeView) {
                val select = v.roomTypeJson?.gameTag?.game_tag
                if (v.roomTypeJson?.gameTag?.room_red_dot == true) {
                    v.roomTypeJson?.gameTag?.room_red_dot = false
                    setCoinsBetInfo(v.roomTypeJson?.gameTag)
                    v.getRoomRedDot().visibility = View.INVISIBLE
                    if (!RoomInstance.instance.isGameRoomRed()) {
                        RoomInstance.instance.updateGameRoomRed()
                    }
                }
                updateType(v.roomTypeJson?.room_type, select)
            }
            if (v == findViewById<FilletTextView>(R.id.tv_change)) {
                // If nothing would change, the sheet just closes: this happens when the type is
                // the same and is not a game, or is the same game with the same tag.
                if (adapter1.room_type == RoomInstance.instance.type) {
                    if (adapter1.room_type != RoomInstance.TYPE_GAME) {
                        dismiss()
                        return
                    }
                    if (adapter1.game_tag == RoomInstance.instance.roomJson?.game_tag) {
                        dismiss()
                        return
                    }
                }
                // Logged only for clicks that go on to a real change request.
                liveEvent(context, "click", "choose_double_room", hashMapOf<String, Any>())
                // A game type is sent only if the server list is not empty. For example, a room of
                // TYPE_SING with a song playing that picks TYPE_DATING reaches
                // songingRoomTypeDialog first.
                if (adapter1.room_type == RoomInstance.TYPE_GAME) {
                    if ((roomTypesJson.list?.size ?: 0) > 0) {
                        if (RoomInstance.instance.type == RoomInstance.TYPE_2P) {
                            updateRoomTypeDialog(adapter1.room_type, adapter1.game_tag)
                        } else {
                            if (RoomInstance.instance.type == RoomInstance.TYPE_SING && RoomSongInstance.instance.isSonging) {
                                songingRoomTypeDialog(adapter1.room_type, adapter1.game_tag)
                            } else {
                                updateRoomType(adapter1.room_type, adapter1.game_tag)
                            }
                        }
                    }
                } else if (adapter1.room_type == RoomInstance.TYPE_2P) {
                    // Any switch into or out of TYPE_2P goes through the mic check in
                    // updateRoomTypeDialog.
                    updateRoomTypeDialog(RoomInstance.TYPE_2P)
                } else if (RoomInstance.instance.type == RoomInstance.TYPE_2P) {
                    updateRoomTypeDialog(adapter1.room_type)
                } else {
                    if (RoomInstance.instance.type == RoomInstance.TYPE_SING && RoomSongInstance.instance.isSonging) {
                        songingRoomTypeDialog(adapter1.room_type)
                    } else {
                        updateRoomType(adapter1.room_type)
                    }
                }
            } else if (v == findViewById<ImageView>(R.id.iv_sheet_close)) {
                dismiss()
            }
        }
    }

    /**
     * The close-room callback sends the change again with last_status and passes the turntable
     * sheet in, so updateRoomType can dismiss it once the reply arrives.
     */
    fun updateRoomTypeTurntableDialog(room_type: Int?, game_tag: String? = null, last_status: Int? = null) {
        val closeTurntableSheet = CloseTurntableSheet(mActivity)
        closeTurntableSheet.setCloseRoom {
            updateRoomType(room_type, game_tag, last_status, closeTurntableSheet)
        }
        closeTurntableSheet.showOption()
    }

    fun updateRoomTypeDialog(room_type: Int?, game_tag: String? = null) {
        val micList = RoomInstance.instance.roomDetailJson?.mic_room_info?.mic_list
        if (!micList.isNullOrEmpty()) {
            // Stops at the first mic whose member id is above 0 and shows one warning. Confirming
            // calls updateRoomType directly, so the singing check below is not reached on that
            // path.
            micList.forEach { mic ->
                if ((mic.member?.id ?: 0L) > 0L) {
                    GLAlertDialog.Builder(mActivity)
                        .setMessage(R.string.The_users_will_get_off_mic_after_you_changing_room_type)
                        .setCancelable(false)
                        .setConfirm(R.string.Confirm) {
                            updateRoomType(room_type, game_tag)
                        }.show()
                    return
                }
            }
        }

        // Reached only when no mic holds a member.
        if (RoomInstance.instance.type == RoomInstance.TYPE_SING && RoomSongInstance.instance.isSonging) {
            songingRoomTypeDialog(room_type, game_tag)
        } else {
            updateRoomType(room_type, game_tag)
        }
    }

    fun songingRoomTypeDialog(room_type: Int?, game_tag: String? = null) {
        GLAlertDialog.Builder(mActivity)
            .setMessage(R.string.Cannot_continue_to_sing)
            .setCancelable(false)
            .setConfirm(R.string.Confirm) {
                updateRoomType(room_type, game_tag)
            }.show()
    }

    /**
     * The request is tied to this sheet's lifecycle through bindUntilEvent. The reply's JSON
     * decides whether the change is done or the turntable sheet is needed.
     */
    fun updateRoomType(room_type: Int?, game_tag: String? = null, last_status: Int? = null, baseBottomSheet: BaseParentSheet? = null) {
        val observable = mainThread(
            roomApi.updateRoomType(
                RoomInstance.instance.roomId,
                room_type,
                game_tag,
                last_status = last_status
            )
        )
            .compose(bindUntilEvent())
        progressSubscribe(
            observable,
            {
                val status = it?.optInt("status", 0)
                val updated = it?.optBoolean("updated", false)
                // Any turntable sheet passed in is closed, whichever branch follows.
                baseBottomSheet?.dismiss()
                // A status of 6 with updated not true means the change was not applied. The
                // turntable sheet opens and sends the request again with last_status 6.
                if (status == 6 && updated != true) {
                    updateRoomTypeTurntableDialog(room_type, game_tag, status);
                } else {
                    dismiss()
                    val tag_old = RoomInstance.instance.roomDetailJson?.room_info?.game_tag
                    // updateGameTag runs only when the old and new tags are both non-empty and
                    // differ; switching to a non-game type, whose game_tag is null, skips it.
                    if (!tag_old.isNullOrEmpty()) {
                        if (!game_tag.isNullOrEmpty()) {
                            if (tag_old != game_tag) {
                                RoomInstance.instance.updateGameTag(game_tag, tag_old)
                            }
                        }
                    }
                    // Reloads the room details so the rest of the room UI picks up the new type.
                    RoomHeartManager.instance.refreshDetail()
                }
            },
            mActivity
        )
    }

    /**
     * Both adapters receive the same selection and redraw fully, so only one card appears selected
     * across the two lists.
     */
    fun updateType(room_type: Int?, game_tag: String?) {
        adapter1.room_type = room_type
        adapter1.game_tag = game_tag
        adapter1.notifyDataSetChanged()

        adapter2.room_type = room_type
        adapter2.game_tag = game_tag
        adapter2.notifyDataSetChanged()
    }

    fun setCoinsBetInfo(game_tag: GameTagJson?) {
        // The call is sent with the source "room". The first lambda does nothing, and the other
        // lambda sets room_red_dot to false again.
        progressSubscribe(mainThread(gameApi.setCoinsBetInfo(game_tag?.game_tag, "room"))
            .compose(bindUntilEvent()), {
        }, false, {
            game_tag?.room_red_dot = false
        })
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The marquee starts 3000 ms after the sheet is attached.
        postDelayed(runnable, 3000)
    }

    override fun onDetachedFromWindow() {
        // Removes the pending marquee start, so it cannot run against a detached view.
        removeCallbacks(runnable)
        super.onDetachedFromWindow()
    }
}
