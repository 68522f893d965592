/*
 * Data holder for a live banner, deserialized by the generated LiveBannerJsonJsonAdapter, with
 * equality narrowed to the fields that identify what the banner shows and where it links.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LiveBannerJson(
    var id: Int,
    var cover: String?,
    var cover_v2: String?,
    var frame: String?,
    var link: String?,
    var webview: String?,
    var banner_index: Int? = 0,
    var banner_entry: String? = null
) {
    // Equality only considers id, cover, link, webview and frame.
    override fun equals(other: Any?): Boolean {
        if (other !is LiveBannerJson) {
            return false
        }
        return id == other.id && cover == other.cover && link == other.link &&
            webview == other.webview && frame == other.frame
    }

    /**
     * This hashes the same five fields that equals compares, so equal banners hash alike in sets
     * and maps; if either method changes, the other must change with it.
     */
    override fun hashCode(): Int {
        var result = id
        result = 31 * result + (cover?.hashCode() ?: 0)
        result = 31 * result + (link?.hashCode() ?: 0)
        result = 31 * result + (webview?.hashCode() ?: 0)
        result = 31 * result + (frame?.hashCode() ?: 0)
        return result
    }
}
