/*
 * Starts a quick match. It shows a loading indicator, calls commonQuickMatch, and opens the scheme
 * from the response either at once or after the user accepts a dialog showing the response
 * content.
 */
package com.global.live.utils

import android.content.Context
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.live.api.game.GameApi
import com.global.live.app.R
import com.global.live.ui.webview.SchemeUtils
import com.global.live.widget.GLAlertDialog
import com.global.live.widget.Loading

object GameUtils {
    /**
     * One GameApi shared by every call, created on first use.
     */
    val gameApi: GameApi by lazy { GameApi() }
    /***
     * 点击天梯赛按钮
     */
    fun rankMatch(context: Context, currency_mode: Int? = null, is_new: Boolean? = null, game_id: Long? = null, game_tag: String? = null, from: String? = null) {
        // The loading indicator is shown before the request and dismissed in the success callback,
        // after the dialog or the navigation has started.
        Loading.showLoading(context)
        gameApi.commonQuickMatch(game_id, game_tag, from, currency_mode, is_new).mainThread()
            .progressSubscribe({
                // Non-empty content shows a Yes/No dialog. Yes opens the scheme, and No does
                // nothing.
                if (!it.content.isNullOrEmpty() && it.content!!.isNotEmpty()) {
                    GLAlertDialog.Builder(context)
                        .setMessage(it.content)
                        .setCancelable(false)
                        .setConfirm(R.string.Yes) { _ ->
                            SchemeUtils.openActivityByUrl(context, it.scheme)
                        }
                        .setCancel(R.string.No) {}
                        .show()
                } else {
                    // When content is null or empty, the scheme opens without asking.
                    SchemeUtils.openActivityByUrl(context, it.scheme)
                }
                Loading.dismiss(context)
            }, context)
    }
}
