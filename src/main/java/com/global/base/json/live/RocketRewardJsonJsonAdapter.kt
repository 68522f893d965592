/*
 * Converts RocketRewardJson to and from JSON objects with six keys. One Int adapter serves id,
 * type and count, one String adapter serves icon and name, and a Long adapter serves expire_days.
 * fromJson tracks which keys were present in a bit mask and builds the object directly only when
 * all six were. Otherwise it reflectively invokes the defaults constructor, cached in
 * constructorRef, passing the mask. toJson writes all six keys in a fixed order.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import kotlin.collections.emptySet

class RocketRewardJsonJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<RocketRewardJson>() {
  /**
   * Indexes 0 to 5 here must match the when branches and the mask bits 1, 2, 4, 8, 16 and 32 in
   * fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "icon", "name", "type",
      "count", "expire_days")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "id")

  /**
   * The last argument labels the property for Moshi's error reporting; this same adapter also
   * serves name.
   */
  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "icon")

  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "expire_days")

  @Volatile
  private var constructorRef: Constructor<RocketRewardJson>? = null

  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("RocketRewardJson").append(')')
  }

  override fun fromJson(reader: JsonReader): RocketRewardJson {
    var id: Int? = null
    var icon: String? = null
    var name: String? = null
    var type: Int? = null
    var count: Int? = null
    var expire_days: Long? = null
    // A set bit marks a parameter that should take its declared default. Reading a key, even one
    // holding JSON null, clears its bit.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          id = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 1.inv()
        }
        1 -> {
          icon = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 2.inv()
        }
        2 -> {
          name = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 4.inv()
        }
        3 -> {
          type = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 8.inv()
        }
        4 -> {
          count = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 16.inv()
        }
        5 -> {
          expire_days = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and 32.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // -1 with its low six bits cleared is -64. If count is absent, bit 16 stays set, mask0 is -48
    // and count gets its default.
    return if (mask0 == -64) {
      RocketRewardJson(
          id = id,
          icon = icon,
          name = name,
          type = type,
          count = count,
          expire_days = expire_days
      )
    } else {
      // The parameter list is the six properties, then the Int mask and the marker type, which
      // matches the constructor Kotlin provides for default arguments.
      val localConstructor: Constructor<RocketRewardJson> = this.constructorRef ?:
          RocketRewardJson::class.java.getDeclaredConstructor(Int::class.javaObjectType,
          String::class.java, String::class.java, Int::class.javaObjectType,
          Int::class.javaObjectType, Long::class.javaObjectType, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      localConstructor.newInstance(
          id, // 0
          icon, // 1
          name, // 2
          type, // 3
          count, // 4
          expire_days, // 5
          mask0, // mask0
          null // DefaultConstructorMarker
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: RocketRewardJson?) {
    // This adapter rejects null; wrapping it with nullSafe() writes JSON null instead.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    nullableIntAdapter.toJson(writer, value_.id)
    writer.name("icon")
    nullableStringAdapter.toJson(writer, value_.icon)
    writer.name("name")
    nullableStringAdapter.toJson(writer, value_.name)
    writer.name("type")
    nullableIntAdapter.toJson(writer, value_.type)
    writer.name("count")
    nullableIntAdapter.toJson(writer, value_.count)
    writer.name("expire_days")
    nullableLongAdapter.toJson(writer, value_.expire_days)
    writer.endObject()
  }
}
