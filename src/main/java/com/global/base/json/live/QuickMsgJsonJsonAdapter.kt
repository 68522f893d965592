/*
 * Reads and writes QuickMsgJson with Moshi, decoding id and typ as Long and msg as String.
 * fromJson records in mask0 which of the three keys it saw and uses the plain constructor only
 * when all three appeared. toJson writes the keys in a fixed order.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class QuickMsgJsonJsonAdapter(moshi: Moshi) : JsonAdapter<QuickMsgJson>() {
  private val options: JsonReader.Options = JsonReader.Options.of("id", "msg", "typ")

  private val nullableLongAdapter: JsonAdapter<Long?> =
      moshi.adapter(Long::class.javaObjectType, emptySet(), "id")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "msg")

  @Volatile
  private var constructorRef: Constructor<QuickMsgJson>? = null

  override fun toString(): String = "GeneratedJsonAdapter(QuickMsgJson)"

  override fun fromJson(reader: JsonReader): QuickMsgJson {
    var id: Long? = null
    var msg: String? = null
    var typ: Long? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          id = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          msg = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          typ = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffff8 has bits 0 to 2 cleared, meaning all three keys appeared. If msg is missing,
    // mask0 ends as 0xfffffffa with bit 1 still set, and msg takes its declared default in the
    // else branch.
    if (mask0 == 0xfffffff8.toInt()) {
      return QuickMsgJson(
          id = id,
          msg = msg,
          typ = typ
      )
    } else {
      // The parameter list looked up here is the three values, then the Int mask, then the marker
      // type; newInstance below must pass its arguments in that same order, with null for the
      // marker.
      val localConstructor: Constructor<QuickMsgJson> = this.constructorRef ?:
          QuickMsgJson::class.java.getDeclaredConstructor(
              Long::class.javaObjectType,
              String::class.java,
              Long::class.javaObjectType,
              Int::class.javaPrimitiveType,
              Util.DEFAULT_CONSTRUCTOR_MARKER
          ).also { this.constructorRef = it }
      return localConstructor.newInstance(
          id,
          msg,
          typ,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: QuickMsgJson?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    nullableLongAdapter.toJson(writer, value_.id)
    writer.name("msg")
    nullableStringAdapter.toJson(writer, value_.msg)
    writer.name("typ")
    nullableLongAdapter.toJson(writer, value_.typ)
    writer.endObject()
  }
}
