/*
 * Converts between JSON objects and MicDressJson for Moshi using five keys. fromJson reads the
 * keys in any order, skips unknown ones and clears one bit of mask0 for each key it recognises.
 * When all five keys are present it calls the constructor directly; otherwise it calls the cached
 * Kotlin defaults constructor, so missing parameters take their defaults. toJson writes all five
 * properties in the order of the options list.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class MicDressJsonJsonAdapter(moshi: Moshi) : JsonAdapter<MicDressJson>() {
  /**
   * The index of each name in this list is both the selectName result and the mask bit: msgText is
   * index 0 with bit 0x0001, and type is index 4 with bit 0x0010.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("msgText", "emojiUrl", "onVoice",
      "onMic", "type")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "msgText")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "onVoice")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "type")

  @Volatile
  private var constructorRef: Constructor<MicDressJson>? = null

  /**
   * 34 is 21 for "GeneratedJsonAdapter(", plus 12 for "MicDressJson", plus 1 for the closing
   * parenthesis.
   */
  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("MicDressJson").append(')')
  }

  override fun fromJson(reader: JsonReader): MicDressJson {
    var msgText: String? = null
    var emojiUrl: String? = null
    var onVoice: Boolean? = null
    var onMic: Boolean? = null
    // Set to 0 instead of null so the reflective call can unbox it into the primitive int slot;
    // the defaults constructor discards it while bit 0x0010 is set, so the class default applies.
    var type: Int? = 0
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          msgText = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x0001.inv()
        }
        1 -> {
          emojiUrl = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x0002.inv()
        }
        2 -> {
          onVoice = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 0x0004.inv()
        }
        3 -> {
          onMic = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 0x0008.inv()
        }
        4 -> {
          type = intAdapter.fromJson(reader)
          // An explicit JSON null for the non-null type field fails here instead of quietly
          // falling back to the default.
          if (type == null) {
            throw Util.unexpectedNull("type", "type", reader)
          }
          mask0 = mask0 and 0x0010.inv()
        }
      }
    }
    reader.endObject()
    // 0xffffffe0 means bits 0 to 4 are all cleared; for example, {"type":2} on its own gives
    // 0xffffffef, which takes the reflective path with the first four parameters defaulted.
    if (mask0 == 0xffffffe0.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      
      return MicDressJson(
        msgText = msgText,
        emojiUrl = emojiUrl,
        onVoice = onVoice,
        onMic = onMic,
        type = type!!
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor (invoked when any parameters with
      // defaults are absent)
      @Suppress("UNCHECKED_CAST")
      val localConstructor = this.constructorRef ?: MicDressJson::class.java.getDeclaredConstructor(
          String::class.java, String::class.java, Boolean::class.javaObjectType,
          Boolean::class.javaObjectType, Int::class.java, Int::class.java,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      
      // The arguments are the five values in declared order, then mask0 and a null marker; the
      // constructor replaces each value whose bit is still set with its default.
      return localConstructor.newInstance(
        msgText,
        emojiUrl,
        onVoice,
        onMic,
        type,
        mask0,
        null
      )
    }
  }

  /**
   * Writes null-valued properties too, and refuses a null object unless the adapter is wrapped
   * with nullSafe().
   */
  override fun toJson(writer: JsonWriter, value_: MicDressJson?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("msgText")
    nullableStringAdapter.toJson(writer, value_.msgText)
    writer.name("emojiUrl")
    nullableStringAdapter.toJson(writer, value_.emojiUrl)
    writer.name("onVoice")
    nullableBooleanAdapter.toJson(writer, value_.onVoice)
    writer.name("onMic")
    nullableBooleanAdapter.toJson(writer, value_.onMic)
    writer.name("type")
    intAdapter.toJson(writer, value_.type)
    writer.endObject()
  }
}
