/*
 * Routes app-wide events to popups and actions on the activity that receives them. It shows the
 * store-rating and feedback dialogs, banners for private, group and mvp messages, room-invite
 * sheets and ari push layouts, and it finishes activities on logout or a Ludo match request. Most
 * handlers return early when activity.isResume is false. broadCastInRoomInviteJson holds one room
 * invite that arrived while a sheet was open, and sheetUpdate shows it once no sheet is showing.
 * onPicResult passes picked-image results to an open chat or group chat sheet.
 */
package com.global.live.base

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.global.base.ext.mainThread
import com.global.base.json.live.BroadCastInRoomInviteJson
import com.global.base.utils.ToastUtil
import com.global.base.view.BaseParentActivity
import com.global.live.accont.AccountManager
import com.global.live.analytics.liveEvent
import com.global.live.api.live.LiveApi
import com.global.live.app.R
import com.global.live.event.AriPushEvent
import com.global.live.event.BroadCastInRoomInviteEvent
import com.global.live.json.chat.ImMsgRemindData
import com.global.live.push.event.ChatInsertEvent
import com.global.live.ui.MainActivity
import com.global.live.ui.auth.LoginActivity
import com.global.live.ui.auth.event.LogoutEvent
import com.global.live.ui.chat.ChatGroupSheet
import com.global.live.ui.chat.ChatSheet
import com.global.live.ui.game.event.OpenLudoTabAndMatchEvent
import com.global.live.ui.group.GroupMsgInsertEvent
import com.global.live.ui.group.MvpMsgEvent
import com.global.live.ui.live.activity.BaseLiveRoomActivity
import com.global.live.ui.live.activity.LiveGameActivity
import com.global.live.ui.live.activity.LiveRoomActivity
import com.global.live.ui.live.event.ShowAppScore
import com.global.live.ui.live.sheet.BroadCastInRoomInviteSheet
import com.global.live.widget.AnimDialog
import com.global.live.widget.ImAriPushLayout
import com.global.live.widget.ImGameInviteLayout
import com.global.live.widget.ImLudoInviteLayout
import com.global.live.widget.ImMsgRemindLayout
import com.global.live.widget.MvpInviteLayout
import com.global.live.widget.bottomSheet.BaseParentSheet
import com.global.live.widget.fillet.FilletTextView

import org.json.JSONArray
import org.json.JSONObject

