package com.global.live.json

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

/**
 * Gson keeps checkCnt at 10 when check_cnt is absent, since every parameter has a default.
 */
data class AppDetectList(
    @SerializedName("app_list")
    val appList: ArrayList<String>? = null,
    @SerializedName("freq")
    val freq: Int = 0,
    @SerializedName("interval")
    val interval: Int = 0,
    @SerializedName("check_cnt")
    val checkCnt: Int = 10,
)
