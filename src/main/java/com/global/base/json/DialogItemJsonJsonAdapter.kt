/*
 * Converts DialogItemJson to and from a JSON object keyed by type and content. fromJson makes one
 * pass over the object, matching each name against a prebuilt Options table. It hands each value
 * to a nullable Int or String adapter and then builds the data class. toJson always writes both
 * keys, including null values.
 */
package com.global.base.json

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class DialogItemJsonJsonAdapter(moshi: Moshi) : JsonAdapter<DialogItemJson>() {

    /**
     * The index order here must match the 0 and 1 branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("type", "content")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
            emptySet(), "type")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "content")

    override fun toString(): String {
        return "GeneratedJsonAdapter(${"DialogItemJson"})"
    }

    override fun fromJson(reader: JsonReader): DialogItemJson {
        var type: Int? = null
        var content: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // A key that is absent leaves its field null, and a repeated key keeps its last value.
            when (reader.selectName(options)) {
                0 -> type = nullableIntAdapter.fromJson(reader)
                1 -> content = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping unknown keys means extra fields in the input do not cause a
                    // failure.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return DialogItemJson(
                type = type,
                content = content
        )
    }

    override fun toJson(writer: JsonWriter, value_: DialogItemJson?) {
        if (value_ == null) {
            // A null root value is rejected; callers must wrap the adapter with nullSafe() to
            // write null.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("type")
        nullableIntAdapter.toJson(writer, value_.type)
        writer.name("content")
        nullableStringAdapter.toJson(writer, value_.content)
        writer.endObject()
    }
}
