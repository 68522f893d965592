/*
 * Reads and writes LiveRankDataJson with Moshi, using a list adapter for list and an Int adapter
 * for pos. fromJson clears mask bit 1 when pos is read. If pos was present, it calls the
 * constructor directly; otherwise it calls the cached defaults constructor by reflection, so pos
 * takes its declared default.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.util.ArrayList

public class LiveRankDataJsonJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<LiveRankDataJson>() {
  private val options: JsonReader.Options = JsonReader.Options.of("list", "pos")

  private val nullableArrayListOfLiveRankJsonAdapter: JsonAdapter<ArrayList<LiveRankJson>?> =
      moshi.adapter(Types.newParameterizedType(ArrayList::class.java, LiveRankJson::class.java),
      emptySet(), "list")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "pos")

  @Volatile
  private var constructorRef: Constructor<LiveRankDataJson>? = null

  /**
   * Capacity 38 is the exact length: 21 for the prefix, 16 for the class name and 1 for the
   * parenthesis.
   */
  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("LiveRankDataJson").append(')') }

  override fun fromJson(reader: JsonReader): LiveRankDataJson {
    var list: ArrayList<LiveRankJson>? = null
    var pos: Int? = 0
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        // An explicit null and a missing list both leave null, and no mask bit is touched.
        0 -> list = nullableArrayListOfLiveRankJsonAdapter.fromJson(reader)
        1 -> {
          pos = intAdapter.fromJson(reader)
          if (pos == null) {
            throw Util.unexpectedNull("pos", "pos", reader)
          }
          // Bit 1 matches pos, the second constructor parameter.
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        else -> {
          // Unknown name, skip it.
        }
      }
    }
    reader.endObject()
    // Example: {"list":[]} leaves mask0 at -1, so the reflective path runs with bit 1 set and pos
    // gets its default.
    if (mask0 == 0xfffffffd.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return LiveRankDataJson(
          list = list,
          pos = pos!!
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor = this.constructorRef ?:
          LiveRankDataJson::class.java.getDeclaredConstructor(ArrayList::class.java,
          Int::class.javaPrimitiveType,
          Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The 0 placeholder passed for pos is ignored whenever bit 1 is set, and null fills the
      // marker slot.
      return localConstructor.newInstance(
          list,
          pos,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: LiveRankDataJson?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("list")
    nullableArrayListOfLiveRankJsonAdapter.toJson(writer, value_.list)
    writer.name("pos")
    intAdapter.toJson(writer, value_.pos)
    writer.endObject()
  }
}
