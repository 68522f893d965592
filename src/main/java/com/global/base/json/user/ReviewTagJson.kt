package com.global.base.json.user

data class ReviewTagJson(
    var cnt: Int? = null
)
