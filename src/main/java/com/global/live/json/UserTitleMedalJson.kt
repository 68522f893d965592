/*
 * Holds one user title medal: its id, display texts, icon and animation, expiry fields, level and
 * wearing status.
 */
package com.global.live.json

import androidx.annotation.Keep

/**
 * Every field is nullable with a null default, so any value that is not set stays null.
 */
@Keep
data class UserTitleMedalJson(
    var id: Int? = null,
    var title: String? = null,
    var content: String? = null,
    var icon: String? = null,
    var animation: String? = null,

    var et: Long? = null,

    /**
     * 到期时间
     */
    var expire_duration: Long? = null,

    /**
     * 称号等级
     */
    var level: Long? = null,

    /**
     * 佩戴状态 0 未佩戴 (不佩戴tips、懒加载时显示；编辑资料的时候需要显示)
     * 1.已佩戴
     */
    var wearing_status: Int? = null
)
