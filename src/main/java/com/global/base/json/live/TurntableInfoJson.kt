package com.global.base.json.live

data class TurntableInfoJson(
    var timestamp: Long? = null,
    var status: Int? = null
)
