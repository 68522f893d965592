// Stand-in for Twitter's TweetComposer (com.twitter.sdk.android.tweetcomposer, not served here):
// shares to the Twitter app when installed (ACTION_SEND), otherwise opens the web tweet intent.
package com.twitter.sdk.android.tweetcomposer

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import java.net.URL

class TweetComposer {
    class Builder(private val activity: Activity) {
        private var text: String? = null
        private var image: Uri? = null
        private var url: URL? = null

        /**
         * Unlike Twitter Kit's builder, which throws on a null argument or when a field is set a
         * second time, these setters accept null and overwrite any earlier value.
         */
        fun text(text: String?): Builder = apply { this.text = text }

        fun image(image: Uri?): Builder = apply { this.image = image }

        fun url(url: URL?): Builder = apply { this.url = url }

        fun show() {
            val body = listOfNotNull(text, url?.toString()).joinToString(" ")
            val send = Intent(Intent.ACTION_SEND).setPackage(TWITTER_PACKAGE)
            if (image != null) {
                send.type = activity.contentResolver.getType(image!!) ?: "image/*"
                send.putExtra(Intent.EXTRA_STREAM, image).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            } else {
                send.type = "text/plain"
            }
            if (body.isNotEmpty()) send.putExtra(Intent.EXTRA_TEXT, body)
            if (installed()) {
                activity.startActivity(send)
            } else {
                val web = Uri.parse("https://twitter.com/intent/tweet").buildUpon()
                text?.let { web.appendQueryParameter("text", it) }
                url?.let { web.appendQueryParameter("url", it.toString()) }
                activity.startActivity(Intent(Intent.ACTION_VIEW, web.build()))
            }
        }

        private fun installed(): Boolean = try {
            activity.packageManager.getPackageInfo(TWITTER_PACKAGE, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    companion object {
        private const val TWITTER_PACKAGE = "com.twitter.android"
    }
}
