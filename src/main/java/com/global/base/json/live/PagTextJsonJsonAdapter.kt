/*
 * Converts PagTextJson to and from a JSON object with keys content, text_color, stroke_color and
 * text_size, all four read and written by one shared nullable String adapter. fromJson clears one
 * mask bit per key read. It calls the plain constructor only when all four keys appeared;
 * otherwise it uses a cached reflective constructor that takes the mask and applies Kotlin
 * defaults to the missing ones.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PagTextJsonJsonAdapter(
      moshi: Moshi
) : JsonAdapter<PagTextJson>() {
    /**
     * Index i from selectName maps to mask bit 1 shl i in fromJson, so the order matters.
     */
    private val options: JsonReader.Options =
       JsonReader.Options.of("content", "text_color", "stroke_color", "text_size")

    private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "content")

    @Volatile
    private var constructorRef: Constructor<PagTextJson>? = null

    /**
     * 33 = 21 for the prefix, 11 for the name, 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(33) {
		append("GeneratedJsonAdapter(").append("PagTextJson").append(')')
	}

    override fun fromJson(reader: JsonReader): PagTextJson {
		var content: String? = null
        var text_color: String? = null
        var stroke_color: String? = null
        var text_size: String? = null
		// With all four keys read, -1 loses bits 1, 2, 4 and 8 and becomes -16.
		var mask = -1
		reader.beginObject()
		while(reader.hasNext()) {
		    when(reader.selectName(options)) {
				-1 -> {
      				reader.skipName()
					reader.skipValue()
				}
				0 -> {
	        		content = nullableStringAdapter.fromJson(reader)
	        		mask = mask and 1.inv()
				}
				1 -> {
	        		text_color = nullableStringAdapter.fromJson(reader)
	        		mask = mask and 2.inv()
				}
				2 -> {
	        		stroke_color = nullableStringAdapter.fromJson(reader)
	        		mask = mask and 4.inv()
				}
				3 -> {
	        		text_size = nullableStringAdapter.fromJson(reader)
	        		mask = mask and 8.inv()
				}
			}
		}
		reader.endObject()
		// Every property was present, so no defaults are needed
		if (mask == -16) {
			return PagTextJson(content, text_color, stroke_color, text_size)
		}
		// Example: if only content and text_size are read, the mask is -1 & ~1 & ~8 = -10, so
		// text_color and stroke_color get their defaults.
		val localConstructor: Constructor<PagTextJson>? = constructorRef
		return if (localConstructor == null) {
			val constructor = PagTextJson::class.java.getDeclaredConstructor(String::class.java,
          	String::class.java, String::class.java, String::class.java,
          	Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
      		constructorRef = constructor
      		return constructor.newInstance(content,text_color, stroke_color, text_size, mask,  null)
		} else {
			localConstructor.newInstance(content,text_color, stroke_color, text_size, mask, null)
		}
	}

    override fun toJson(writer: JsonWriter, value: PagTextJson?) {
		if (value == null) {
			throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
		}
		writer.beginObject()
	    writer.name("content")
	    nullableStringAdapter.toJson(writer, value.content)
	    writer.name("text_color")
	    nullableStringAdapter.toJson(writer, value.text_color)
	    writer.name("stroke_color")
	    nullableStringAdapter.toJson(writer, value.stroke_color)
	    writer.name("text_size")
	    nullableStringAdapter.toJson(writer, value.text_size)
	    writer.endObject()
	}
}
