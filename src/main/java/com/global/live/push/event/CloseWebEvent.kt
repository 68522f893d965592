package com.global.live.push.event

/**
 * A web page was closed; url is the page's address.
 */
class CloseWebEvent(val url: String?)
