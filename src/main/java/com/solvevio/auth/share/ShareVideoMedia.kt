/*
 * Shareable video referenced by a Uri, which may be null.
 */
package com.solvevio.auth.share

import android.net.Uri

class ShareVideoMedia(val videoUri: Uri?) : IShareMedia
