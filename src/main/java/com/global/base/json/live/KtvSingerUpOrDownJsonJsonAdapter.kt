/*
 * Reads and writes KtvSingerUpOrDownJson as a JSON object through Moshi, with seven keys mapped to
 * the data class properties of the same names. Delegate adapters for Int, String and the reward
 * list come from the Moshi instance once per adapter. fromJson tracks the keys it sees in a bit
 * mask and uses it to choose between the direct constructor and the reflective defaults
 * constructor cached in constructorRef, while toJson emits every key in options order.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.`internal`.Util
import java.lang.reflect.Constructor

public class KtvSingerUpOrDownJsonJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<KtvSingerUpOrDownJson>() {
  /**
   * Positions here are the indices selectName returns; position n belongs to branch n and to mask
   * bit 1 shl n in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("type", "icon", "previous_icon",
      "sound", "text", "lottie_url", "reward_list")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "type")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "icon")

  private val nullableListOfKtvRewardJsonAdapter: JsonAdapter<List<KtvRewardJson>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, KtvRewardJson::class.java), emptySet(),
      "reward_list")

  /**
   * Filled by the first fromJson call that misses a key; it is volatile so other threads see the
   * stored constructor.
   */
  @Volatile
  private var constructorRef: Constructor<KtvSingerUpOrDownJson>? = null

  /**
   * 43 is 21 characters for the prefix, 21 for the class name and 1 for the parenthesis.
   */
  override fun toString(): String = buildString(43) {
      append("GeneratedJsonAdapter(").append("KtvSingerUpOrDownJson").append(')')
    }

  override fun fromJson(reader: JsonReader): KtvSingerUpOrDownJson {
    var type: Int? = null
    var icon: String? = null
    var previous_icon: String? = null
    var sound: String? = null
    var text: String? = null
    var lottie_url: String? = null
    var reward_list: List<KtvRewardJson>? = null
    // Each cleared bit marks a parameter that was present in the JSON
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          type = nullableIntAdapter.fromJson(reader)
          // The bit clears even for JSON null. Since every default in the data class is null, a
          // missing key and an explicit null yield the same property value.
          mask0 = mask0 and 0x1.inv()
        }
        1 -> {
          icon = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x2.inv()
        }
        2 -> {
          previous_icon = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x4.inv()
        }
        3 -> {
          sound = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x8.inv()
        }
        4 -> {
          text = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x10.inv()
        }
        5 -> {
          lottie_url = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x20.inv()
        }
        6 -> {
          reward_list = nullableListOfKtvRewardJsonAdapter.fromJson(reader)
          mask0 = mask0 and 0x40.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // With seven keys in bits 0 to 6, having all present leaves mask0 as -1 with the low seven
    // bits cleared, which is -128.
    if (mask0 == -128) {
      // All parameters with defaults are set, invoke the constructor directly
      return KtvSingerUpOrDownJson(
        type = type,
        icon = icon,
        previous_icon = previous_icon,
        sound = sound,
        text = text,
        lottie_url = lottie_url,
        reward_list = reward_list
      )
    }
    // Reflectively invoke the synthetic defaults constructor
    val localConstructor: Constructor<KtvSingerUpOrDownJson> = this.constructorRef
        ?: KtvSingerUpOrDownJson::class.java.getDeclaredConstructor(Int::class.javaObjectType,
        String::class.java, String::class.java, String::class.java, String::class.java,
        String::class.java, List::class.java, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    // Set bits in mask0 mark parameters to default. For {"type":1,"text":"hi"}, bits 0x1 and 0x10
    // clear, mask0 becomes -18, and icon, previous_icon, sound, lottie_url and reward_list default
    // to null.
    return localConstructor.newInstance(
      type,
      icon,
      previous_icon,
      sound,
      text,
      lottie_url,
      reward_list,
      mask0,
      /* DefaultConstructorMarker */ null
    )
  }

  /**
   * A null root value throws instead of writing null. Null properties are still written, as JSON
   * null unless the writer omits null members.
   */
  override fun toJson(writer: JsonWriter, value_: KtvSingerUpOrDownJson?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("type")
    nullableIntAdapter.toJson(writer, value_.type)
    writer.name("icon")
    nullableStringAdapter.toJson(writer, value_.icon)
    writer.name("previous_icon")
    nullableStringAdapter.toJson(writer, value_.previous_icon)
    writer.name("sound")
    nullableStringAdapter.toJson(writer, value_.sound)
    writer.name("text")
    nullableStringAdapter.toJson(writer, value_.text)
    writer.name("lottie_url")
    nullableStringAdapter.toJson(writer, value_.lottie_url)
    writer.name("reward_list")
    nullableListOfKtvRewardJsonAdapter.toJson(writer, value_.reward_list)
    writer.endObject()
  }
}
