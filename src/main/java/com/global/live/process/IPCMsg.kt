package com.global.live.process

/**
 * A message for the game process, kept until the connection to it is up.
 */
class IPCMsg(val type: Int, val data: String)
