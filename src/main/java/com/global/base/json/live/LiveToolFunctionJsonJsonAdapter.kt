/*
 * Converts LiveToolFunctionJson to and from a JSON object with thirteen keys, name through
 * game_id. fromJson keeps one local per key and one mask bit per key index, clearing the bit as
 * the key arrives and skipping unknown keys. With all thirteen seen it calls the plain
 * constructor. Otherwise it calls the cached synthetic defaults constructor with the mask, so
 * unseen parameters get defaults. toJson writes the thirteen keys in the same order and leaves
 * RocketJson, TurntableInfoJson and CloseToastInfoJson to the adapters the Moshi instance
 * supplies.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class LiveToolFunctionJsonJsonAdapter(moshi: Moshi) : JsonAdapter<LiveToolFunctionJson>() {
  /**
   * Indices follow this order, 0 name to 12 game_id, and key i owns bit 1 shl i in mask0.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("name", "icon", "url", "is_show",
      "type", "rocket_info", "turntable_info", "from", "red", "close_toast_flag",
      "close_toast_info", "background_color", "game_id")

  /**
   * One String adapter serves name, icon, url, from and background_color.
   */
  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "name")

  /**
   * Boxed Boolean for is_show, red and close_toast_flag, so a JSON null becomes null.
   */
  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "is_show")

  /**
   * Boxed Int shared by type and game_id.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> =
      moshi.adapter(Int::class.javaObjectType, emptySet(), "type")

  /**
   * Nested rocket_info objects go to whatever adapter this Moshi instance returns for RocketJson.
   */
  private val nullableRocketJsonAdapter: JsonAdapter<RocketJson?> =
      moshi.adapter(RocketJson::class.java, emptySet(), "rocket_info")

  /**
   * Same delegation for turntable_info.
   */
  private val nullableTurntableInfoJsonAdapter: JsonAdapter<TurntableInfoJson?> =
      moshi.adapter(TurntableInfoJson::class.java, emptySet(), "turntable_info")

  /**
   * Same delegation for close_toast_info.
   */
  private val nullableCloseToastInfoJsonAdapter: JsonAdapter<CloseToastInfoJson?> =
      moshi.adapter(CloseToastInfoJson::class.java, emptySet(), "close_toast_info")

  /**
   * Filled on the first object that lacks a key; Volatile makes the cached constructor visible
   * across threads.
   */
  @Volatile
  private var constructorRef: Constructor<LiveToolFunctionJson>? = null

  override fun toString(): String = "GeneratedJsonAdapter(LiveToolFunctionJson)"

  override fun fromJson(reader: JsonReader): LiveToolFunctionJson {
    var name: String? = null
    var icon: String? = null
    var url: String? = null
    var is_show: Boolean? = null
    var type: Int? = null
    var rocket_info: RocketJson? = null
    var turntable_info: TurntableInfoJson? = null
    var from: String? = null
    var red: Boolean? = null
    var close_toast_flag: Boolean? = null
    var close_toast_info: CloseToastInfoJson? = null
    var background_color: String? = null
    var game_id: Int? = null
    // All 32 bits set, and only the low 13 are ever cleared. Example: a JSON holding only name and
    // type gives 0xffffffff and 0xfffffffe and 0xffffffef = 0xffffffee.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // Any key outside options gives -1.
      when (reader.selectName(options)) {
        0 -> {
          name = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          icon = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          url = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          // A JSON null clears the bit too, so the object gets null rather than the class default.
          is_show = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          type = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          // Bit 5 is 0x20, so its inverse is 0xffffffdf.
          rocket_info = nullableRocketJsonAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          turntable_info = nullableTurntableInfoJsonAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          from = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
          red = nullableBooleanAdapter.fromJson(reader)
          // From index 8 the cleared bit moves into the third hex digit: bit 8 is 0x100, so the
          // constant is 0xfffffeff.
          mask0 = mask0 and 0xfffffeff.toInt()
        }
        9 -> {
          close_toast_flag = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffdff.toInt()
        }
        10 -> {
          close_toast_info = nullableCloseToastInfoJsonAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffbff.toInt()
        }
        11 -> {
          background_color = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffff7ff.toInt()
        }
        12 -> {
          game_id = nullableIntAdapter.fromJson(reader)
          // Last key, bit 12 (0x1000).
          mask0 = mask0 and 0xffffefff.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Skips the unknown key's entire value, even a nested object or array.
          reader.skipValue()
        }
      }
    }
    // Consumes the closing brace of this object, leaving the reader after it.
    reader.endObject()
    // 0xffffe000 has bits 0 to 12 all cleared, reached only when each key appeared at least once.
    // A repeated key clears the same bit again, and its later value wins.
    if (mask0 == 0xffffe000.toInt()) {
      // Every parameter was read, so no default and no reflection is needed.
      return LiveToolFunctionJson(
          name = name,
          icon = icon,
          url = url,
          is_show = is_show,
          type = type,
          rocket_info = rocket_info,
          turntable_info = turntable_info,
          from = from,
          red = red,
          close_toast_flag = close_toast_flag,
          close_toast_info = close_toast_info,
          background_color = background_color,
          game_id = game_id
      )
    } else {
      // Types must match the constructor's parameters exactly and in order, followed by the int
      // mask and the marker class. A mismatch makes getDeclaredConstructor throw
      // NoSuchMethodException.
      val localConstructor: Constructor<LiveToolFunctionJson> = this.constructorRef ?:
          LiveToolFunctionJson::class.java.getDeclaredConstructor(
              String::class.java,
              String::class.java,
              String::class.java,
              Boolean::class.javaObjectType,
              Int::class.javaObjectType,
              RocketJson::class.java,
              TurntableInfoJson::class.java,
              String::class.java,
              Boolean::class.javaObjectType,
              Boolean::class.javaObjectType,
              CloseToastInfoJson::class.java,
              String::class.java,
              Int::class.javaObjectType,
              Int::class.javaPrimitiveType,
              Util.DEFAULT_CONSTRUCTOR_MARKER
          ).also { this.constructorRef = it }
      // The mask tells the constructor which parameters to default, and the last argument fills
      // the marker slot. Example: mask 0xffffffee keeps name and type from the JSON and defaults
      // the other eleven.
      return localConstructor.newInstance(
          name,
          icon,
          url,
          is_show,
          type,
          rocket_info,
          turntable_info,
          from,
          red,
          close_toast_flag,
          close_toast_info,
          background_color,
          game_id,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: LiveToolFunctionJson?) {
    // A null tool function cannot be written as an object; wrap the adapter with nullSafe() to
    // emit null instead.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Keys are written in options order, though reading does not depend on key order.
    writer.beginObject()
    writer.name("name")
    nullableStringAdapter.toJson(writer, value_.name)
    writer.name("icon")
    nullableStringAdapter.toJson(writer, value_.icon)
    writer.name("url")
    nullableStringAdapter.toJson(writer, value_.url)
    writer.name("is_show")
    nullableBooleanAdapter.toJson(writer, value_.is_show)
    writer.name("type")
    nullableIntAdapter.toJson(writer, value_.type)
    writer.name("rocket_info")
    // Nested values are written by their own adapters, which also handle a null value.
    nullableRocketJsonAdapter.toJson(writer, value_.rocket_info)
    writer.name("turntable_info")
    nullableTurntableInfoJsonAdapter.toJson(writer, value_.turntable_info)
    writer.name("from")
    nullableStringAdapter.toJson(writer, value_.from)
    writer.name("red")
    nullableBooleanAdapter.toJson(writer, value_.red)
    writer.name("close_toast_flag")
    nullableBooleanAdapter.toJson(writer, value_.close_toast_flag)
    writer.name("close_toast_info")
    nullableCloseToastInfoJsonAdapter.toJson(writer, value_.close_toast_info)
    writer.name("background_color")
    nullableStringAdapter.toJson(writer, value_.background_color)
    writer.name("game_id")
    nullableIntAdapter.toJson(writer, value_.game_id)
    writer.endObject()
  }
}
