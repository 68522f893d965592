package com.global.base.json.account

import com.squareup.moshi.JsonClass

/**
 * Union 配置
 */
@JsonClass(generateAdapter = true)
data class MasterUnionConfigJson(
    var role: Int? = null,  //  用户角色
    var url: String? = null,  // url地址
    var red_dot: Boolean? = null,    // 是否显示小红点
    var title: String?= null,
    var icon: String?= null,
    var task_config: TaskConfigJson?=null
)
