/*
 * Error callback that takes a Throwable and deliberately does nothing with it.
 */
package com.global.live.ui.live.sheet

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

private object LiveUserSheetSheetIgnoreErrorAction : Lambda<Unit>(1), Function1<Throwable, Unit> {
    override fun invoke(it: Throwable) {
        // errors are ignored
    }
}
