package com.global.live.push.event

/**
 * Message msg_id of session session_id was revoked.
 */
class ChatRevokeEvent(val session_id: Long, val msg_id: Long)
