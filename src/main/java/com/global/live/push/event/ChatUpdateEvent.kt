package com.global.live.push.event

/**
 * Messages of the chat with other_uid between msg_begin and msg_end were synced; mask_uid is the
 * own id in that session.
 */
class ChatUpdateEvent(val mask_uid: Long, val other_uid: Long, val msg_begin: Long, val msg_end: Long)
