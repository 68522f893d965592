/*
 * Converts RoomTypesJson to and from JSON; all four of its properties have declared defaults.
 * fromJson records which keys appeared in a bit mask, and each key that is present clears its bit.
 * When all four are present it calls the primary constructor directly. Otherwise it reflects on
 * the synthetic defaults constructor and passes the mask, so that Kotlin fills each missing
 * property with its default. That constructor is looked up once and cached in a volatile field.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class RoomTypesJsonJsonAdapter(moshi: Moshi) : JsonAdapter<RoomTypesJson>() {
    private val options: JsonReader.Options = JsonReader.Options.of("default",
        "list",
        "loop_contents",
        "assets_list")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "default")

    /**
     * The parameterized List type makes Moshi return an adapter that decodes each element as
     * RoomTypeJson.
     */
    private val nullableListOfRoomTypeJsonAdapter: JsonAdapter<List<RoomTypeJson>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, RoomTypeJson::class.java),
            emptySet(), "list")

    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java),
            emptySet(), "loop_contents")

    private val nullableListOfRoomTypesAssetsItemAdapter: JsonAdapter<List<RoomTypesAssetsItem>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, RoomTypesAssetsItem::class.java),
            emptySet(), "assets_list")

    /**
     * Volatile makes a constructor cached by one thread visible to others; if two threads race,
     * both simply do the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<RoomTypesJson>? = null

    override fun toString(): String {
        return "GeneratedJsonAdapter(RoomTypesJson)"
    }

    override fun fromJson(reader: JsonReader): RoomTypesJson? {
        var default: String? = null
        var list: List<RoomTypeJson>? = null
        var loop_contents: List<String>? = null
        var assets_list: List<RoomTypesAssetsItem>? = null
        // Starts with all bits set; bits 0 to 3 stand for the four keys in options order.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // The bit is cleared even when the value is JSON null, so an explicit null
                    // replaces the default instead of falling back to it.
                    default = nullableStringAdapter.fromJson(reader)
                    // $mask = $mask and (1 shl 0).inv()
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    list = nullableListOfRoomTypeJsonAdapter.fromJson(reader)
                    // $mask = $mask and (1 shl 1).inv()
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    loop_contents = nullableListOfStringAdapter.fromJson(reader)
                    // $mask = $mask and (1 shl 2).inv()
                    mask0 = mask0 and 4.inv()
                }
                3 -> {
                    assets_list = nullableListOfRoomTypesAssetsItemAdapter.fromJson(reader)
                    // $mask = $mask and (1 shl 3).inv()
                    mask0 = mask0 and 8.inv()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: with all four keys present, bits 0–3 are cleared, leaving 0xfffffff0, and the
        // plain constructor is used. With only "list" present, the mask is 0xfffffffd; its set
        // bits 0, 2 and 3 tell the defaults constructor to use the defaults for default,
        // loop_contents and assets_list.
        if (mask0 == 0xfffffff0.toInt()) {
            return RoomTypesJson(
                default,
                list,
                loop_contents,
                assets_list
            )
        }
        val localConstructor: Constructor<RoomTypesJson>? = this.constructorRef
        val newInstance = if (localConstructor == null) {
            // The synthetic constructor takes the four properties, then an int mask and a marker
            // parameter, so its signature changes whenever the property list changes.
            val constructor =
                RoomTypesJson::class.java.getDeclaredConstructor(String::class.java,
                        List::class.java,
                        List::class.java,
                        List::class.java,
                        Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER)
            this.constructorRef = constructor
            // null fills the marker slot; only the mask decides which defaults apply.
            constructor.newInstance(default, list, loop_contents, assets_list, mask0, null)
        } else {
            localConstructor.newInstance(default, list, loop_contents, assets_list, mask0, null)
        }
        return newInstance
    }

    override fun toJson(writer: JsonWriter, value_: RoomTypesJson?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All four keys are always written, in fixed order.
        writer.beginObject()
        writer.name("default")
        nullableStringAdapter.toJson(writer, value_.default)
        writer.name("list")
        nullableListOfRoomTypeJsonAdapter.toJson(writer, value_.list)
        writer.name("loop_contents")
        nullableListOfStringAdapter.toJson(writer, value_.loop_contents)
        writer.name("assets_list")
        nullableListOfRoomTypesAssetsItemAdapter.toJson(writer, value_.assets_list)
        writer.endObject()
    }
}
