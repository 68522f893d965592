/*
 * Converts between JSON objects and GiftAvatarsJson, covering the avatar_url and avatar_location
 * keys. fromJson reads known keys through two delegate adapters, skips unknown ones, and marks
 * each key it sees by clearing a bit in mask0. The final mask chooses between the direct
 * constructor and the reflective default-argument constructor, whose handle is cached in
 * constructorRef. toJson writes both keys in order.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class GiftAvatarsJsonJsonAdapter(moshi: Moshi) : JsonAdapter<GiftAvatarsJson>() {
    @Volatile
    private var constructorRef: Constructor<GiftAvatarsJson>? = null

    /**
     * Index 0 maps to avatar_url and bit 0, and index 1 maps to avatar_location and bit 1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("avatar_url",
            "avatar_location")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "avatar_url")

    private val nullableAvatarLocationJsonAdapter: JsonAdapter<AvatarLocationJson?> =
            moshi.adapter(AvatarLocationJson::class.java, emptySet(), "avatar_location")

    override fun toString(): String = buildString(37) {
            append("GeneratedJsonAdapter(").append("GiftAvatarsJson").append(')') }

    override fun fromJson(reader: JsonReader): GiftAvatarsJson {
        var avatarUrl: String? = null
        var avatarLocation: AvatarLocationJson? = null
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    avatarUrl = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    avatarLocation = nullableAvatarLocationJsonAdapter.fromJson(reader)
                    mask0 = mask0 and 2.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 3.inv() is -4, which is reached only when both bits are cleared. For example, an object
        // holding only avatar_url leaves mask0 at -2, so the reflective path runs and
        // avatar_location takes its default.
        if (mask0 == 3.inv()) {
            return GiftAvatarsJson(
                avatar_url = avatarUrl,
                avatar_location = avatarLocation
            )
        } else {
            // Parameter order is avatar_url, avatar_location, the int mask, then the marker, and
            // it must match the class's constructor, or the lookup throws NoSuchMethodException.
            val localConstructor: Constructor<GiftAvatarsJson> = this.constructorRef ?:
            GiftAvatarsJson::class.java.getDeclaredConstructor(String::class.java,
                    AvatarLocationJson::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            return localConstructor.newInstance(avatarUrl, avatarLocation, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: GiftAvatarsJson?) {
        // Null is rejected, so callers that want null output need nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("avatar_url")
        nullableStringAdapter.toJson(writer, value_.avatar_url)
        writer.name("avatar_location")
        nullableAvatarLocationJsonAdapter.toJson(writer, value_.avatar_location)
        writer.endObject()
    }
}
