/*
 * Reads and writes ForterConfigJson with Moshi and uses a bit mask to track which defaulted
 * parameters appeared in the input. If site_id was present, the constructor is called directly.
 * Otherwise a cached defaults constructor, found by reflection, applies the declared default.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class ForterConfigJsonJsonAdapter(moshi: Moshi) : JsonAdapter<ForterConfigJson>() {
  private val options: JsonReader.Options = JsonReader.Options.of("site_id")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "site_id")

  public override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("ForterConfigJson").append(')')
  }

  public override fun fromJson(reader: JsonReader): ForterConfigJson {
    var siteId: String? = null
    // Each cleared bit marks a parameter seen in the JSON, so -1 means none was seen.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          siteId = nullableStringAdapter.fromJson(reader)
          // Clears bit 0 for site_id, since -1 and 0xfffffffe gives 0xfffffffe.
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For example, with site_id present mask0 equals 0xfffffffe and the plain constructor runs.
    // With it absent, mask0 stays -1 and the reflective path runs.
    return if (mask0 == 0xfffffffe.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      @Suppress("UNCHECKED_CAST")
      ForterConfigJson(
          site_id = siteId,
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor = this.constructorRef ?:
          ForterConfigJson::class.java.getDeclaredConstructor(String::class.java, Int::class.javaPrimitiveType,
              Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The mask tells the synthetic constructor which parameters get defaults, and the trailing
      // null fills the marker slot.
      localConstructor.newInstance(
          siteId,
          mask0,
          null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, value_: ForterConfigJson?): Unit {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("site_id")
    nullableStringAdapter.toJson(writer, value_.site_id)
    writer.endObject()
  }

  /**
   * Caches the looked-up constructor. Concurrent first calls may each look it up, but they store
   * equivalent references.
   */
  @Volatile
  private var constructorRef: Constructor<ForterConfigJson>? = null
}
