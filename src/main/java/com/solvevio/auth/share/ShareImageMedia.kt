/*
 * Shareable image referenced by a Uri, which may be null.
 */
package com.solvevio.auth.share

import android.net.Uri

class ShareImageMedia(val imageUri: Uri?) : IShareMedia
