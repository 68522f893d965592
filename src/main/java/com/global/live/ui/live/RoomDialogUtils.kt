/*
 * Shows the live-room alert dialogs: mic invites, group invites, admin requests to open the mic,
 * notices, and exit confirmations. Each invite kind has a module-level flag. The flag is set
 * before its dialog is shown and reset from a dismiss, confirm or request callback, so a second
 * invite of that kind is dropped while one is pending. Confirm actions hand off to
 * RoomHeartManager, RoomInstance or the RoomApi held here. clear() resets all three flags, cancels
 * the pending auto-dismiss of the open-mic dialog and drops its builder reference.
 */
package com.global.live.ui.live

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import com.global.base.HiyaBase
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.EmptyJson
import com.global.base.json.live.MicJson
import com.global.live.api.room.RoomApi
import com.global.live.room.R
import com.global.live.utils.AnalyticManager
import com.global.live.widget.GLAlertDialog
import com.solvevio.json.JSON
import org.json.JSONObject

@SuppressLint("CheckResult")
object RoomDialogUtils {
    /**
     * Created on first use and shared by every invite-status request this object sends.
     */
    val roomApi: RoomApi by lazy {
        RoomApi()
    }
    /**
     * Guards both anchorIniviteMic and anchorInviteMicV2, so an open v1 invite also blocks a v2
     * invite, and the reverse.
     */
    var isShowInvitesYouToMicDialog: Boolean = false
        set(value) {
            field = value
        }

    var isShowInvitesYouGroupDialog: Boolean = false
    var isShowVoiceOpenDialog: Boolean = false


    fun anchorIniviteMic(context: Context?, data: String) {
        if (context == null || isShowInvitesYouToMicDialog) {
            return
        }
        // Only the member's name is used from the parsed MicJson; a null result or missing member
        // puts an empty name into the message.
        val parseObject = JSON.parseObject(data, MicJson::class.java)
        isShowInvitesYouToMicDialog = true
        GLAlertDialog.Builder(context)
            .setMessage(
                context.getString(
                    R.string.invites_you_to_use_the_mic,
                    parseObject?.member?.name ?: ""
                )
            )
            .setCancel(R.string.Ingore)
            .setCancelable(false)
            .setDismissListener { isShowInvitesYouToMicDialog = false }
            .setConfirm(R.string.Accept) {

                isShowInvitesYouToMicDialog = false
                // Asks RoomHeartManager to put the user on a mic, passing -1 as the index and
                // "invite" as the source.
                RoomHeartManager.instance.liveForceUpMic(-1, "invite")

            }.setDismissListener {
                isShowInvitesYouToMicDialog = false
            }.show()
    }


    fun anchorInviteMicV2(context: Context?, data: String) {
        if (context == null || isShowInvitesYouToMicDialog) {
            return
        }
        // Unlike the v1 dialog, the message text comes straight from the payload's "msg" field,
        // empty when absent. JSONObject throws on invalid JSON before the flag is set, so a bad
        // payload leaves the flag untouched.
        val parseObject = JSONObject(data)
        val message = parseObject.optString("msg", "")
        isShowInvitesYouToMicDialog = true
        // Marks an accepted dialog so the dismiss listener does not also report status 2 for it.
        var accepted = false
        GLAlertDialog.Builder(context)
            .setMessage(message)
            .setCancel(R.string.Ingore)
            .setCancelable(false)
            .setDismissListener { isShowInvitesYouToMicDialog = false }
            .setConfirm(R.string.Accept) {
                // Accepting sends status 1 and dismissing without accepting sends status 2; the
                // flag is reset only from the request callback, so further invites stay ignored
                // until it runs or clear() is called.
                accepted = true
                roomApi.updateInviteStatus(
                    RoomInstance.instance.roomId,
                    HiyaBase.mid ?: 0L,
                    1
                ).mainThread().progressSubscribe<EmptyJson>({
                    isShowInvitesYouToMicDialog = false
                    RoomHeartManager.instance.liveForceUpMic(-1, "invite_v2")
                })
            }.setDismissListener {
                if (accepted) return@setDismissListener
                roomApi.updateInviteStatus(
                    RoomInstance.instance.roomId,
                    HiyaBase.mid,
                    2
                ).mainThread().progressSubscribe<EmptyJson>({
                    isShowInvitesYouToMicDialog = false
                })
            }.show()
    }

    /**
     * Shows a message with only an OK button; the cancel button is hidden and the dialog cannot be
     * cancelled.
     */
    fun anchorConetent(context: Context?, message: String) {
        if (null == context) {
            return
        }
        GLAlertDialog.Builder(context)
            .setMessage(message)
            .setCancelable(false)
            .setCancelVisibility(View.GONE)
            .setConfirm(R.string.ok) {}
            .show()
    }

