/*
 * Opens ShopBagActivity for a room. It passes the nullable room id, the type and the optional
 * MemberJson on to ShopBagActivity.open.
 */
package com.global.live.common

import android.content.Context

import com.global.base.json.account.MemberJson
import com.global.live.ui.live.activity.ShopBagActivity

internal object OpenShopBagAction : (Context, String?, Int, Int, MemberJson?) -> Unit {
    override fun invoke(
        context: Context,
        roomId: String?,
        type: Int,
        intType: Int,
        item: MemberJson?
    ) {
        ShopBagActivity.open(context, roomId, type, item)
    }
}
