package com.global.live.event

/**
 * A voice recording finished: uri of the file and its duration.
 */
class RecordDoneEvent(val uri: String?, val duration: Long)
