/*
 * Reads and writes ProfileGuideGiftJson as a JSON object with keys url and word, using one
 * nullable String adapter for both. fromJson clears a mask bit for each key it reads and skips
 * other keys. It calls the constructor directly when both keys appeared, and otherwise calls the
 * cached reflective defaults constructor.
 */
package com.global.base.json.account

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class ProfileGuideGiftJsonJsonAdapter(moshi: Moshi) : JsonAdapter<ProfileGuideGiftJson>()
    {
  private val options: JsonReader.Options = JsonReader.Options.of("url", "word")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "url")

  @Volatile
  private var constructorRef: Constructor<ProfileGuideGiftJson>? = null

  override fun toString(): String = "GeneratedJsonAdapter(ProfileGuideGiftJson)"

  override fun fromJson(reader: JsonReader): ProfileGuideGiftJson {
    var url: String? = null
    var word: String? = null
    // Bit 0 is cleared when url is read and bit 1 when word is read; set bits mark absent keys.
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          url = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xfffffffe.toInt()
        }
        1 -> {
          word = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xfffffffd.toInt()
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Both keys present leaves 0xfffffffc, with the two low bits cleared.
    if (mask == 0xfffffffc.toInt()) {
      return ProfileGuideGiftJson(
          url = url,
          word = word
      )
    } else {
      // For example, JSON with only word gives mask 0xfffffffd, so bit 0 makes url take its
      // declared default.
      val localConstructor: Constructor<ProfileGuideGiftJson> = this.constructorRef ?:
          ProfileGuideGiftJson::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      // Null fills the constructor-marker parameter that follows the mask.
      return localConstructor.newInstance(url, word, mask, null)
    }
  }

  override fun toJson(writer: JsonWriter, value: ProfileGuideGiftJson?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    // Both keys are always named, in the same order as options.
    writer.name("url")
    nullableStringAdapter.toJson(writer, value.url)
    writer.name("word")
    nullableStringAdapter.toJson(writer, value.word)
    writer.endObject()
  }
}
