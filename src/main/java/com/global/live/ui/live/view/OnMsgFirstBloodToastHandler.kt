/*
 * Resolves the first-blood message content to a localized string with
 * Language2Util.getStrByLanguage and shows it as a short toast.
 */
package com.global.live.ui.live.view

import com.global.base.json.live.PkFristBloodMesJson
import com.global.base.utils.Language2Util
import com.global.base.utils.ToastUtil

internal object OnMsgFirstBloodToastHandler : (PkFristBloodMesJson) -> Unit {

    override fun invoke(contentJson: PkFristBloodMesJson) {
        val content = Language2Util.getStrByLanguage(contentJson.content)
        ToastUtil.showLENGTH_SHORT(content)
    }
}
