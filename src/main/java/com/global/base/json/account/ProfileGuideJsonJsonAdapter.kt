/*
 * Maps ProfileGuideJson to and from a JSON object with keys show, title and gift_list. Each value
 * goes through a nullable adapter, and the list adapter decodes every element as
 * ProfileGuideGiftJson. fromJson clears one mask bit for each key it reads and uses reflection
 * only when a key is absent. toJson writes the three keys in order.
 */
package com.global.base.json.account

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.util.ArrayList

internal class ProfileGuideJsonJsonAdapter(moshi: Moshi) : JsonAdapter<ProfileGuideJson>() {
  private val options: JsonReader.Options = JsonReader.Options.of("show", "title", "gift_list")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
      emptySet(), "show")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "title")

  /**
   * Requesting the parameterized ArrayList<ProfileGuideGiftJson> type lets Moshi supply an element
   * adapter for the gift entries.
   */
  private val nullableArrayListOfProfileGuideGiftJsonAdapter:
      JsonAdapter<ArrayList<ProfileGuideGiftJson>?> =
      moshi.adapter(Types.newParameterizedType(ArrayList::class.java,
      ProfileGuideGiftJson::class.java), emptySet(), "gift_list")

  @Volatile
  private var constructorRef: Constructor<ProfileGuideJson>? = null

  override fun toString(): String = "GeneratedJsonAdapter(ProfileGuideJson)"

  override fun fromJson(reader: JsonReader): ProfileGuideJson {
    var show: Boolean? = null
    var title: String? = null
    var gift_list: ArrayList<ProfileGuideGiftJson>? = null
    // Bit 0 tracks show, bit 1 title and bit 2 gift_list; a bit still set after the loop means
    // that key never appeared.
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          show = nullableBooleanAdapter.fromJson(reader)
          mask = mask and 0xfffffffe.toInt()
        }
        1 -> {
          title = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xfffffffd.toInt()
        }
        2 -> {
          gift_list = nullableArrayListOfProfileGuideGiftJsonAdapter.fromJson(reader)
          mask = mask and 0xfffffffb.toInt()
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // All three keys read clears the low three bits, leaving 0xfffffff8.
    if (mask == 0xfffffff8.toInt()) {
      return ProfileGuideJson(
          show = show,
          title = title,
          gift_list = gift_list
      )
    } else {
      // For example, JSON {"title":"x"} gives mask 0xfffffffd, so show and gift_list fall back to
      // their null defaults. The list parameter is looked up as raw ArrayList because generic
      // types are erased at runtime.
      val localConstructor: Constructor<ProfileGuideJson> = this.constructorRef ?:
          ProfileGuideJson::class.java.getDeclaredConstructor(Boolean::class.javaObjectType,
          String::class.java, ArrayList::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // Passes the mask followed by null for the constructor-marker parameter.
      return localConstructor.newInstance(show, title, gift_list, mask, null)
    }
  }

  override fun toJson(writer: JsonWriter, value: ProfileGuideJson?) {
    // Only non-null values can be written, so null input fails at once instead of producing a
    // partial object.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("show")
    nullableBooleanAdapter.toJson(writer, value.show)
    writer.name("title")
    nullableStringAdapter.toJson(writer, value.title)
    writer.name("gift_list")
    // Each element is written through the ProfileGuideGiftJson adapter resolved for the list type.
    nullableArrayListOfProfileGuideGiftJsonAdapter.toJson(writer, value.gift_list)
    writer.endObject()
  }
}
