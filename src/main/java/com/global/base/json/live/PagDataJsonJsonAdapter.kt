/*
 * Reads and writes PagDataJson as a JSON object with keys img_list and text_list, each list
 * handled by a Moshi adapter for ArrayList of its element type. fromJson records which keys
 * appeared in a bit mask. It then builds the object through the plain constructor, or through a
 * cached reflective one that applies Kotlin defaults for absent keys.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PagDataJsonJsonAdapter(
        moshi: Moshi
) : JsonAdapter<PagDataJson>() {
    /**
     * selectName returns the index in this list, so this order must match the branches in
     * fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("img_list", "text_list")

    private val nullableArrayListOfPagImgJsonAdapter: JsonAdapter<ArrayList<PagImgJson>?> =
        moshi.adapter(Types.newParameterizedType(ArrayList::class.java,PagImgJson::class.java), emptySet(), "img_list")

    private val nullableArrayListOfPagTextJsonAdapter: JsonAdapter<ArrayList<PagTextJson>?> =
        moshi.adapter(Types.newParameterizedType(ArrayList::class.java,PagTextJson::class.java), emptySet(), "text_list")

    /**
     * Filled on first use; concurrent callers may each look it up and store it.
     */
    @Volatile
    private var constructorRef: Constructor<PagDataJson>? = null

    /**
     * 33 = 21 for the prefix, 11 for the name, 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(33) {
        append("GeneratedJsonAdapter(").append("PagDataJson").append(')')
    }

    override fun fromJson(reader: JsonReader): PagDataJson {
        var img_list: ArrayList<PagImgJson>? = null
        var text_list: ArrayList<PagTextJson>? = null
        // Starts with all bits set; each key read clears its bit, even when its value is a JSON
        // null.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    img_list = nullableArrayListOfPagImgJsonAdapter.fromJson(reader)
                    mask = mask and 1.inv()
                }
                1 -> {
                    text_list = nullableArrayListOfPagTextJsonAdapter.fromJson(reader)
                    mask = mask and 2.inv()
                }
            }
        }
        reader.endObject()
        // Every property was present, so no defaults are needed
        if (mask == -4) {
            return PagDataJson(img_list, text_list)
        }
        // Example: if only text_list is read, the mask is -3 and bit 0 is still set, so the
        // constructor taking the mask gives img_list its default.
        val localConstructor: Constructor<PagDataJson>? = constructorRef
        return if (localConstructor == null) {
            val constructor = PagDataJson::class.java.getDeclaredConstructor(
                    ArrayList::class.java, ArrayList::class.java,Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
            )
            this.constructorRef = constructor
            constructor.newInstance(img_list, text_list,mask, null)
        } else {
            localConstructor.newInstance(img_list, text_list,mask, null)
        }
    }

    override fun toJson(writer: JsonWriter, value: PagDataJson?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Both keys are always written; a null list is left to the writer's serializeNulls
        // setting.
        writer.beginObject()
        writer.name("img_list")
        nullableArrayListOfPagImgJsonAdapter.toJson(writer, value.img_list)
        writer.name("text_list")
        nullableArrayListOfPagTextJsonAdapter.toJson(writer, value.text_list)
        writer.endObject()
    }
}