object BaseActivityEvent {
    /**
     * Shows the rating dialog only on a resumed activity. Cancel leads to the reason dialog, and
     * confirm opens the store listing.
     */
    fun showAppScoreEvent(
        event: ShowAppScore?,
        activity: BaseParentActivity,
    ) {
        if (!activity.isResume) {
            return
        }
        val dialog = AnimDialog(activity)
        dialog.setContentView(R.layout.dialog_app_score)
        // The reason dialog is built on the same activity, so it stays open after this dialog is
        // dismissed.
        dialog.findViewById<TextView>(R.id.dialog_cancel).setOnClickListener {
            showReasonDialog(activity)
            dialog.dismiss()
        }
        dialog.findViewById<TextView>(R.id.dialog_confirm).setOnClickListener {
            val uri = "market://details?id=" + activity.packageName
            // Tries the Play Store app first by restricting the intent to com.android.vending. If
            // startActivity throws, for example when that app is not installed, it falls back to
            // the web listing URL.
            try {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.setPackage("com.android.vending")
                intent.data = Uri.parse(uri)
                activity.startActivity(intent)
            } catch (e: Exception) {
                val uri1 = "https://play.google.com/store/apps/details?id=" + activity.packageName
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(uri1)))
            }
            dialog.dismiss()
            // Logged after dismissing, whether the store app or the web link was opened.
            liveEvent(activity, "click_ok", "store_evaluate_popup")
        }
        dialog.show()
        liveEvent(activity, "show", "evaluate_popup")
    }

    /**
     * Each reason row toggles its icon's selected state. Confirm turns selected with CM fill while
     * at least one reason is selected, and unselected with CG_3 fill otherwise. Example: select
     * one, then two, then deselect one, and confirm stays enabled; deselect two as well and it is
     * disabled.
     */
    private fun showReasonDialog(activity: Activity) {
        val dialog = AnimDialog(activity)
        dialog.setContentView(R.layout.dialog_app_reason)
        val ivReasonOne = dialog.findViewById<ImageView>(R.id.iv_reason_one)
        val ivReasonTwo = dialog.findViewById<ImageView>(R.id.iv_reason_two)
        val ivReasonThree = dialog.findViewById<ImageView>(R.id.iv_reason_three)
        val confirmView = dialog.findViewById<FilletTextView>(R.id.dialog_confirm)
        dialog.findViewById<View>(R.id.ll_reason_one).setOnClickListener {
            ivReasonOne.isSelected = !ivReasonOne.isSelected
            if (ivReasonOne.isSelected || ivReasonTwo.isSelected || ivReasonThree.isSelected) {
                confirmView.isSelected = true
                confirmView.filletViewModel.setFillColor(activity.resources.getColor(R.color.CM))
            } else {
                confirmView.isSelected = false
                confirmView.filletViewModel.setFillColor(activity.resources.getColor(R.color.CG_3))
            }
        }
        dialog.findViewById<View>(R.id.ll_reason_two).setOnClickListener {
            ivReasonTwo.isSelected = !ivReasonTwo.isSelected
            if (ivReasonOne.isSelected || ivReasonTwo.isSelected || ivReasonThree.isSelected) {
                confirmView.isSelected = true
                confirmView.filletViewModel.setFillColor(activity.resources.getColor(R.color.CM))
            } else {
                confirmView.isSelected = false
                confirmView.filletViewModel.setFillColor(activity.resources.getColor(R.color.CG_3))
            }
        }
        dialog.findViewById<View>(R.id.ll_reason_three).setOnClickListener {
            ivReasonThree.isSelected = !ivReasonThree.isSelected
            if (ivReasonOne.isSelected || ivReasonTwo.isSelected || ivReasonThree.isSelected) {
                confirmView.isSelected = true
                confirmView.filletViewModel.setFillColor(activity.resources.getColor(R.color.CM))
            } else {
                confirmView.isSelected = false
                confirmView.filletViewModel.setFillColor(activity.resources.getColor(R.color.CG_3))
            }
        }
        confirmView.setOnClickListener {
            // Taps are ignored while confirm is unselected, that is, while no reason is chosen.
            if (!confirmView.isSelected) {
                return@setOnClickListener
            }
            // Reason numbers are added in fixed order 1, 2, 3, so choosing rows one and three
            // sends [1,3].
            val array = JSONArray()
            if (ivReasonOne.isSelected) {
                array.put(1)
            }
            if (ivReasonTwo.isSelected) {
                array.put(2)
            }
            if (ivReasonThree.isSelected) {
                array.put(3)
            }
            // A second guard, so an empty array is never sent even if confirm's state were out of
            // step with the icons.
            if (array.length() == 0) {
                return@setOnClickListener
            }
            // Only success shows the thanks toast, and errors go to an empty handler. The dialog
            // is dismissed at once without waiting for the response.
            LiveApi().liveMiscEvaluate(array).mainThread().subscribe({
                ToastUtil.showLENGTH_SHORT(activity.resources.getString(R.string.Thanks_for_your_feedback))
            }, {})
            dialog.dismiss()
        }
        dialog.show()
    }

    fun logoutEvent(
        event: LogoutEvent?,
        activity: Activity,
    ) {
        // Every activity receiving logout finishes itself except LoginActivity.
        if (activity !is LoginActivity) {
            activity.finish()
        }
    }

    fun chatInsert(
        chatInsertEvent: ChatInsertEvent,
        activity: BaseParentActivity,
    ) {
        // Guards run in this order: a nonzero app_inside_push turns banners off, then the activity
        // must be resumed, then the chat must be non-null and not sent by the current user.
        if (AccountManager.getInstance().getUserInfo().app_inside_push != 0) {
            return
        }
        // 消息是否在当前栈中
        if (!activity.isResume) {
            return
        }
        // 接收消息
        if (chatInsertEvent.chat != null && !AccountManager.getInstance().isSelf(chatInsertEvent.chat.from)) {
            // Type 1003 content is parsed as JSON, and a banner shows only when is_show_banner is
            // true. Invalid content or a missing key makes JSONObject or getBoolean throw, which
            // is not caught here.
            when (chatInsertEvent.chat.type) {
                1003 -> {
                    val chatSheet = BaseParentSheet.getSheetView(activity)
                    // No banner when the top sheet is a ChatSheet already open with this sender
                    // (x_sid equals from). A null xSession gives null, which is not == true, so
                    // the banner still shows.
                    if (chatSheet is ChatSheet && chatSheet.xSession?.let {
                            it.x_sid == chatInsertEvent.chat.from
                        } == true) {
                        return
                    }
                    val json = JSONObject(chatInsertEvent.chat.content)
                    val show = json.getBoolean("is_show_banner")
                    if (show) {
                        val view = ImMsgRemindLayout.getView(activity, ImMsgRemindData(chat = chatInsertEvent.chat))
                        view?.show()
                    }
                }

                1025 -> {
                    // Ludo invites show only when no sheet with id_chat_sheet exists, whatever
                    // conversation that sheet holds.
                    val chatSheet = BaseParentSheet.getSheetView(activity, R.id.id_chat_sheet)
                    if (chatSheet == null) {
                        val view = ImLudoInviteLayout.getView(activity, ImMsgRemindData(chat = chatInsertEvent.chat))
                        view?.show()
                    }
                }

                1028 -> {
                    // Same rule as 1025, but with the game invite layout.
                    val chatSheet = BaseParentSheet.getSheetView(activity, R.id.id_chat_sheet)
                    if (chatSheet == null) {
                        val view = ImGameInviteLayout.getView(activity, ImMsgRemindData(chat = chatInsertEvent.chat))
                        view?.show()
                    }
                }

                else -> {
                    // Other types use the same same-sender check as 1003 but always show the
                    // banner.
                    val chatSheet = BaseParentSheet.getSheetView(activity)
                    if (chatSheet is ChatSheet && chatSheet.xSession?.let {
                            it.x_sid == chatInsertEvent.chat.from
                        } == true) {
                        return
                    }
                    val view = ImMsgRemindLayout.getView(activity, ImMsgRemindData(chat = chatInsertEvent.chat))
                    view?.show()
                }
            }
        }
    }

    // 进入mvp房间的通知
    fun mvpMsg(
        mvpMsg: MvpMsgEvent,
        activity: BaseParentActivity,
    ) {
        // 消息是否在当前栈中
        if (!activity.isResume) {
            return
        }
        // 不在房间才弹
        if (activity is LiveRoomActivity || activity is LiveGameActivity) {
            // Room screens are excluded by these two concrete classes only; any other activity
            // shows the layout.
            return
        }
        // getView may return null, and then nothing is shown.
        val mview = MvpInviteLayout.getView(activity, ImMsgRemindData(groupMsgJson = mvpMsg.groupMsgJson))
        mview?.show()
    }

    // 群聊消息
    fun groupInsert(
        event: GroupMsgInsertEvent,
        activity: BaseParentActivity,
    ) {
        // Checked first, before the per-group mute setting and the resume state.
        if (AccountManager.getInstance().getUserInfo().app_inside_push != 0) {
            return
        }
        // 免打扰
        if (event.gmsg_setting == 1) {
            return
        }
        // 消息是否在当前栈中
        if (!activity.isResume) {
            return
        }
        // 接收消息
        if (!AccountManager.getInstance().isSelf(event.groupMsgJson.from_mid)) {
            // Messages sent by the current user never produce a banner.
            val chatGroupSheet = BaseParentSheet.getSheetView(activity)
            // The banner is suppressed only when the open ChatGroupSheet shows the same group_id
            // as the message.
            if (chatGroupSheet is ChatGroupSheet) {
                val group = chatGroupSheet.getGroupEnterJson().group_info
                if (group?.group_id == event.groupMsgJson.group_id) {
                    return
                }
            }
            val view = ImMsgRemindLayout.getView(activity, ImMsgRemindData(groupMsgJson = event.groupMsgJson))
            view?.show()
        }
    }

    fun openAndMatch(
        event: OpenLudoTabAndMatchEvent,
        activity: BaseParentActivity,
    ) {
        // All activities except LiveGameActivity and MainActivity finish themselves, so only those
        // two stay open for this event.
        if (activity !is LiveGameActivity && activity !is MainActivity) {
            activity.finish()
        }
    }

    /**
     * One slot held on this singleton across activities. A second invite arriving before the first
     * is shown replaces it.
     */
    var broadCastInRoomInviteJson: BroadCastInRoomInviteJson? = null

    // 房间邀请
    fun broadCastInRoomInviteEvent(
        event: BroadCastInRoomInviteEvent,
        activity: BaseParentActivity,
    ) {
        // 消息是否在当前栈中
        if (!activity.isResume) {
            return
        }
        // 在房间不弹
        if (activity is BaseLiveRoomActivity) {
            return
        }
        // While any sheet is showing, the invite is stored rather than stacked on top. Otherwise
        // it is shown at once.
        if (event.inviteJson != null) {
            if (BaseParentSheet.isShowSheet(activity)) {
                broadCastInRoomInviteJson = event.inviteJson
            } else {
                BroadCastInRoomInviteSheet(activity, event.inviteJson!!).showOption()
            }
        }
    }

    /**
     * Called when sheet visibility changes. The stored invite is shown once no sheet is visible
     * and then cleared, so it appears once. There is no isResume or room-activity check here,
     * unlike in broadCastInRoomInviteEvent.
     */
    fun sheetUpdate(
        isVisible: Boolean,
        activity: BaseParentActivity,
    ) {
        if (broadCastInRoomInviteJson != null) {
            if (!BaseParentSheet.isShowSheet(activity)) {
                BroadCastInRoomInviteSheet(activity, broadCastInRoomInviteJson!!).showOption()
                broadCastInRoomInviteJson = null
            }
        }
    }

    fun onPicResult(
        data: Intent?,
        activity: BaseParentActivity,
    ) {
        // Only ChatSheet and ChatGroupSheet receive the picture result. With another sheet or no
        // sheet, the data is dropped.
        val sheetView = BaseParentSheet.getSheetView(activity)
        if (sheetView != null) {
            if (sheetView is ChatSheet) {
                sheetView.onPicResult(data)
            } else if (sheetView is ChatGroupSheet) {
                sheetView.onPicResult(data)
            }
        }
    }

    fun ariPush(
        ariPush: AriPushEvent,
        activity: BaseParentActivity,
    ) {
        // Only the resume state is checked. Unlike mvpMsg, the layout also shows inside room
        // activities.
        if (!activity.isResume) {
            return
        }
        val ariPushLayout = ImAriPushLayout.getView(activity, ariPush.inviteJson)
        ariPushLayout?.show()
    }
}
