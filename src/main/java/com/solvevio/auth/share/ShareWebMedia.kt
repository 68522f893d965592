package com.solvevio.auth.share

/**
 * A link, with an optional quote shown in front of it.
 */
class ShareWebMedia(val url: String?, val quote: String? = null) : IShareMedia
