/*
 * Callback taking a possibly null EmptyJson and ignoring it; invoke has an empty body.
 */
package com.global.live.ui.live.view

import com.global.base.json.EmptyJson

internal object LiveContentView_newAddBirthdayLike : Function1<EmptyJson?, Unit> {
    override fun invoke(json: EmptyJson?)  {
    }
}
