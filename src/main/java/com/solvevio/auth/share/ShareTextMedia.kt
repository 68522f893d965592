/*
 * Shareable plain text; the text itself may be null.
 */
package com.solvevio.auth.share

class ShareTextMedia(val text: String?) : IShareMedia
