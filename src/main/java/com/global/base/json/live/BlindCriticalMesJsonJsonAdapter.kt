/*
 * Converts BlindCriticalMesJson to and from a JSON object with the keys icon, name, gift_id and
 * mid, and hands each value to a String or Long adapter taken from the given Moshi. fromJson
 * records in a bitmask which keys it has seen. When all four keys appear, it calls the constructor
 * directly. Otherwise it uses the reflective defaults constructor, so any property without a key
 * keeps its declared default. toJson passes all four keys to the writer in a fixed order.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

class BlindCriticalMesJsonJsonAdapter(
  moshi: Moshi
) : JsonAdapter<BlindCriticalMesJson>() {
  /**
   * The position of each name here is the branch number that selectName returns in fromJson, so
   * reordering the names would send values to the wrong properties.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("icon", "name",
      "gift_id", "mid")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "icon")

  private val nullableLongAdapter: JsonAdapter<Long?> =
      moshi.adapter(Long::class.javaObjectType, emptySet(), "gift_id")

  @Volatile
  private var constructorRef: Constructor<BlindCriticalMesJson>? = null

  override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("BlindCriticalMesJson").append(')') }

  override fun fromJson(reader: JsonReader): BlindCriticalMesJson {
    var icon: String? = null
    var name: String? = null
    var gift_id: Long? = null
    var mid: Long? = null
    // Every bit starts set and each key seen clears its own bit; for example, seeing only icon and
    // mid leaves 0xfffffff6, whose set bits 1 and 2 mark name and gift_id for defaulting.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          icon = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          name = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          gift_id = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          mid = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Skipped keys leave mask0 unchanged.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // This equals 0xfffffff0 only when all four low bits are cleared, meaning every key appeared;
    // a repeated key just overwrites the earlier value, and an explicit JSON null still counts as
    // seen.
    if (mask0 == 0xfffffff0.toInt()) {
      return BlindCriticalMesJson(
          icon = icon,
          name = name,
          gift_id = gift_id,
          mid = mid
      )
    }
    // The trailing Int and marker parameters match the Kotlin defaults constructor, which reads
    // mask0 to decide which arguments to replace with their defaults.
    val constructorRef = this.constructorRef
        ?: BlindCriticalMesJson::class.java.getDeclaredConstructor(String::class.java,
        String::class.java, Long::class.javaObjectType, Long::class.javaObjectType, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    return constructorRef.newInstance(
        icon,
        name,
        gift_id,
        mid,
        mask0,
        null
    )
  }

  /**
   * A null object throws instead of being written as JSON null; properties that are null are still
   * passed to the writer under their key.
   */
  override fun toJson(writer: JsonWriter, value_: BlindCriticalMesJson?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("icon")
    nullableStringAdapter.toJson(writer, value_.icon)
    writer.name("name")
    nullableStringAdapter.toJson(writer, value_.name)
    writer.name("gift_id")
    nullableLongAdapter.toJson(writer, value_.gift_id)
    writer.name("mid")
    nullableLongAdapter.toJson(writer, value_.mid)
    writer.endObject()
  }
}
