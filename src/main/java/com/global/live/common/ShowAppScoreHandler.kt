/*
 * Delegates a possibly null app score event and its host activity to
 * BaseActivityEvent.showAppScoreEvent.
 */
package com.global.live.common

import com.global.base.view.BaseParentActivity
import com.global.live.base.BaseActivityEvent
import com.global.live.ui.live.event.ShowAppScore

/**
 * 应用评分分数处理
 */
internal object ShowAppScoreHandler : (ShowAppScore?, BaseParentActivity) -> Unit {
    override fun invoke(score: ShowAppScore?, context: BaseParentActivity) {
        BaseActivityEvent.showAppScoreEvent(score, context)
    }
}
