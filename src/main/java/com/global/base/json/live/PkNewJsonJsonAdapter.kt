/*
 * Converts JSON objects to and from PkNewJson using Moshi. fromJson matches each key against
 * options, reads its value with the Int, Long, seat-list or team-map delegate, and clears the
 * matching bit in mask; unknown keys are skipped. After endObject, the mask picks either the
 * direct constructor or the reflective defaults constructor, which is cached in constructorRef.
 * toJson writes all eight keys in the same order as options.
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

class PkNewJsonJsonAdapter(moshi: Moshi) : JsonAdapter<PkNewJson>() {
  /**
   * Indices 0 to 7 follow this order, and the when branches and mask bits 0 to 7 must stay in step
   * with it.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("pk_status", "pk_time",
      "countdown", "close_mid", "prepare_send_mid", "start_send_mid", "seat_list", "team_list")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "pk_status")

  /**
   * The five Long fields pk_time, countdown, close_mid, prepare_send_mid and start_send_mid all
   * share this one adapter.
   */
  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "pk_time")

  /**
   * The parameterized type lets Moshi find the element adapter for PkSeatJson.
   */
  private val nullableArrayListOfPkSeatJsonAdapter: JsonAdapter<ArrayList<PkSeatJson>?> =
      moshi.adapter(Types.newParameterizedType(ArrayList::class.java, PkSeatJson::class.java),
      emptySet(), "seat_list")

  /**
   * JSON object names are strings, so this map adapter has to produce the Int keys from them.
   */
  private val nullableMapOfIntPkTeamJsonAdapter: JsonAdapter<Map<Int, PkTeamJson>?> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, Int::class.javaObjectType,
      PkTeamJson::class.java), emptySet(), "team_list")

  /**
   * Holds the reflectively found constructor after its first use, so later partial objects skip
   * the lookup.
   */
  @Volatile
  private var constructorRef: Constructor<PkNewJson>? = null

  override fun toString(): String = buildString(31) {
      append("GeneratedJsonAdapter(").append("PkNewJson").append(')') }

  override fun fromJson(reader: JsonReader): PkNewJson {
    var pk_status: Int? = null
    var pk_time: Long? = null
    var countdown: Long? = null
    var close_mid: Long? = null
    var prepare_send_mid: Long? = null
    var start_send_mid: Long? = null
    var seat_list: ArrayList<PkSeatJson>? = null
    var team_list: Map<Int, PkTeamJson>? = null
    // Bit n stands for options index n; keys that never appear leave their bits set.
    var mask: Int = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          pk_status = nullableIntAdapter.fromJson(reader)
          mask = mask and (0xfffffffe).toInt()
        }
        1 -> {
          pk_time = nullableLongAdapter.fromJson(reader)
          mask = mask and (0xfffffffd).toInt()
        }
        2 -> {
          countdown = nullableLongAdapter.fromJson(reader)
          mask = mask and (0xfffffffb).toInt()
        }
        3 -> {
          close_mid = nullableLongAdapter.fromJson(reader)
          mask = mask and (0xfffffff7).toInt()
        }
        4 -> {
          prepare_send_mid = nullableLongAdapter.fromJson(reader)
          mask = mask and (0xffffffef).toInt()
        }
        5 -> {
          start_send_mid = nullableLongAdapter.fromJson(reader)
          mask = mask and (0xffffffdf).toInt()
        }
        6 -> {
          seat_list = nullableArrayListOfPkSeatJsonAdapter.fromJson(reader)
          mask = mask and (0xffffffbf).toInt()
        }
        7 -> {
          team_list = nullableMapOfIntPkTeamJsonAdapter.fromJson(reader)
          // Clears bit 7, the last of the eight field bits.
          mask = mask and (0xffffff7f).toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Unknown keys are consumed together with their values so parsing goes on.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffff00 means all eight keys appeared. For example, if only pk_status and countdown are
    // present, bits 0 and 2 are cleared, giving 0xfffffffa; the reflective branch then runs and
    // the other six fields take their null defaults.
    return if (mask == 0xffffff00.toInt()) {
      // All parameters with defaults are present, call the primary constructor directly
      PkNewJson(
          pk_status = pk_status,
          pk_time = pk_time,
          countdown = countdown,
          close_mid = close_mid,
          prepare_send_mid = prepare_send_mid,
          start_send_mid = start_send_mid,
          seat_list = seat_list,
          team_list = team_list
      )
    } else {
      // At least one parameter with a default is absent, so invoke the defaults constructor reflectively
      val localConstructor: Constructor<PkNewJson> = this.constructorRef ?:
          PkNewJson::class.java.getDeclaredConstructor(Int::class.javaObjectType,
          Long::class.javaObjectType, Long::class.javaObjectType, Long::class.javaObjectType,
          Long::class.javaObjectType, Long::class.javaObjectType, ArrayList::class.java,
          Map::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
          .also { this.constructorRef = it }
      // The arguments must follow the parameter types given to getDeclaredConstructor; ArrayList
      // and Map are raw there because generics are erased.
      localConstructor.newInstance(
          pk_status,
          pk_time,
          countdown,
          close_mid,
          prepare_send_mid,
          start_send_mid,
          seat_list,
          team_list,
          mask,
          /*DefaultConstructorMarker*/null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: PkNewJson?) {
    if (value_ == null) {
      // Callers needing null output must wrap this adapter with nullSafe().
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every field is written even when it is null, and the delegate adapters handle null values.
    writer.beginObject()
    writer.name("pk_status")
    nullableIntAdapter.toJson(writer, value_.pk_status)
    writer.name("pk_time")
    nullableLongAdapter.toJson(writer, value_.pk_time)
    writer.name("countdown")
    nullableLongAdapter.toJson(writer, value_.countdown)
    writer.name("close_mid")
    nullableLongAdapter.toJson(writer, value_.close_mid)
    writer.name("prepare_send_mid")
    nullableLongAdapter.toJson(writer, value_.prepare_send_mid)
    writer.name("start_send_mid")
    nullableLongAdapter.toJson(writer, value_.start_send_mid)
    writer.name("seat_list")
    nullableArrayListOfPkSeatJsonAdapter.toJson(writer, value_.seat_list)
    writer.name("team_list")
    nullableMapOfIntPkTeamJsonAdapter.toJson(writer, value_.team_list)
    writer.endObject()
  }
}
