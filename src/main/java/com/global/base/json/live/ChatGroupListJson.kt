package com.global.base.json.live

/**
 * Every property has a default, so ChatGroupListJson() yields an empty list, offset 0, more false
 * and no pk_info.
 */
data class ChatGroupListJson(
    /*
    这是群聊列表的实体类。字段如下：
        var list是一个可空的动态数组，包含ChatGroupMsgJson对象，初始值为空数组。
        var offset是一个可空的Long值，初始值为0。
        var more是一个可空的Boolean值，初始值为false。
        var active_room_count是一个Int值，初始值为0。
        var mute是一个可空的Boolean值，初始值为false。
        var pk_info是一个可空的FamilyPkRoomInfo对象，初始值为null。
     */
    var list: ArrayList<ChatGroupMsgJson>? = arrayListOf(),
    var offset: Long? = 0,
    var more: Boolean? = false,
    var active_room_count: Int = 0,
    var mute: Boolean? = false,
    var pk_info: FamilyPkRoomInfo? = null
)
