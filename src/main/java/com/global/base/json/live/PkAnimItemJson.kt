/*
 * Describes one level's icon with its launch and explosion animation values.
 */
package com.global.base.json.live

data class PkAnimItemJson(
    var level: Int? = null,
    var icon: String? = null,
    var launch_pag: String? = null, // 发射动画
    var explosion_pag: String? = null // 爆炸动画
)
