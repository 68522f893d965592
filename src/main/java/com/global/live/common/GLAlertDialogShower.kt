/*
 * Shows a non-cancelable GLAlertDialog with the given message and only an OK button, since the
 * cancel button is hidden and confirm has no click listener.
 */
package com.global.live.common

import android.app.Activity
import android.view.View

import com.global.live.app.R
import com.global.live.widget.GLAlertDialog

/**
 * GLAlertDialog
 */
internal object GLAlertDialogShower : (Activity, String?) -> Unit {
    override fun invoke(activity: Activity, content: String?) {
        GLAlertDialog.Builder(activity)
            .setMessage(content)
            .setCancelable(false)
            .setCancelVisibility(View.GONE)
            .setConfirm(R.string.ok, null)
            .show()
    }
}
