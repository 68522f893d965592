package com.global.live.event

import com.global.base.json.live.NewUserMsgJson

/**
 * 新用户欢迎语
 */
class NewUserJoinMsgEvent(val json: NewUserMsgJson)
