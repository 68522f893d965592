/*
 * Reads and writes BackPackJson as a JSON object with the keys type, gift, privilege and cnt,
 * using Moshi adapters created once per adapter instance. fromJson accepts the fields in any
 * order, skips unknown keys, and records in a bit mask whether type and cnt appeared. If both
 * appeared, it calls the constructor directly. Otherwise it passes the mask to a constructor found
 * by reflection, so the missing values take their defaults. toJson always writes all four keys.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class BackPackJsonJsonAdapter(moshi: Moshi) : JsonAdapter<BackPackJson>() {
    private val options: JsonReader.Options = JsonReader.Options.of("type", "gift", "privilege",
            "cnt")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java, emptySet(), "type")

    private val nullableGiftJsonAdapter: JsonAdapter<GiftJson?> =
            moshi.adapter<GiftJson?>(GiftJson::class.java, emptySet(), "gift")

    private val nullablePrivilegeJsonAdapter: JsonAdapter<PrivilegeJson?> =
            moshi.adapter<PrivilegeJson?>(PrivilegeJson::class.java, emptySet(), "privilege")

    @Volatile
    private var constructorRef: Constructor<BackPackJson>? = null

    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("BackPackJson").append(')')
    }

    override fun fromJson(reader: JsonReader): BackPackJson {
        var type: Int = 0
        var gift: GiftJson? = null
        var privilege: PrivilegeJson? = null
        var cnt: Int? = 0
        // Every set bit marks a parameter that has not been read yet. Bit 0 is type and bit 3 is
        // cnt, and each bit is cleared when its field is read.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null for type fails here instead of becoming 0.
                    type = intAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("type", "type", reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> gift = nullableGiftJsonAdapter.fromJson(reader)
                2 -> privilege = nullablePrivilegeJsonAdapter.fromJson(reader)
                3 -> {
                    cnt = intAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("cnt", "cnt", reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        val mask1 = cnt
        // Reading both type and cnt clears bits 0 and 3: -1 and not 1 and not 8 gives -10, so no
        // parameter needs its default.
        return if (mask0 == -10) {
            return BackPackJson(type, gift, privilege, mask1!!)
        } else {
            // The constructor is looked up once and stored in the volatile field; two threads
            // racing here only repeat the lookup.
            val localConstructor: Constructor<BackPackJson> = this.constructorRef ?:
            BackPackJson::class.java.getDeclaredConstructor(Int::class.java, GiftJson::class.java,
                    PrivilegeJson::class.java, Int::class.java, Int::class.java,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            localConstructor.newInstance(type, gift, privilege, mask1, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: BackPackJson?) {
        if (value_ == null) {
            throw NullPointerException(
                    "value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("type")
        intAdapter.toJson(writer, value_.type)
        writer.name("gift")
        nullableGiftJsonAdapter.toJson(writer, value_.gift)
        writer.name("privilege")
        nullablePrivilegeJsonAdapter.toJson(writer, value_.privilege)
        writer.name("cnt")
        intAdapter.toJson(writer, value_.cnt)
        writer.endObject()
    }
}
