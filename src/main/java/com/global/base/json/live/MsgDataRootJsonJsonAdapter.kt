/*
 * Reads and writes MsgDataRootJson as a JSON object with a single "d" key, handing the nested
 * value to a MsgDataJson adapter. While reading, fromJson records in a bit mask whether "d"
 * appeared; if it did, it calls the constructor directly, otherwise it calls the defaults
 * constructor by reflection and caches it in constructorRef.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class MsgDataRootJsonJsonAdapter(
  moshi: Moshi
) : JsonAdapter<MsgDataRootJson>() {
  private val options: JsonReader.Options = JsonReader.Options.of("d")

  private val nullableMsgDataJsonAdapter: JsonAdapter<MsgDataJson?> =
      moshi.adapter(MsgDataJson::class.java, emptySet(), "d")

  @Volatile
  private var constructorRef: Constructor<MsgDataRootJson>? = null

  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("MsgDataRootJson").append(')') }

  override fun fromJson(reader: JsonReader): MsgDataRootJson {
    var mask0 = -1
    var d: MsgDataJson? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          d = nullableMsgDataJsonAdapter.fromJson(reader)
          // Clearing bit 0 marks d as present: -1 becomes 0xfffffffe.
          mask0 = mask0 and 0x0000001.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return if (mask0 == 0xfffffffe.toInt()) {
      // All parameters with defaults are set
      MsgDataRootJson(
        d = d
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<MsgDataRootJson> =
          this.constructorRef ?:
              MsgDataRootJson::class.java.getDeclaredConstructor(MsgDataJson::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // With bit 0 still set because d was absent, the defaults constructor applies d's declared
      // default; the trailing null fills the marker parameter.
      localConstructor.newInstance(
          d,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: MsgDataRootJson?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("d")
    nullableMsgDataJsonAdapter.toJson(writer, value_.d)
    writer.endObject()
  }
}
