/*
 * Mutable room guide data: only the ok flag, room id and gift count are non-nullable, while texts,
 * image URLs, the nested gift and reward objects and the room type may be null.
 */
package com.global.base.json.live

/**
 * No defaults are given, so every argument, nullable ones included, must be passed to build an
 * instance.
 */
data class RoomGuideJson(
    var is_ok: Boolean,
    var room_id: Long,
    var gift_url: String?,
    var gift_cnt: Int,
    var background: String?,
    var button_text: String?,
    var url: String?,
    var gift_tag: String?,
    var title: String?,
    var desc: String?,
    var beckoning_info: String?,
    var is_dress_pop:Boolean?,
    var dress_pop_img:String?,
    var new_gift: GuideGiftJson?,
    var put_reward:com.global.base.json.live.LoginGiftJson?,
    var game_slos_url:String?,
    var room_type:Int?,
)
