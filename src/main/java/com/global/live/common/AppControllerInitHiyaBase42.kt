package com.global.live.common

import android.content.Context
import com.global.live.ui.user.UserDetails3Activity

/**
 * Nullable first and second values are passed through as given; the other arguments cannot be
 * null.
 */
object AppControllerInitHiyaBase42 : Function6<Context, Long, Int?, Int?, Int, Long, Unit> {
    override fun invoke(
        context: Context,
        id: Long,
        first: Int?,
        second: Int?,
        type: Int,
        extraId: Long,
    ) {
        UserDetails3Activity.open(context, id, first, second, type, extraId)
    }
}
