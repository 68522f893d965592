package com.global.live.ui.live.base

import android.content.Context

/**
 * Toasts and dialogs the room logic asks for; the app supplies them (ToastDialogDelegate).
 */
object ToastDialogUtils {

    abstract class OnShowToastDialogListener {
        abstract fun showToastFaled()
        abstract fun showToastNetFaled()

        /**
         * 3001 taken off the mic by the host, 3002 mic turned off by the host, 3003 open-mic
         * invitation sent, 3004 off the mic together with the host.
         */
        abstract fun showToast(type: Int)
        abstract fun showToast(message: String)
        abstract fun clearDialog()
        abstract fun anchorIniviteMic(context: Context?, data: String)
        abstract fun anchorInviteMicV2(context: Context?, data: String)
        abstract fun anchorConetent(context: Context?, message: String)
        abstract fun roomClose(context: Context?)
        abstract fun anchorIniviteGroup(context: Context?, name: String)
        abstract fun onVoiceOpen(context: Context?, data: String)
    }
}
