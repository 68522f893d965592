/*
 * Converts GameTagJson to and from JSON objects with Moshi. fromJson walks the object's keys,
 * matches each against the options table by index, and stores its value in a local. Absent keys
 * stay null and unknown keys are skipped. It then builds GameTagJson, passing every field
 * explicitly. toJson writes all seven fields in a fixed order and writes them even when they are
 * null.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class GameTagJsonJsonAdapter(
    moshi: Moshi
) : JsonAdapter<GameTagJson>() {
    /**
     * Positions in this list are the indices matched by the when in fromJson, so reordering the
     * names means renumbering the branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("game_tag", "img", "title",
        "show_url", "dynamic_url", "create_rec", "room_red_dot")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "game_tag")

    /**
     * javaObjectType requests the boxed Boolean, so a JSON null can be read and written.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "create_rec")

    override fun toString(): String = "GeneratedJsonAdapter(GameTagJson)"

    override fun fromJson(reader: JsonReader): GameTagJson {
        reader.beginObject()
        var game_tag: String? = null
        var img: String? = null
        var title: String? = null
        var showurl:String? = null
        var dynamic_url:String? =null
        var createrec:Boolean? =null
        var roomredDot:Boolean? = null

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // For an unknown key, both the name and its value must be consumed before the
                    // next hasNext check.
                    reader.skipName()
                    reader.skipValue()
                }
                // A JSON null is accepted here and stored as null, and a repeated key keeps its
                // last value.
                0 -> game_tag = nullableStringAdapter.fromJson(reader)
                1 -> img = nullableStringAdapter.fromJson(reader)
                2 -> title = nullableStringAdapter.fromJson(reader)
                3 -> showurl = nullableStringAdapter.fromJson(reader)
                4 -> dynamic_url = nullableStringAdapter.fromJson(reader)
                5 -> createrec = nullableBooleanAdapter.fromJson(reader)
                6 -> roomredDot = nullableBooleanAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        return GameTagJson(
            game_tag = game_tag,
            img = img,
            title = title,
            show_url = showurl,
            dynamic_url = dynamic_url,
            create_rec = createrec,
            room_red_dot = roomredDot
        )

    }

    override fun toJson(writer: JsonWriter, value_: GameTagJson?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("game_tag")
        nullableStringAdapter.toJson(writer, value_.game_tag)
        writer.name("img")
        nullableStringAdapter.toJson(writer, value_.img)
        writer.name("title")
        nullableStringAdapter.toJson(writer, value_.title)
        writer.name("show_url")
        nullableStringAdapter.toJson(writer, value_.show_url)
        writer.name("dynamic_url")
        nullableStringAdapter.toJson(writer, value_.dynamic_url)
        writer.name("create_rec")
        nullableBooleanAdapter.toJson(writer, value_.create_rec)
        writer.name("room_red_dot")
        nullableBooleanAdapter.toJson(writer, value_.room_red_dot)
        writer.endObject()

    }
}
