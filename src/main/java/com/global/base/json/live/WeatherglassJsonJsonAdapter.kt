/*
 * Converts WeatherglassJson to and from a JSON object with Moshi. fromJson walks the object's
 * keys, matches each one against options, and reads its value through one of four shared nullable
 * adapters, while a bitmask records which keys appeared. It then builds the object through either
 * the primary constructor or a cached constructor that applies defaults. toJson writes every
 * property in the same fixed order.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class WeatherglassJsonJsonAdapter(moshi: Moshi) : JsonAdapter<WeatherglassJson>() {
  /**
   * The index of each name is both the value selectName returns and the bit cleared in mask0, so
   * adding or reordering names means changing the when branches and bit values together.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("msg", "show", "link", "level",
      "rate", "action", "hide", "blocked", "show_video", "send_img", "send_voice", "img_toast",
      "voice_toast", "love_gift_id", "session_id", "cur_incr_round", "max_round")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "msg")

  /**
   * javaObjectType gives the boxed Boolean class, so a JSON null reads as null instead of failing
   * as a primitive; the Int and Long adapters below work the same way.
   */
  private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
      emptySet(), "show")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "level")

  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "love_gift_id")

  /**
   * Caches the default-applying constructor found the first time a partial object is read; two
   * threads may both look it up, and the last write is kept.
   */
  @Volatile
  private var constructorRef: Constructor<WeatherglassJson>? = null

  /**
   * Keys may arrive in any order, and a repeated key overwrites the earlier value.
   */
  override fun fromJson(reader: JsonReader): WeatherglassJson {
    var msg: String? = null
    var show: Boolean? = null
    var link: String? = null
    var level: Int? = null
    var rate: Int? = null
    var action: Int? = null
    var hide: Boolean? = null
    var blocked: Boolean? = null
    var show_video: Boolean? = null
    var send_img: Boolean? = null
    var send_voice: Boolean? = null
    var img_toast: String? = null
    var voice_toast: String? = null
    var love_gift_id: Long? = null
    var session_id: Long? = null
    var cur_incr_round: Int? = null
    var max_round: Int? = null
    // Starts with all bits set, and each key read clears its own bit, from bit 0 for msg to bit 16
    // for max_round; a bit still set marks a property that needs its default. A key present with a
    // JSON null still clears its bit.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          msg = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 1.inv()
        }
        1 -> {
          show = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 2.inv()
        }
        2 -> {
          link = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 4.inv()
        }
        3 -> {
          level = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 8.inv()
        }
        4 -> {
          rate = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0x10.inv()
        }
        5 -> {
          action = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0x20.inv()
        }
        6 -> {
          hide = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 0x40.inv()
        }
        7 -> {
          blocked = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 0x80.inv()
        }
        8 -> {
          show_video = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 0x100.inv()
        }
        9 -> {
          send_img = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 0x200.inv()
        }
        10 -> {
          send_voice = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 0x400.inv()
        }
        11 -> {
          img_toast = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x800.inv()
        }
        12 -> {
          voice_toast = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x1000.inv()
        }
        13 -> {
          love_gift_id = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and 0x2000.inv()
        }
        14 -> {
          session_id = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and 0x4000.inv()
        }
        15 -> {
          cur_incr_round = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0x8000.inv()
        }
        16 -> {
          max_round = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0x10000.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue discards the whole value, including nested objects or arrays, so extra
          // fields of any shape are ignored.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // When all 17 keys appeared, mask0 is -1 with its low 17 bits cleared, which is 0xfffe0000,
    // and the values go straight to the primary constructor.
    if (mask0 == 0xfffe0000.toInt()) {
      return WeatherglassJson(
          msg = msg,
          show = show,
          link = link,
          level = level,
          rate = rate,
          action = action,
          hide = hide,
          blocked = blocked,
          show_video = show_video,
          send_img = send_img,
          send_voice = send_voice,
          img_toast = img_toast,
          voice_toast = voice_toast,
          love_gift_id = love_gift_id,
          session_id = session_id,
          cur_incr_round = cur_incr_round,
          max_round = max_round
      )
    } else {
      // Otherwise the Kotlin-generated constructor takes the 17 values, then the mask as a
      // primitive int, then a marker, and each set bit makes it use that parameter's default. For
      // example, input with only msg and show gives mask0 0xfffffffc, so the other 15 properties
      // take their declared default of null.
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<WeatherglassJson> = this.constructorRef ?:
          WeatherglassJson::class.java.getDeclaredConstructor(String::class.java,
          Boolean::class.javaObjectType, String::class.java, Int::class.javaObjectType,
          Int::class.javaObjectType, Int::class.javaObjectType, Boolean::class.javaObjectType,
          Boolean::class.javaObjectType, Boolean::class.javaObjectType, Boolean::class.javaObjectType,
          Boolean::class.javaObjectType, String::class.java, String::class.java,
          Long::class.javaObjectType, Long::class.javaObjectType, Int::class.javaObjectType,
          Int::class.javaObjectType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
              .also { this.constructorRef = it }
      // The trailing null fills the marker parameter, which only distinguishes this constructor's
      // signature.
      return localConstructor.newInstance(msg, show, link, level, rate, action, hide, blocked,
          show_video, send_img, send_voice, img_toast, voice_toast, love_gift_id, session_id, cur_incr_round, max_round, mask0, null)
    }
  }

  override fun toJson(writer: JsonWriter, value_: WeatherglassJson?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every property is written in options order, and null values are passed on to the nested
    // adapters, so whether they appear in the output depends on the writer's serializeNulls
    // setting.
    writer.beginObject()
    writer.name("msg")
    nullableStringAdapter.toJson(writer, value_.msg)
    writer.name("show")
    nullableBooleanAdapter.toJson(writer, value_.show)
    writer.name("link")
    nullableStringAdapter.toJson(writer, value_.link)
    writer.name("level")
    nullableIntAdapter.toJson(writer, value_.level)
    writer.name("rate")
    nullableIntAdapter.toJson(writer, value_.rate)
    writer.name("action")
    nullableIntAdapter.toJson(writer, value_.action)
    writer.name("hide")
    nullableBooleanAdapter.toJson(writer, value_.hide)
    writer.name("blocked")
    nullableBooleanAdapter.toJson(writer, value_.blocked)
    writer.name("show_video")
    nullableBooleanAdapter.toJson(writer, value_.show_video)
    writer.name("send_img")
    nullableBooleanAdapter.toJson(writer, value_.send_img)
    writer.name("send_voice")
    nullableBooleanAdapter.toJson(writer, value_.send_voice)
    writer.name("img_toast")
    nullableStringAdapter.toJson(writer, value_.img_toast)
    writer.name("voice_toast")
    nullableStringAdapter.toJson(writer, value_.voice_toast)
    writer.name("love_gift_id")
    nullableLongAdapter.toJson(writer, value_.love_gift_id)
    writer.name("session_id")
    nullableLongAdapter.toJson(writer, value_.session_id)
    writer.name("cur_incr_round")
    nullableIntAdapter.toJson(writer, value_.cur_incr_round)
    writer.name("max_round")
    nullableIntAdapter.toJson(writer, value_.max_round)
    writer.endObject()
  }

  /**
   * The capacity of 38 is the exact result length: 21 characters for "GeneratedJsonAdapter(", 16
   * for the class name and 1 for the closing parenthesis.
   */
  override fun toString(): String = buildString(38) {
    append("GeneratedJsonAdapter(").append("WeatherglassJson").append(')')
  }
}
