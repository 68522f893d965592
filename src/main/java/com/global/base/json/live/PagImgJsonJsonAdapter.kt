/*
 * Converts PagImgJson to and from a JSON object whose only known key is url, read and written
 * through Moshi's nullable String adapter. fromJson marks in a mask whether url appeared. When it
 * did not, the object is built through a cached reflective constructor so that the Kotlin default
 * applies.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PagImgJsonJsonAdapter(
      moshi: Moshi
) : JsonAdapter<PagImgJson>() {
    private val options: JsonReader.Options = JsonReader.Options.of("url")

    private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "url")

    @Volatile
    private var constructorRef: Constructor<PagImgJson>? = null

    /**
     * 32 = 21 for the prefix, 10 for the name, 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(32) {
		append("GeneratedJsonAdapter(").append("PagImgJson").append(')')
	}

    override fun fromJson(reader: JsonReader): PagImgJson {
		var url: String? = null
		// Bit 0 stands for url; reading it, even as null, turns -1 into -2.
		var mask = -1
		reader.beginObject()
		while(reader.hasNext()) {
		    when(reader.selectName(options)) {
				-1 -> {
      				reader.skipName()
					reader.skipValue()
				}
				0 -> {
	        		url = nullableStringAdapter.fromJson(reader)
	        		mask = mask and 1.inv()
				}
			}
		}
		reader.endObject()
		// Every property was present, so no defaults are needed
		if (mask == -2) {
			return PagImgJson(url)
		}
		// Reached only when url was absent, so the mask is still -1 and bit 0 asks for url's
		// default.
		val localConstructor: Constructor<PagImgJson>? = constructorRef
		return if (localConstructor == null) {
			val constructor = PagImgJson::class.java.getDeclaredConstructor(String::class.java,
          	Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
      		constructorRef = constructor
      		return constructor.newInstance(url, mask,  null)
		} else {
			localConstructor.newInstance(url, mask, null)
		}
	}

    override fun toJson(writer: JsonWriter, value: PagImgJson?) {
		if (value == null) {
			throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
		}
		writer.beginObject()
	    writer.name("url")
	    nullableStringAdapter.toJson(writer, value.url)
	    writer.endObject()
	}
}
