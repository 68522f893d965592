/*
 * Converts LiveVfxson objects to and from JSON objects with Moshi. The JSON keys are the same as
 * the constructor parameter names. fromJson reads the keys in any order into local variables,
 * handing each value to a per-type adapter. It keeps a bitmask of which defaulted parameters were
 * actually present, then either calls the constructor directly or calls the Kotlin
 * default-arguments constructor through cached reflection. toJson writes all 22 properties in a
 * fixed order using the same adapters.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Each delegate adapter is fetched once from the Moshi instance when this adapter is built and
 * reused for every read and write, so the Moshi passed in must already know how to handle
 * LanguageJson and AvatarLocationJson.
 */
class LiveVfxsonJsonAdapter(
  moshi: Moshi
) : JsonAdapter<LiveVfxson>() {
  /**
   * fromJson matches on the position of each key in this list, so reordering or inserting names
   * here changes which branch handles each key.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "type",
      "backpack_icon", "expire_status", "et", "wel_msg_map", "svg_url", "bg_url", "car_url",
      "big_car_url", "light_url", "avatar_url", "show_avatar", "time", "sound", "show_effect_avatar",
      "avatar_location", "svga_avatar_key", "show_join_bar", "profile_show", "hd_car_url")

  /**
   * The last argument is only a field name that Moshi can use in messages; this one Long adapter
   * serves every Long? property.
   */
  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "id")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "name")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "type")

  /**
   * Unlike the boxed adapters, the primitive Int and Boolean adapters back non-null properties, so
   * a JSON null read through them is turned into an error by fromJson.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "expire_status")

  private val nullableLanguageJsonAdapter: JsonAdapter<LanguageJson?> =
      moshi.adapter(LanguageJson::class.java, emptySet(), "wel_msg_map")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "show_avatar")

  private val nullableAvatarLocationJsonAdapter: JsonAdapter<AvatarLocationJson?> =
      moshi.adapter(AvatarLocationJson::class.java, emptySet(), "avatar_location")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "profile_show")

  /**
   * The reflective constructor is looked up at most once per adapter in the normal case; if two
   * threads race, both find the same constructor and the second write is harmless.
   */
  @Volatile
  private var constructorRef: Constructor<LiveVfxson>? = null

  override fun toString(): String = "GeneratedJsonAdapter(${"LiveVfxson"})"

  /**
   * Reads one JSON object and fails on JSON null for any non-null property. Keys that do not
   * appear leave their local at its initial value, and the mask decides whether the class default
   * replaces it.
   */
  override fun fromJson(reader: JsonReader): LiveVfxson {
    var id: Long? = null
    var name: String? = null
    var type: Int? = null
    var backpack_icon: String? = null
    var expire_status: Int = 0
    var et: Int = 0
    var wel_msg_map: LanguageJson? = null
    var svg_url: String? = null
    var bg_url: String? = null
    var car_url: String? = null
    var big_car_url: String? = null
    var light_url: String? = null
    var avatar_url: String? = null
    var show_avatar: Boolean? = null
    var time: Int = 0
    var sound: String? = null
    var show_effect_avatar: Boolean? = null
    var avatar_location: AvatarLocationJson? = null
    var svga_avatar_key: String? = null
    var show_join_bar: Boolean? = null
    var profile_show: Boolean = false
    var hd_car_url: String? = null
    // Starts with all bits set; bit n stands for constructor parameter n. Only parameters 4, 5, 6,
    // 14, 15, 20 and 21 (the ones with defaults) ever have their bit cleared.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the index of the key in options, or -1 for a key not in the list.
      when (reader.selectName(options)) {
        0 -> id = nullableLongAdapter.fromJson(reader)
        1 -> name = nullableStringAdapter.fromJson(reader)
        2 -> type = nullableIntAdapter.fromJson(reader)
        3 -> backpack_icon = nullableStringAdapter.fromJson(reader)
        4 -> {
          // intAdapter yields null for a JSON null, and expire_status cannot hold null, so that
          // case throws a JsonDataException naming the property and the reader path.
          expire_status = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("expire_status",
              "expire_status", reader)
          // Clears bit 4, recording that expire_status was given and its class default must not be
          // used.
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          et = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("et", "et", reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          wel_msg_map = nullableLanguageJsonAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> svg_url = nullableStringAdapter.fromJson(reader)
        8 -> bg_url = nullableStringAdapter.fromJson(reader)
        9 -> car_url = nullableStringAdapter.fromJson(reader)
        10 -> big_car_url = nullableStringAdapter.fromJson(reader)
        11 -> light_url = nullableStringAdapter.fromJson(reader)
        12 -> avatar_url = nullableStringAdapter.fromJson(reader)
        13 -> show_avatar = nullableBooleanAdapter.fromJson(reader)
        14 -> {
          time = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("time", "time", reader)
          mask0 = mask0 and 0xffffbfff.toInt()
        }
        15 -> {
          sound = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffff7fff.toInt()
        }
        16 -> show_effect_avatar = nullableBooleanAdapter.fromJson(reader)
        17 -> avatar_location = nullableAvatarLocationJsonAdapter.fromJson(reader)
        18 -> svga_avatar_key = nullableStringAdapter.fromJson(reader)
        19 -> show_join_bar = nullableBooleanAdapter.fromJson(reader)
        20 -> {
          profile_show = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("profile_show",
              "profile_show", reader)
          mask0 = mask0 and 0xffefffff.toInt()
        }
        21 -> {
          hd_car_url = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffdfffff.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffcf3f8f is -1 with bits 4, 5, 6, 14, 15, 20 and 21 cleared, so this is true only when all
    // seven defaulted keys were present. For example, JSON holding only "time" leaves mask0 =
    // 0xffffbfff, which fails this test and takes the reflective path.
    if (mask0 == 0xffcf3f8f.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return LiveVfxson(
          id = id,
          name = name,
          type = type,
          backpack_icon = backpack_icon,
          expire_status = expire_status,
          et = et,
          wel_msg_map = wel_msg_map,
          svg_url = svg_url,
          bg_url = bg_url,
          car_url = car_url,
          big_car_url = big_car_url,
          light_url = light_url,
          avatar_url = avatar_url,
          show_avatar = show_avatar,
          time = time,
          sound = sound,
          show_effect_avatar = show_effect_avatar,
          avatar_location = avatar_location,
          svga_avatar_key = svga_avatar_key,
          show_join_bar = show_join_bar,
          profile_show = profile_show,
          hd_car_url = hd_car_url
      )
    } else {
      // The constructor is cached in a local first so the volatile field is read only once per
      // call.
      @Suppress("UNCHECKED_CAST")
      var localConstructor = this.constructorRef
      if (localConstructor == null) {
        // This is the synthetic constructor Kotlin creates for default arguments. It takes the 22
        // properties, then an Int mask, then the marker type, so the parameter types must stay in
        // step with LiveVfxson's declaration.
        localConstructor = LiveVfxson::class.java.getDeclaredConstructor(Long::class.javaObjectType,
            String::class.java, Int::class.javaObjectType, String::class.java, Int::class.java,
            Int::class.java, LanguageJson::class.java, String::class.java, String::class.java,
            String::class.java, String::class.java, String::class.java, String::class.java,
            Boolean::class.javaObjectType, Int::class.java, String::class.java,
            Boolean::class.javaObjectType, AvatarLocationJson::class.java, String::class.java,
            Boolean::class.javaObjectType, Boolean::class.java, String::class.java, Int::class.java,
            Util.DEFAULT_CONSTRUCTOR_MARKER)
        this.constructorRef = localConstructor
      }
      // For every parameter whose bit in mask0 is still set, the constructor ignores the value
      // passed here and uses the default declared in LiveVfxson; the trailing null fills the
      // marker slot.
      return localConstructor!!.newInstance(
          id,
          name,
          type,
          backpack_icon,
          expire_status,
          et,
          wel_msg_map,
          svg_url,
          bg_url,
          car_url,
          big_car_url,
          light_url,
          avatar_url,
          show_avatar,
          time,
          sound,
          show_effect_avatar,
          avatar_location,
          svga_avatar_key,
          show_join_bar,
          profile_show,
          hd_car_url,
          mask0,
          null
      )
    }
  }

  /**
   * Writes every property, including null ones, through the same adapters fromJson uses, so the
   * key names and value formats match on a round trip.
   */
  override fun toJson(writer: JsonWriter, value_: LiveVfxson?) {
    if (value_ == null) {
      // A null LiveVfxson cannot be written as an object; callers that need JSON null must wrap
      // this adapter with nullSafe().
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    nullableLongAdapter.toJson(writer, value_.id)
    writer.name("name")
    nullableStringAdapter.toJson(writer, value_.name)
    writer.name("type")
    nullableIntAdapter.toJson(writer, value_.type)
    writer.name("backpack_icon")
    nullableStringAdapter.toJson(writer, value_.backpack_icon)
    writer.name("expire_status")
    intAdapter.toJson(writer, value_.expire_status)
    writer.name("et")
    intAdapter.toJson(writer, value_.et)
    writer.name("wel_msg_map")
    nullableLanguageJsonAdapter.toJson(writer, value_.wel_msg_map)
    writer.name("svg_url")
    nullableStringAdapter.toJson(writer, value_.svg_url)
    writer.name("bg_url")
    nullableStringAdapter.toJson(writer, value_.bg_url)
    writer.name("car_url")
    nullableStringAdapter.toJson(writer, value_.car_url)
    writer.name("big_car_url")
    nullableStringAdapter.toJson(writer, value_.big_car_url)
    writer.name("light_url")
    nullableStringAdapter.toJson(writer, value_.light_url)
    writer.name("avatar_url")
    nullableStringAdapter.toJson(writer, value_.avatar_url)
    writer.name("show_avatar")
    nullableBooleanAdapter.toJson(writer, value_.show_avatar)
    writer.name("time")
    intAdapter.toJson(writer, value_.time)
    writer.name("sound")
    nullableStringAdapter.toJson(writer, value_.sound)
    writer.name("show_effect_avatar")
    nullableBooleanAdapter.toJson(writer, value_.show_effect_avatar)
    writer.name("avatar_location")
    nullableAvatarLocationJsonAdapter.toJson(writer, value_.avatar_location)
    writer.name("svga_avatar_key")
    nullableStringAdapter.toJson(writer, value_.svga_avatar_key)
    writer.name("show_join_bar")
    nullableBooleanAdapter.toJson(writer, value_.show_join_bar)
    writer.name("profile_show")
    booleanAdapter.toJson(writer, value_.profile_show)
    writer.name("hd_car_url")
    nullableStringAdapter.toJson(writer, value_.hd_car_url)
    writer.endObject()
  }
}
