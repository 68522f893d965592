/*
 * Shows the first-blood message's content as a short toast after resolving it through
 * Language2Util.getStrByLanguage.
 */
package com.global.live.ui.live.view

import com.global.base.json.live.PkFristBloodMesJson
import com.global.base.utils.Language2Util
import com.global.base.utils.ToastUtil

internal object LiveContentView_newOnMsgFirstBloodToastSecondHandler : Function1<PkFristBloodMesJson, Unit> {
    override fun invoke(contentJson: PkFristBloodMesJson)  {
        ToastUtil.showLENGTH_SHORT(Language2Util.getStrByLanguage(contentJson.content))
    }

}
