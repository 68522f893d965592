/*
 * Converts GiftDataJson to and from JSON with Moshi. fromJson matches keys through options and
 * decodes values with delegates built once. It tracks in mask0 which defaulted properties were
 * read, then picks either the direct constructor or the cached reflective one. tab takes no part
 * in the mask because it has no default. toJson writes all four names in order.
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

class GiftDataJsonJsonAdapter(
  moshi: Moshi
) : JsonAdapter<GiftDataJson>() {
  /**
   * Indices 0 to 3 drive the when in fromJson, so the order here must match it.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("tab_id", "tab", "is_star_tab",
      "list")

  /**
   * A non-null Int adapter, so tab_id cannot be stored as null.
   */
  private val intAdapter: JsonAdapter<Int>
      = moshi.adapter(Int::class.java, emptySet(), "tab_id")
  private val nullableStringAdapter: JsonAdapter<String?>
      = moshi.adapter(String::class.java, emptySet(), "tab")
  private val nullableBooleanAdapter: JsonAdapter<Boolean?>
      = moshi.adapter(Boolean::class.javaObjectType, emptySet(), "is_star_tab")
  private val nullableArrayListOfGiftJsonAdapter: JsonAdapter<ArrayList<GiftJson>?> =
      moshi.adapter(Types.newParameterizedType(ArrayList::class.java, GiftJson::class.java),
      emptySet(), "list")

  @Volatile
  private var constructorRef: Constructor<GiftDataJson>? = null

  override fun toString(): String = buildString(34) { append("GeneratedJsonAdapter(").append("GiftDataJson").append(')') }

  override fun fromJson(reader: JsonReader): GiftDataJson {
    var tab_id: Int = 0
    var tab: String? = null
    var is_star_tab: Boolean? = null
    var list: ArrayList<GiftJson>? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null for tab_id fails here with an exception naming the property and the
          // reader's path; a missing key instead leaves the default 0.
          tab_id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tab_id", "tab_id",
              reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        // tab has no default, so it leaves mask0 alone; if the key is absent, tab stays null and
        // null is passed to the constructor.
        1 -> tab = nullableStringAdapter.fromJson(reader)
        2 -> {
          is_star_tab = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          list = nullableArrayListOfGiftJsonAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Bits 0, 2 and 3 belong to tab_id, is_star_tab and list, and bit 1 (tab) is never cleared, so
    // 0xfffffff2 means all three were read. Example: {"tab_id":5,"tab":"a"} leaves mask0 at
    // 0xfffffffe, so the reflective call defaults is_star_tab and list to null.
    return if (mask0 == 0xfffffff2.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      GiftDataJson(
          tab_id = tab_id,
          tab = tab,
          is_star_tab = is_star_tab,
          list = list
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor (has a trailing DefaultConstructorMarker parameter)
      val localConstructor: Constructor<GiftDataJson> = this.constructorRef ?:
          GiftDataJson::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
          String::class.java, Boolean::class.javaObjectType, ArrayList::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it
      }
      // Arguments are the four property values, mask0 as the primitive int, and null for the
      // DefaultConstructorMarker.
      localConstructor.newInstance(
          tab_id,
          tab,
          is_star_tab,
          list,
          mask0,
          null
      )
    }
  }

  /**
   * tab_id is always written as an int; the other three may be written as null.
   */
  override fun toJson(writer: JsonWriter, value_: GiftDataJson?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("tab_id")
    intAdapter.toJson(writer, value_.tab_id)
    writer.name("tab")
    nullableStringAdapter.toJson(writer, value_.tab)
    writer.name("is_star_tab")
    nullableBooleanAdapter.toJson(writer, value_.is_star_tab)
    writer.name("list")
    nullableArrayListOfGiftJsonAdapter.toJson(writer, value_.list)
    writer.endObject()
  }
}
