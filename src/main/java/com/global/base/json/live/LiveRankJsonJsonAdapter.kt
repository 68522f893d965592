/*
 * Converts JSON objects to and from LiveRankJson with Moshi, using field adapters obtained once
 * when the adapter is built. fromJson matches keys against options and records in mask0 whether
 * type and text were read. It then builds the object through the primary constructor, or through
 * Kotlin's default-argument constructor, which is cached in constructorRef. toJson writes all five
 * fields in a fixed order.
 */
package com.global.base.json.live

import com.global.base.json.account.MemberJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class LiveRankJsonJsonAdapter(moshi: Moshi) : JsonAdapter<LiveRankJson>() {
    /**
     * Key order sets the indexes selectName returns (0 type, 1 bg_url, 2 text, 3 link, 4 members),
     * and the when in fromJson depends on it.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("type", "bg_url", "text", "link", "members")

    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "type")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "bg_url")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "text")

    private val nullableArrayListOfMemberJsonAdapter: JsonAdapter<ArrayList<MemberJson>?> =
        moshi.adapter(
            Types.newParameterizedType(
                ArrayList::class.java,
                MemberJson::class.java
            ), emptySet(), "members"
        )

    @Volatile
    private var constructorRef: Constructor<LiveRankJson>? = null

    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("LiveRankJson").append(')')
    }

    override fun fromJson(reader: JsonReader): LiveRankJson {
        // Starts at 0 rather than null. If the key is absent, this placeholder reaches only the
        // reflective constructor, and mask bit 0 is still set.
        var type: Int? = 0

        var bgUrl: String? = null
        var text: String? = null
        var link: String? = null
        var members: ArrayList<MemberJson>? = null

        // Bits are cleared for each defaulted parameter that was read from the JSON
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit JSON null for type throws a JsonDataException that names the
                    // field and reader path.
                    type = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("type", "type", reader)
                    mask0 = mask0 and (0x00000001).inv()
                }
                // bg_url, link and members accept null and leave mask0 unchanged.
                1 ->
                    bgUrl = nullableStringAdapter.fromJson(reader)
                2 -> {
                    text = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("text", "text", reader)
                    mask0 = mask0 and (0x00000004).inv()
                }
                3 ->
                    link = nullableStringAdapter.fromJson(reader)
                4 ->
                    members = nullableArrayListOfMemberJsonAdapter.fromJson(reader)
                -1 -> {
                    // Unknown keys are skipped along with their whole value, so extra fields do
                    // not fail the parse.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -6 is -1 with bits 0 and 2 cleared (~0x5), meaning both type and text were read, so the
        // non-null assertions hold. For example, JSON with only type gives mask0 -2 and takes the
        // reflective path.
        return if (mask0 == -6) {
            LiveRankJson(
                type = type!!,
                bg_url = bgUrl,
                text = text!!,
                link = link,
                members = members
            )
        } else {
            // Matches Kotlin's synthetic constructor: the five parameters, an Int mask whose set
            // bits pick defaults, and a marker that is passed as null.
            val localConstructor: Constructor<LiveRankJson> = this.constructorRef ?:
            LiveRankJson::class.java.getDeclaredConstructor(
                Int::class.javaPrimitiveType,
                String ::class.java,
                String ::class.java,
                String ::class.java,
                ArrayList::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
            localConstructor.newInstance(
                type,
                bgUrl,
                text,
                link,
                members,
                mask0,
                null
            )
        }
    }

    /**
     * A null value throws instead of writing JSON null, and nullSafe() is needed for that.
     */
    override fun toJson(writer: JsonWriter, value_: LiveRankJson?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("type")
        intAdapter.toJson(writer, value_.type)

        writer.name("bg_url")
        nullableStringAdapter.toJson(writer, value_.bg_url)

        writer.name("text")
        stringAdapter.toJson(writer, value_.text)

        writer.name("link")
        nullableStringAdapter.toJson(writer, value_.link)

        writer.name("members")
        nullableArrayListOfMemberJsonAdapter.toJson(writer, value_.members)

        writer.endObject()
    }
}
