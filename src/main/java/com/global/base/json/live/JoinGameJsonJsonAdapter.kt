/*
 * Converts JoinGameJson to and from JSON with Moshi using the keys action and data. fromJson reads
 * each known key through its child adapter, skips unknown keys and clears one mask bit for each
 * key seen. When a key is missing, the object is built through JoinGameJson's default-arguments
 * constructor, which is found by reflection once and kept in constructorRef. toJson writes both
 * keys in order.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class JoinGameJsonJsonAdapter(
  moshi: Moshi
) : JsonAdapter<JoinGameJson>() {
  private val options: JsonReader.Options = JsonReader.Options.of("action", "data")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "action")

  private val nullableJoinGameMemberJsonAdapter: JsonAdapter<JoinGameMemberJson?> =
      moshi.adapter(JoinGameMemberJson::class.java, emptySet(), "data")

  @Volatile
  private var constructorRef: Constructor<JoinGameJson>? = null

  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("JoinGameJson").append(')') }

  @ExperimentalStdlibApi
  override fun fromJson(reader: JsonReader): JoinGameJson {
    var action: Int? = null
    var data: JoinGameMemberJson? = null
    reader.beginObject()
    // Bit 0 tracks action and bit 1 tracks data. A cleared bit means the key was read, even if its
    // value was null.
    var mask0 = -1
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          action = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 0).inv()
        }
        1 -> {
          data = nullableJoinGameMemberJsonAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 1).inv()
        }
      }
    }
    reader.endObject()
    // -4 means both bits are cleared. Example: {"action":2} leaves the mask at -2, so the cached
    // constructor runs and data falls back to its null default.
    if (mask0 == -4) {
      return JoinGameJson(
        action = action,
        data = data
      )
    } else {
      // The lookup result is cached and reused. The final argument fills the marker slot and is
      // passed as null.
      val localConstructor: Constructor<JoinGameJson> = this.constructorRef ?:
          JoinGameJson::class.java.getDeclaredConstructor(Int::class.javaObjectType,
          JoinGameMemberJson::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              this.constructorRef = it }
      return localConstructor.newInstance(
      action,
      data,
      mask0,
      null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: JoinGameJson?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    // Both keys are written on each call. Null values follow the writer's serializeNulls setting.
    writer.name("action")
    nullableIntAdapter.toJson(writer, value_.action)
    writer.name("data")
    nullableJoinGameMemberJsonAdapter.toJson(writer, value_.data)
    writer.endObject()
  }
}
