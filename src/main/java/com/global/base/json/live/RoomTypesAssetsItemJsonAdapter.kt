/*
 * Converts RoomTypesAssetsItem to and from a JSON object with ten snake_case keys. fromJson
 * accepts the keys in any order. It matches each key against options by index and hands the value
 * to one of four typed nullable adapters, which are built once when the adapter is constructed.
 * Keys that are absent leave their field null, and unknown keys are skipped. toJson writes all ten
 * keys back in a fixed order. Every field is nullable, so no defaults mask or reflective
 * constructor is needed.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

internal class RoomTypesAssetsItemJsonAdapter(moshi: Moshi) :
    JsonAdapter<RoomTypesAssetsItem>() {
    /**
     * The position of each name in this list is the case number matched in fromJson. Inserting or
     * reordering a name means renumbering the when branches to match.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "room_type",
            "game_tag",
            "feed_title",
            "en_feed_title",
            "feed_icon",
            "feed_start_color",
            "feed_end_color",
            "constant_room_bg",
            "theme_type",
            "theme_assets"
        )

    /**
     * The boxed Integer type lets a JSON null come back as null for room_type.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(
        Int::class.javaObjectType,
        emptySet(), "room_type"
    )

    /**
     * One string adapter serves all seven string keys; "game_tag" is only the name it was
     * requested under.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java, emptySet(),
        "game_tag"
    )

    /**
     * theme_type is read as a Long, while room_type is read as an Int.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(
        Long::class.javaObjectType,
        emptySet(), "theme_type"
    )

    private val nullableThemeAssetsAdapter: JsonAdapter<ThemeAssets?> = moshi.adapter(
        ThemeAssets::class.java,
        emptySet(), "theme_assets"
    )

    override fun toString(): String {
        return "GeneratedJsonAdapter(RoomTypesAssetsItem)"
    }

    /**
     * Example: {"room_type":3,"extra":1} gives room_type 3, skips "extra" and leaves the other
     * nine fields null.
     */
    override fun fromJson(reader: JsonReader): RoomTypesAssetsItem {
        var room_type: Int? = null
        var game_tag: String? = null
        var feed_title: String? = null
        var en_feed_title: String? = null
        var feed_icon: String? = null
        var feed_start_color: String? = null
        var feed_end_color: String? = null
        var constant_room_bg: String? = null
        var theme_type: Long? = null
        var theme_assets: ThemeAssets? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null and a missing key both end as null, so after parsing the
                // two cases cannot be told apart.
                0 -> room_type = nullableIntAdapter.fromJson(reader)
                1 -> game_tag = nullableStringAdapter.fromJson(reader)
                2 -> feed_title = nullableStringAdapter.fromJson(reader)
                3 -> en_feed_title = nullableStringAdapter.fromJson(reader)
                4 -> feed_icon = nullableStringAdapter.fromJson(reader)
                5 -> feed_start_color = nullableStringAdapter.fromJson(reader)
                6 -> feed_end_color = nullableStringAdapter.fromJson(reader)
                7 -> constant_room_bg = nullableStringAdapter.fromJson(reader)
                8 -> theme_type = nullableLongAdapter.fromJson(reader)
                9 -> theme_assets = nullableThemeAssetsAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // selectName returns -1 without consuming the unmatched name, so both the name
                    // and its value must be skipped to keep the reader positioned at the next key.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return RoomTypesAssetsItem(
            room_type = room_type,
            game_tag = game_tag,
            feed_title = feed_title,
            en_feed_title = en_feed_title,
            feed_icon = feed_icon,
            feed_start_color = feed_start_color,
            feed_end_color = feed_end_color,
            constant_room_bg = constant_room_bg,
            theme_type = theme_type,
            theme_assets = theme_assets
        )
    }

    override fun toJson(writer: JsonWriter, value_: RoomTypesAssetsItem?) {
        if (value_ == null) {
            // This adapter accepts only non-null items; a nullable position needs the nullSafe
            // wrapper named in the message.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys are written in this fixed order whatever order they were read in, and null fields
        // go through the writer's own null handling.
        writer.beginObject()
        writer.name("room_type")
        nullableIntAdapter.toJson(writer, value_.room_type)
        writer.name("game_tag")
        nullableStringAdapter.toJson(writer, value_.game_tag)
        writer.name("feed_title")
        nullableStringAdapter.toJson(writer, value_.feed_title)
        writer.name("en_feed_title")
        nullableStringAdapter.toJson(writer, value_.en_feed_title)
        writer.name("feed_icon")
        nullableStringAdapter.toJson(writer, value_.feed_icon)
        writer.name("feed_start_color")
        nullableStringAdapter.toJson(writer, value_.feed_start_color)
        writer.name("feed_end_color")
        nullableStringAdapter.toJson(writer, value_.feed_end_color)
        writer.name("constant_room_bg")
        nullableStringAdapter.toJson(writer, value_.constant_room_bg)
        writer.name("theme_type")
        nullableLongAdapter.toJson(writer, value_.theme_type)
        writer.name("theme_assets")
        nullableThemeAssetsAdapter.toJson(writer, value_.theme_assets)
        writer.endObject()
    }
}
