/*
 * Opens the BD invite bottom sheet on the given activity, passing the possibly null invite data
 * straight through.
 */
package com.global.live.common

import android.app.Activity

import com.global.base.json.live.BDInviteJson
import com.global.live.ui.sheet.BDInviteSheet
import com.global.live.widget.bottomSheet.BaseParentSheet

/**
 * 显示BD邀请弹窗
 */
internal object BDInviteShower : (Activity, BDInviteJson?) -> Unit {
    override fun invoke(activity: Activity, json: BDInviteJson?) {
        BDInviteSheet(activity, json).showOption()
    }
}
