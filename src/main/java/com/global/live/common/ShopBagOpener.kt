/*
 * Opens ShopBagActivity with the given context, anchor id, room id and member data through its
 * static open method.
 */
package com.global.live.common

import android.content.Context

import com.global.base.json.account.MemberJson
import com.global.live.ui.live.activity.ShopBagActivity

/**
 * 购物包
 */
internal object ShopBagOpener : (Context, String?, Int, Int, MemberJson?) -> Unit {
    override fun invoke(
        context: Context,
        anchorId: String?,
        roomId: Int,
        categories: Int,
        json: MemberJson?
    ) {
        ShopBagActivity.open(context, anchorId, roomId, json)
    }
}
