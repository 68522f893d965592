/*
 * Maps MeTabToolJson to and from a JSON object with five nullable keys. fromJson records which
 * keys appeared in a bitmask. When all five appear, it calls the constructor directly. Otherwise
 * it calls the cached defaults constructor with that mask. toJson writes every key in a fixed
 * order.
 */
package com.global.base.json.account

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class MeTabToolJsonJsonAdapter(
    moshi: Moshi
) : JsonAdapter<MeTabToolJson>() {
    /**
     * Positions 0 to 4 here are the branch numbers in fromJson's when. Any other name yields -1
     * and is skipped.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "text", "icon", "url",
            "badge")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
            emptySet(), "id")

    /**
     * This one adapter also reads and writes icon, url and badge.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "text")

    @Volatile
    private var constructorRef: Constructor<MeTabToolJson>? = null

    /**
     * 35 equals 21 characters of prefix, plus 13 for "MeTabToolJson", plus 1 for ')'.
     */
    public override fun toString(): String =
            buildString(35) {
      append("GeneratedJsonAdapter(").append("MeTabToolJson").append(')')
    }

    public override fun fromJson(reader: JsonReader): MeTabToolJson? {
        var id: Int? = null
        var text: String? = null
        var icon: String? = null
        var url: String? = null
        var badge: String? = null
        // Bit n is cleared when the key at options index n is read. Example: id is bit 0 and badge
        // is bit 4.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    id= nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and (1).inv()
                }
                1 -> {
                    text= nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (2).inv()
                }
                2 -> {
                    icon= nullableStringAdapter.fromJson(reader)
                    mask0= mask0 and (4).inv()
                }
                3 -> {
                    url= nullableStringAdapter.fromJson(reader)
                    mask0= mask0 and (8).inv()
                }
                4 -> {
                    badge= nullableStringAdapter.fromJson(reader)
                    mask0= mask0 and (16).inv()
                }
            }
        }
        reader.endObject()
        // -32 means the low five bits are all cleared. With only text and badge present, the mask
        // is -1 & ~2 & ~16 = -19. Bits 0, 2 and 3 stay set, so id, icon and url take their null
        // defaults.
        if (mask0 == (-32)) {
            // All parameters with defaults are present, invoke the constructor directly.
            return MeTabToolJson(
                    id = id,
                    text = text,
                    icon = icon,
                    url = url,
                    badge = badge
                    )
        } else {
            // Reflectively invoke the synthetic defaults constructor.
            val localConstructor: Constructor<MeTabToolJson> = this.constructorRef ?:
            MeTabToolJson::class.java.getDeclaredConstructor(Int::class.javaObjectType,
                    String::class.java, String::class.java, String::class.java, String::class.java,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it
            }
            // The mask and the marker-slot null follow the five property values, matching the
            // parameter list looked up above.
            return localConstructor.newInstance(
                id,
                text,
                icon,
                url,
                badge,
                mask0,
                null)
        }
    }

    /**
     * Keys are written even when their values are null; a null value_ throws instead.
     */
    public override fun toJson(writer: JsonWriter, value_: MeTabToolJson?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        nullableIntAdapter.toJson(writer, value_.id)
        writer.name("text")
        nullableStringAdapter.toJson(writer, value_.text)
        writer.name("icon")
        nullableStringAdapter.toJson(writer, value_.icon)
        writer.name("url")
        nullableStringAdapter.toJson(writer, value_.url)
        writer.name("badge")
        nullableStringAdapter.toJson(writer, value_.badge)
        writer.endObject()
    }
}
