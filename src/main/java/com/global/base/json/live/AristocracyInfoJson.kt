package com.global.base.json.live

data class AristocracyInfoJson(
    var daily_back: Long? = null
)
