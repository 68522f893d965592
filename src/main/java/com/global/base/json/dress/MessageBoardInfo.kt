package com.global.base.json.dress

data class MessageBoardInfo(
    var type: Int? = null
)
