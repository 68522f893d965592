/*
 * Answers the toast and dialog callbacks of ToastDialogUtils. Toast callbacks turn into ToastUtil
 * messages, while dialog callbacks are forwarded unchanged, with their context and data, to the
 * matching RoomDialogUtils method. Numeric toast types select fixed string resources shown in the
 * centre of the screen.
 */
package com.global.live.ui.live

import android.content.Context

import com.global.base.utils.ToastUtil
import com.global.live.room.R
import com.global.live.ui.live.base.ToastDialogUtils

import org.json.JSONException

class ToastDialogDelegate : ToastDialogUtils.OnShowToastDialogListener() {
    override fun showToastFaled() {
        ToastUtil.showLENGTH_SHORT(R.string.Failed)
    }

    override fun showToastNetFaled() {
        ToastUtil.showLENGTH_SHORT_NETWORK_FALED()
    }

    /**
     * Types 3001 to 3004 each map to one message. Any other value shows nothing and raises no
     * error.
     */
    override fun showToast(type: Int) {
        when (type) {
            3001 -> ToastUtil.showLENGTH_SHORT_CENTER(R.string.The_host_took_you_out_of_mic)
            3002 -> ToastUtil.showLENGTH_SHORT_CENTER(R.string.The_host_turned_off_your_mic)
            3003 -> {
                // The invitation-sent toast is shown only when ToastUtil.isShowToast, given a 2000
                // ms argument, returns true, so repeated invitations may not each produce a toast.
                if (ToastUtil.isShowToast(2000L)) {
                    ToastUtil.showLENGTH_LONG_CENTER(R.string.Open_mic_invitation_has_been_successfully_sent)
                }
            }
            3004 -> ToastUtil.showLENGTH_SHORT_CENTER(R.string.out_of_mic_with_host)
        }
    }

    override fun showToast(message: String) {
        ToastUtil.showLENGTH_LONG_CENTER(message)
    }

    override fun clearDialog() {
        RoomDialogUtils.clear()
    }

    override fun anchorIniviteMic(context: Context?, data: String) {
        RoomDialogUtils.anchorIniviteMic(context, data)
    }

    /**
     * Declared so that Java callers of this override see the JSONException that the delegated
     * RoomDialogUtils call may raise while handling data.
     */
    @Throws(JSONException::class)
    override fun anchorInviteMicV2(context: Context?, data: String) {
        RoomDialogUtils.anchorInviteMicV2(context, data)
    }

    override fun anchorConetent(context: Context?, message: String) {
        RoomDialogUtils.anchorConetent(context, message)
    }

    override fun roomClose(context: Context?) {
        RoomDialogUtils.roomClose(context)
    }

    override fun anchorIniviteGroup(context: Context?, name: String) {
        RoomDialogUtils.anchorIniviteGroup(context, name)
    }

    override fun onVoiceOpen(context: Context?, data: String) {
        RoomDialogUtils.onVoiceOpen(context, data)
    }
}
