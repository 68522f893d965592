/*
 * Holds a preset's id, type, name and icon, all non-null with no defaults.
 */
package com.global.base.json.live

data class AudioEffectPresetJson(
    var preset: Int,
    var type: Int,
    var presetName: String,
    var icon: Int
)