    fun roomClose(context: Context?) {
        if (null == context) {
            return
        }
        GLAlertDialog.Builder(context)
            .setMessage(R.string.Room_is_closed)
            .setCancelable(false)
            .setCancelVisibility(View.GONE)
            .setConfirm(R.string.ok) {}
            .show()
    }

    /**
     * On confirm, the quit is reported for the current room id before the room instance exits.
     */
    fun roomEdit(context: Context?) {
        if (null == context) {
            return
        }
        GLAlertDialog.Builder(context)
            .setMessage(R.string.Sure_to_log_out_of_the_room)
            .setConfirm(R.string.exit) {
                RoomInstance.instance.liveQuit(RoomInstance.instance.roomId)
                RoomInstance.instance.exit()
            }
            .setCancel(R.string.wait, null)
            .show()
    }

    /**
     * Runs the same two-step exit as roomEdit, with the Alert string passed as a second resource
     * and no cancel action set here.
     */
    fun roomGoldCoins(context: Context?) {
        if (null == context) {
            return
        }
        GLAlertDialog.Builder(context)
            .setMessage(R.string.Gold_coins_will_not_be_refunded_if_you_leave_now, R.string.Alert)
            .setConfirm(R.string.Confirm) {
                RoomInstance.instance.liveQuit(RoomInstance.instance.roomId)
                RoomInstance.instance.exit()
            }.show()
    }


    /**
     * The name is inserted into the membership-invite message. Accepting joins the group through
     * RoomHeartManager with type "3", an empty result callback and "invite" as the source.
     */
    fun anchorIniviteGroup(context: Context?, name: String) {
        if (context == null || isShowInvitesYouGroupDialog) {
            return
        }
        isShowInvitesYouGroupDialog = true
        GLAlertDialog.Builder(context)
            .setMessage(context.getString(R.string.invites_you_to_become_a_room_member_for_free,name))
            .setCancel(R.string.Reject)
            .setCancelable(false)
            .setDismissListener { isShowInvitesYouGroupDialog = false }
            .setConfirm(R.string.Accept) {

                isShowInvitesYouGroupDialog = false
                RoomHeartManager.instance
                    .liveJoinGroup("3", { groupJson ->

                    }, null, "invite")

            }.setDismissListener {
                isShowInvitesYouGroupDialog = false
            }.show()
    }


    /**
     * Held so DismissVoiceOpenRun can close the open-mic dialog later; set back to null by its
     * dismiss listener and by clear().
     */
    var voiceOpenDialog: GLAlertDialog.Builder? = null

    /**
     * Posted on RoomHeartManager's handler by onVoiceOpen; does nothing once the builder has been
     * cleared.
     */
    var DismissVoiceOpenRun = Runnable {
        voiceOpenDialog?.dismiss()
    }

    /**
     * Proceeds only when the current user holds a mic whose close_status is 1; data is not read.
     * The dialog is built on AnalyticManager.activity, and the passed context serves only as a
     * null check.
     */
    fun onVoiceOpen(context: Context?, data: String) {
        if (context == null || isShowVoiceOpenDialog) {
            return
        }
        val voice = RoomInstance.instance.getMic(HiyaBase.mid ?: 0L) ?: return
        if (voice.close_status != 1) {
            return
        }
        isShowVoiceOpenDialog = true
        voiceOpenDialog = GLAlertDialog.Builder(AnalyticManager.activity)
            .setMessage(R.string.admin_invites_you_to_open_mic)
            .setCancelable(false)
            .setConfirm(R.string.Open_mic) {
                // The mic index is looked up again at confirm time; -1 means the user is no longer
                // on a mic, so no voice change is sent.
                val index = RoomInstance.instance.getMicIndex(HiyaBase.mid ?: 0L)
                if (index == -1) {
                    return@setConfirm
                }

                RoomHeartManager.instance
                    .roomChangeVoice(HiyaBase.mid ?: 0L, "invited", index, 0)

            }.setDismissListener {
                isShowVoiceOpenDialog = false
                voiceOpenDialog = null
            }.setCancel(R.string.Reject)

        voiceOpenDialog?.show()
        // The dialog dismisses itself after five seconds
        RoomHeartManager.instance.mHandler.postDelayed(DismissVoiceOpenRun, 5000)
    }


    /**
     * Removing the delayed runnable here keeps the five-second auto-dismiss from firing after the
     * room state has been reset.
     */
    fun clear() {
        isShowInvitesYouToMicDialog = false
        isShowInvitesYouGroupDialog = false
        isShowVoiceOpenDialog = false
        RoomHeartManager.instance.mHandler.removeCallbacks(DismissVoiceOpenRun)
        voiceOpenDialog = null
    }
}
