/*
 * Converts PairMemberAvatarJson to and from a JSON object with keys pair_user_info and url. The
 * first is a list of objects, each read as a String-to-String map; the second is a nullable
 * string. The data class declares no defaults, so fromJson needs no mask or reflection. Missing
 * keys simply stay null and the constructor is called directly.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class PairMemberAvatarJsonJsonAdapter(
              moshi: Moshi
) : JsonAdapter<PairMemberAvatarJson>() {
    private val options: JsonReader.Options = JsonReader.Options.of("pair_user_info", "url")

    /**
     * Built from nested parameterized types, so each list element goes through Moshi's map adapter
     * for String keys and values.
     */
    private val nullableArrayListOfMapOfStringStringAdapter:
            JsonAdapter<ArrayList<Map<String, String>>?> =
            moshi.adapter(Types.newParameterizedType(ArrayList::class.java, Types.newParameterizedType(Map::class.java, String::class.java, String::class.java)),
                    kotlin.collections.emptySet(), "pair_user_info")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
            String::class.java, kotlin.collections.emptySet(), "url")

    /**
     * 42 = 21 for the prefix, 20 for the name, 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(42) {
        append("GeneratedJsonAdapter(").append("PairMemberAvatarJson").append(')')
    }

    override fun fromJson(reader: JsonReader): PairMemberAvatarJson {
        var pair_user_info: ArrayList<Map<String, String>>? = null
        var url: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // A repeated key overwrites the earlier value, so the last one read wins.
                0 -> pair_user_info = nullableArrayListOfMapOfStringStringAdapter.fromJson(reader)
                1 -> url = nullableStringAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        return PairMemberAvatarJson(pair_user_info, url)
    }

    override fun toJson(writer: JsonWriter, value: PairMemberAvatarJson?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("pair_user_info")
        this.nullableArrayListOfMapOfStringStringAdapter.toJson(writer, value.pair_user_info)
        writer.name("url")
        this.nullableStringAdapter.toJson(writer, value.url)
        writer.endObject()
    }

}
