package com.global.base.json.live

data class LoginGiftJson(
    var list: List<LoginGiftItemJson>? = null
)
