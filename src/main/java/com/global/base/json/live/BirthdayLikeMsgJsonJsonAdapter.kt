/*
 * Converts BirthdayLikeMsgJson to and from a JSON object with nine keys, through Moshi. fromJson
 * matches each name to an index in options and decodes it with a shared Long or String adapter.
 * Each key it reads clears its own bit in mask0. When all nine are present it calls the
 * constructor directly; otherwise it calls a reflected defaults constructor cached in
 * constructorRef. toJson writes the keys in the same order as options.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * ```
 * // Fields on the generated adapter
 * val constructorRef
 * val options
 * val nullableLongAdapter
 * val nullableStringAdapter
 *
 * // Method generation for reading the wire format.
 * override fun fromJson(reader: JsonReader): BirthdayLikeMsgJson {}
 *
 * // Method generation for writing the wire format.
 * override fun toJson(writer: JsonWriter, value_: BirthdayLikeMsgJson?) {}
 *
 * // Method generation for toString.
 * override fun toString(): String {}
 * ```
 */
class BirthdayLikeMsgJsonJsonAdapter(moshi: Moshi) : JsonAdapter<BirthdayLikeMsgJson>() {
  /**
   * Index i in this list maps to when branch i and mask bit 1 shl i, so reordering it means
   * changing all three together.
   */
  private val options: JsonReader.Options =
      JsonReader.Options.of("likes", "dynamic_url", "voice_url", "on_mic_mid", "title", "desc",
      "img_url", "toast", "duration")

  /**
   * Shared by likes, on_mic_mid and duration; the name passed in only labels the lookup.
   */
  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "likes")

  /**
   * Shared by all six String fields.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "dynamic_url")

  /**
   * Volatile so that other threads see the cached constructor; if two threads race, each does the
   * lookup and the last write wins.
   */
  @Volatile
  private var constructorRef: Constructor<BirthdayLikeMsgJson>? = null

  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("BirthdayLikeMsgJson").append(')') }

  override fun fromJson(reader: JsonReader): BirthdayLikeMsgJson {
    var likes: Long? = null
    var dynamic_url: String? = null
    var voice_url: String? = null
    var on_mic_mid: Long? = null
    var title: String? = null
    var desc: String? = null
    var img_url: String? = null
    var toast: String? = null
    var duration: Long? = null
    // Bit i stays set until key i is read, so an explicit JSON null still counts as present.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the matching index in options, or -1 for any other name.
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          likes = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and 0x1.inv()
        }
        1 -> {
          dynamic_url = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x2.inv()
        }
        2 -> {
          voice_url = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x4.inv()
        }
        3 -> {
          on_mic_mid = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and 0x8.inv()
        }
        4 -> {
          title = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x10.inv()
        }
        5 -> {
          desc = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x20.inv()
        }
        6 -> {
          img_url = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x40.inv()
        }
        7 -> {
          toast = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x80.inv()
        }
        8 -> {
          duration = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and 0x100.inv()
        }
      }
    }
    reader.endObject()
    // Clearing bits 0 through 8 of -1 leaves -1 shl 9, which is -512. A body with only title
    // clears just 0x10, giving -17, so it takes the reflected path.
    if(mask0 == -512){
      return BirthdayLikeMsgJson(
          likes = likes,
          dynamic_url = dynamic_url,
          voice_url = voice_url,
          on_mic_mid = on_mic_mid,
          title = title,
          desc = desc,
          img_url = img_url,
          toast = toast,
          duration = duration
      )
    }else{
      // The parameter types must follow the field order, then Int and the marker; a mismatch makes
      // getDeclaredConstructor throw NoSuchMethodException.
      val constructorRef = constructorRef ?: BirthdayLikeMsgJson::class.java.getDeclaredConstructor(Long::class.javaObjectType, String::class.java, String::class.java, Long::class.javaObjectType, String::class.java, String::class.java, String::class.java, String::class.java, Long::class.javaObjectType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it
      }
      // Arguments follow the same order as the lookup; the set bits in mask0 make the constructor
      // use defaults for keys that were absent.
      val result =  constructorRef.newInstance(
          likes,
          dynamic_url,
          voice_url,
          on_mic_mid,
          title,
          desc,
          img_url,
          toast,
          duration,
          mask0, // mask0
          null // DefaultConstructorMarker
      )
      return result
    }
  }

  override fun toJson(writer: JsonWriter, value_: BirthdayLikeMsgJson?) {
    // Null input is rejected; a caller has to use nullSafe to write null.
    if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    // Whether null fields appear in the output depends on the writer's serializeNulls setting, not
    // on this adapter.
    writer.beginObject()
    writer.name("likes")
    nullableLongAdapter.toJson(writer, value_.likes)
    writer.name("dynamic_url")
    nullableStringAdapter.toJson(writer, value_.dynamic_url)
    writer.name("voice_url")
    nullableStringAdapter.toJson(writer, value_.voice_url)
    writer.name("on_mic_mid")
    nullableLongAdapter.toJson(writer, value_.on_mic_mid)
    writer.name("title")
    nullableStringAdapter.toJson(writer, value_.title)
    writer.name("desc")
    nullableStringAdapter.toJson(writer, value_.desc)
    writer.name("img_url")
    nullableStringAdapter.toJson(writer, value_.img_url)
    writer.name("toast")
    nullableStringAdapter.toJson(writer, value_.toast)
    writer.name("duration")
    nullableLongAdapter.toJson(writer, value_.duration)
    writer.endObject()
  }
}
