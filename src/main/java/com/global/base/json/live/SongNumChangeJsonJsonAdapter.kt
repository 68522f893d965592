/*
 * Converts SongNumChangeJson to and from a JSON object, passing each value to a nullable Int or
 * Long adapter taken from the Moshi instance. fromJson accepts keys in any order, skips unknown
 * keys, and clears one mask bit for each known key it reads. If both keys were read it calls the
 * constructor directly. Otherwise it calls the Kotlin defaults constructor reflectively, so fields
 * that were absent keep their declared defaults. toJson writes both fields in a fixed order.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SongNumChangeJsonJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SongNumChangeJson>() {
  /**
   * The position in this list is what selectName returns: 0 for choose_count, 1 for sid, and -1
   * for any other key.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("choose_count", "sid")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "choose_count")

  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "sid")

  @Volatile
  private var constructorRef: Constructor<SongNumChangeJson>? = null

  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("SongNumChangeJson").append(')')
  }

  override fun fromJson(reader: JsonReader): SongNumChangeJson {
    var choose_count: Int? = null
    var sid: Long? = null
    // Bit i stays set while parameter i has not been read. The mask starts as all ones.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          choose_count = nullableIntAdapter.fromJson(reader)
          // Clears bit 0. If the key appears twice, the last value wins and the same bit is
          // cleared again.
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          sid = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffffc means bits 0 and 1 are both cleared. For example, reading only sid leaves
    // 0xfffffffd, which takes the reflective path.
    if (mask0 == 0xfffffffc.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return SongNumChangeJson(
          choose_count,
          sid
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<SongNumChangeJson> = this.constructorRef ?:
          SongNumChangeJson::class.java.getDeclaredConstructor(Int::class.javaObjectType,
          Long::class.javaObjectType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
              .also { this.constructorRef = it }
      // The still-set bits tell the constructor which parameters get their default. The trailing
      // null fills the marker parameter.
      return localConstructor.newInstance(
          choose_count,
          sid,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: SongNumChangeJson?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("choose_count")
    nullableIntAdapter.toJson(writer, value_.choose_count)
    writer.name("sid")
    nullableLongAdapter.toJson(writer, value_.sid)
    writer.endObject()
  }
}
