/*
 * Converts between a JSON object and KtvScoreSettleJson with Moshi. fromJson matches each key by
 * its index in options and reads the value through a delegate adapter taken from the Moshi
 * instance at construction. It clears one bit of a mask per key seen, and the mask then picks
 * either the plain constructor or the Kotlin defaults constructor, which is found reflectively and
 * kept in constructorRef. toJson writes the same eight keys in a fixed order through the same
 * delegates.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.`internal`.Util
import java.lang.reflect.Constructor

public class KtvScoreSettleJsonJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<KtvScoreSettleJson>() {
  /**
   * selectName returns a key's position in this list, or -1 for any other key. Position n must
   * stay paired with branch n and with mask bit 1 shl n in fromJson, so reordering names means
   * renumbering both.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("score_list", "level_url",
      "total_score", "song_name", "mid", "Name", "avatar", "show_duration")

  private val nullableListOfKtvScoreJsonAdapter: JsonAdapter<List<KtvScoreJson>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, KtvScoreJson::class.java), emptySet(),
      "score_list")

  /**
   * One adapter serves level_url, song_name, Name and avatar, since all four are nullable strings.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "level_url")

  private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType,
      emptySet(), "total_score")

  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "mid")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "show_duration")

  /**
   * Set by the first fromJson call that needs the defaults constructor. It is volatile so a
   * reference stored by one thread is seen by others, and a race only repeats the lookup.
   */
  @Volatile
  private var constructorRef: Constructor<KtvScoreSettleJson>? = null

  /**
   * Capacity 40 is the exact result length: 21 characters of prefix, 18 of class name and 1
   * closing parenthesis.
   */
  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("KtvScoreSettleJson").append(')')
    }

  override fun fromJson(reader: JsonReader): KtvScoreSettleJson {
    var score_list: List<KtvScoreJson>? = null
    var level_url: String? = null
    var total_score: Double? = null
    var song_name: String? = null
    var mid: Long? = null
    var Name: String? = null
    var avatar: String? = null
    var show_duration: Int? = null
    // Each cleared bit marks a parameter that was present in the JSON
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          score_list = nullableListOfKtvScoreJsonAdapter.fromJson(reader)
          // A key present with JSON null still clears its bit, so null is passed instead of the
          // parameter's default. A repeated key overwrites the earlier value.
          mask0 = mask0 and 0x1.inv()
        }
        1 -> {
          level_url = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x2.inv()
        }
        2 -> {
          total_score = nullableDoubleAdapter.fromJson(reader)
          mask0 = mask0 and 0x4.inv()
        }
        3 -> {
          song_name = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x8.inv()
        }
        4 -> {
          mid = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and 0x10.inv()
        }
        5 -> {
          Name = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x20.inv()
        }
        6 -> {
          avatar = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x40.inv()
        }
        7 -> {
          show_duration = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0x80.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Eight keys use bits 0 to 7, so when all are seen mask0 is -1 with its low eight bits
    // cleared, which is 0xFFFFFF00 or -256.
    if (mask0 == -256) {
      // All parameters with defaults are set, invoke the constructor directly
      return KtvScoreSettleJson(
        score_list = score_list,
        level_url = level_url,
        total_score = total_score,
        song_name = song_name,
        mid = mid,
        Name = Name,
        avatar = avatar,
        show_duration = show_duration
      )
    }
    // Reflectively invoke the synthetic defaults constructor
    val localConstructor: Constructor<KtvScoreSettleJson> = this.constructorRef
        ?: KtvScoreSettleJson::class.java.getDeclaredConstructor(List::class.java, String::class.java,
        Double::class.javaObjectType, String::class.java, Long::class.javaObjectType, String::class.java,
        String::class.java, Int::class.javaObjectType, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    // Arguments follow the order given to getDeclaredConstructor, with mask0 just before the
    // marker, and each still-set bit makes that parameter take its default. For JSON holding only
    // score_list and mid, bits 0x1 and 0x10 clear, mask0 is -18, and the other six parameters
    // default.
    return localConstructor.newInstance(
      score_list,
      level_url,
      total_score,
      song_name,
      mid,
      Name,
      avatar,
      show_duration,
      mask0,
      /* DefaultConstructorMarker */ null
    )
  }

  /**
   * Every key is written, null values included, each going out as JSON null unless the writer
   * drops null members.
   */
  override fun toJson(writer: JsonWriter, value_: KtvScoreSettleJson?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("score_list")
    nullableListOfKtvScoreJsonAdapter.toJson(writer, value_.score_list)
    writer.name("level_url")
    nullableStringAdapter.toJson(writer, value_.level_url)
    writer.name("total_score")
    nullableDoubleAdapter.toJson(writer, value_.total_score)
    writer.name("song_name")
    nullableStringAdapter.toJson(writer, value_.song_name)
    writer.name("mid")
    nullableLongAdapter.toJson(writer, value_.mid)
    writer.name("Name")
    nullableStringAdapter.toJson(writer, value_.Name)
    writer.name("avatar")
    nullableStringAdapter.toJson(writer, value_.avatar)
    writer.name("show_duration")
    nullableIntAdapter.toJson(writer, value_.show_duration)
    writer.endObject()
  }
}
