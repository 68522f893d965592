/*
 * Reads and writes PkSeatJson as a JSON object with the keys location, pk_team, mid and score.
 * fromJson walks the object and clears a bit in a mask for each known key it reads. It then builds
 * the result with the plain constructor when all four keys were present, or with the defaults
 * constructor otherwise. toJson writes all four keys, including null values.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PkSeatJsonJsonAdapter(
  moshi: Moshi
) : JsonAdapter<PkSeatJson>() {
  /**
   * Option indices 0 to 3 match the branches of the when in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("location", "pk_team", "mid",
      "score")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "location")

  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "mid")

  @Volatile
  private var constructorRef: Constructor<PkSeatJson>? = null

  override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("PkSeatJson").append(')')
    }

  override fun fromJson(reader: JsonReader): PkSeatJson {
    var location: Int? = null
    var pkTeam: Int? = null
    var mid: Long? = null
    var score: Long? = null
    // Bit i is cleared when option i is read; for example, reading only location and mid leaves
    // 0xfffffffa.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          location = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 1.inv()
        }
        1 -> {
          pkTeam = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 2.inv()
        }
        2 -> {
          mid = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and 4.inv()
        }
        3 -> {
          score = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and 8.inv()
        }
        -1 -> {
          // Unknown keys and their values are skipped rather than rejected.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // All four low bits cleared means every key appeared, so the plain constructor is enough.
    return if (mask0 == 0xfffffff0.toInt()) {
      PkSeatJson(location, pkTeam, mid, score)
    } else {
      // Otherwise the Kotlin defaults constructor receives the mask and a marker and applies
      // defaults for the unread fields; it is looked up once and cached in the volatile field.
      val localConstructor: Constructor<PkSeatJson> = this.constructorRef ?:
          PkSeatJson::class.java.getDeclaredConstructor(Int::class.javaObjectType,
          Int::class.javaObjectType, Long::class.javaObjectType, Long::class.javaObjectType,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              this.constructorRef = it
            }
      localConstructor.newInstance(location, pkTeam, mid, score, mask0, null)
    }
  }

  override fun toJson(writer: JsonWriter, value_: PkSeatJson?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("location")
    nullableIntAdapter.toJson(writer, value_.location)
    writer.name("pk_team")
    nullableIntAdapter.toJson(writer, value_.pk_team)
    writer.name("mid")
    nullableLongAdapter.toJson(writer, value_.mid)
    writer.name("score")
    nullableLongAdapter.toJson(writer, value_.score)
    writer.endObject()
  }
}
