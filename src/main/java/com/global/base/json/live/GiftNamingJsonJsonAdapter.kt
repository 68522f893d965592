/*
 * Reads and writes GiftNamingJson as a JSON object with the keys mid, avatar and name. fromJson
 * decodes known keys, skips unknown ones and records which keys it saw in a bit mask. It then
 * builds the object either directly or through the cached synthetic defaults constructor. toJson
 * writes the three keys in fixed order.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class GiftNamingJsonJsonAdapter(moshi: Moshi) : JsonAdapter<GiftNamingJson>() {
  /**
   * The index of each name here is both its selectName result and its mask bit.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("mid", "avatar", "name")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "mid")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "avatar")

  /**
   * Looked up only when some key is missing, then reused by later reads.
   */
  @Volatile
  private var constructorRef: Constructor<GiftNamingJson>? = null

  /**
   * Capacity 36 is 21 prefix characters, 14 for the class name and 1 for the parenthesis.
   */
  override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("GiftNamingJson").append(')')
  }

  override fun fromJson(reader: JsonReader): GiftNamingJson {
    var mid: Int? = null
    var avatar: String? = null
    var name: String? = null
    // Example: a body holding only name clears bit 2, which leaves 0xfffffffb.
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          mid = nullableIntAdapter.fromJson(reader)
          mask = mask and (1.inv())
        }
        1 -> {
          avatar = nullableStringAdapter.fromJson(reader)
          mask = mask and (1 shl 1).inv()
        }
        2 -> {
          name = nullableStringAdapter.fromJson(reader)
          mask = mask and (1 shl 2).inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffff8 means bits 0 to 2 are all clear. Because every default in GiftNamingJson is null,
    // both branches yield the same property values for a given input.
    return if (mask == 0xfffffff8.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      GiftNamingJson(
          mid = mid,
          avatar = avatar,
          name = name
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor (that includes a mask for which fields are set)
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<GiftNamingJson> = this.constructorRef ?:
          GiftNamingJson::class.java.getDeclaredConstructor(Int::class.javaObjectType,
          String::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it
      }
      localConstructor.newInstance(
          mid,
          avatar,
          name,
          mask,
          null
      )
    }
  }

  /**
   * A null value throws here, so callers wanting JSON null must use nullSafe.
   */
  override fun toJson(writer: JsonWriter, value_: GiftNamingJson?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }

    writer.beginObject()
    writer.name("mid")
    nullableIntAdapter.toJson(writer, value_.mid)

    writer.name("avatar")
    nullableStringAdapter.toJson(writer, value_.avatar)

    writer.name("name")
    nullableStringAdapter.toJson(writer, value_.name)

    writer.endObject()
  }
}
