/*
 * Converts PkUpdateJson to and from a JSON object with the keys pk_info and action, using a
 * PkInfoJson adapter and an Int adapter from the Moshi instance. While reading, a two-bit mask
 * tracks which keys are present, and the code then chooses between the plain constructor and a
 * cached reflective one that fills absent fields with their defaults. Writing emits both keys in a
 * fixed order.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PkUpdateJsonJsonAdapter(
    moshi: Moshi
) : JsonAdapter<PkUpdateJson>() {
    /**
     * pk_info is index 0 and mask bit 1; action is index 1 and mask bit 2.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("pk_info", "action")

    private val nullablePkInfoJsonAdapter: JsonAdapter<PkInfoJson?> =
        moshi.adapter(PkInfoJson::class.java, emptySet(), "pk_info")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
        emptySet(), "action")

    @Volatile
    private var constructorRef: Constructor<PkUpdateJson>? = null

    /**
     * A capacity of 34 is the exact length: 21 for the prefix, 12 for the type name and 1 for the
     * parenthesis.
     */
    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("PkUpdateJson").append(')') }

    override fun fromJson(reader: JsonReader): PkUpdateJson {
        var pk_info: PkInfoJson? = null
        var action: Int? = null
        // Example: if only action is present, bit 2 is cleared and the mask is 0xFFFFFFFD, so
        // pk_info takes its default through the reflective constructor.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    pk_info = nullablePkInfoJsonAdapter.fromJson(reader)
                    mask = mask and (1.inv())
                }
                1 -> {
                    action = nullableIntAdapter.fromJson(reader)
                    mask = mask and (2.inv())
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xFFFFFFFC means both low bits were cleared, so both parameters were supplied.
        return if (mask == 0xfffffffc.toInt()) {
            PkUpdateJson(
                pk_info = pk_info,
                action = action
            )
        } else {
            // The parameters are the two fields, then the mask, then a marker passed as null.
            val localConstructor: Constructor<PkUpdateJson> = this.constructorRef ?:
                    PkUpdateJson::class.java.getDeclaredConstructor(PkInfoJson::class.java,
                        Int::class.javaObjectType, Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            localConstructor.newInstance(
                pk_info,
                action,
                mask,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: PkUpdateJson?) {
        // Only the top-level value is checked here; a null pk_info is passed to its adapter like
        // any other null field.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("pk_info")
        nullablePkInfoJsonAdapter.toJson(writer, value_.pk_info)
        writer.name("action")
        nullableIntAdapter.toJson(writer, value_.action)
        writer.endObject()
    }
}
