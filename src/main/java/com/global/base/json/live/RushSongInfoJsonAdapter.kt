/*
 * Converts between JSON objects and RushSongInfo with Moshi, mapping each of nineteen snake_case
 * keys to the constructor parameter of the same name. Reading walks the object once and hands each
 * known key's value to a shared adapter for its type. It also records in a bitmask which keys
 * appeared. The bitmask then picks the constructor: the plain one when every key was present,
 * otherwise a default-filling one that is looked up by reflection once and cached. Writing emits
 * all nineteen keys in a fixed order through the same per-type adapters.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class RushSongInfoJsonAdapter(moshi: Moshi) : JsonAdapter<RushSongInfo>() {
  /**
   * Key order here fixes the index selectName returns, and that index is both the when branch
   * taken and the mask bit cleared, so reordering keys without changing both breaks decoding.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("rush_id", "round", "lrc",
      "name", "author", "lead_dur", "continue_dur", "lead_lrc_offset", "continue_lrc_offset",
      "start_offset", "song", "member", "is_delete", "result", "is_show", "is_open", "upload_desc",
      "total_round", "delay_dur")

  /**
   * Serves all eight Long? fields, for both reading and writing.
   */
  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "rush_id")

  /**
   * Serves all five String? fields.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "lrc")

  /**
   * Decoding of the nested member object is delegated to whatever adapter Moshi resolves for
   * RushSongMemberJson.
   */
  private val nullableRushSongMemberJsonAdapter: JsonAdapter<RushSongMemberJson?> =
      moshi.adapter(RushSongMemberJson::class.java, emptySet(), "member")

  /**
   * Serves the three Boolean? flags.
   */
  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "is_delete")

  /**
   * Serves the two Int? fields, result and total_round.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "result")

  @Volatile
  private var constructorRef: Constructor<RushSongInfo>? = null

  /**
   * Capacity 34 is the exact length of GeneratedJsonAdapter(RushSongInfo): 21 + 12 + 1 characters.
   */
  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("RushSongInfo").append(')')
  }

  /**
   * Accepts keys in any order and ignores unknown ones; a key that appears twice keeps its last
   * value.
   */
  override fun fromJson(reader: JsonReader): RushSongInfo {
    var rush_id: Long? = null
    var round: Long? = null
    var lrc: String? = null
    var name: String? = null
    var author: String? = null
    var lead_dur: Long? = null
    var continue_dur: Long? = null
    var lead_lrc_offset: Long? = null
    var continue_lrc_offset: Long? = null
    var start_offset: Long? = null
    var song: String? = null
    var member: RushSongMemberJson? = null
    var is_delete: Boolean? = null
    var result: Int? = null
    var is_show: Boolean? = null
    var is_open: Boolean? = null
    var upload_desc: String? = null
    var total_round: Int? = null
    var delay_dur: Long? = null
    // Starts with all bits set; reading key i clears bit i, so a bit still set afterwards marks a
    // key absent from the input. A key present with a JSON null still clears its bit, so that null
    // overrides any default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          rush_id = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          round = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          lrc = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          name = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          author = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          lead_dur = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          continue_dur = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          lead_lrc_offset = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
          continue_lrc_offset = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffeff.toInt()
        }
        9 -> {
          start_offset = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffdff.toInt()
        }
        10 -> {
          song = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffbff.toInt()
        }
        11 -> {
          member = nullableRushSongMemberJsonAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffff7ff.toInt()
        }
        12 -> {
          is_delete = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffefff.toInt()
        }
        13 -> {
          result = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffdfff.toInt()
        }
        14 -> {
          is_show = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffbfff.toInt()
        }
        15 -> {
          is_open = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 0xffff7fff.toInt()
        }
        16 -> {
          upload_desc = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffeffff.toInt()
        }
        17 -> {
          total_round = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffdffff.toInt()
        }
        18 -> {
          delay_dur = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffbffff.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // selectName returns -1 without consuming an unmatched name, so both the name and its
          // whole value must be skipped.
          reader.skipValue()
        }
      }
    }
    // The loop only ends once hasNext is false, so the reader is at the object's end as endObject
    // requires.
    reader.endObject()
    // All nineteen low bits cleared means every key was present, leaving 0xfff80000, so no
    // defaults are needed. Example: input with only rush_id and name clears bits 0 and 3, giving
    // 0xfffffff6, which takes the else branch.
    if (mask0 == 0xfff80000.toInt()) {
      return RushSongInfo(
        rush_id = rush_id,
        round = round,
        lrc = lrc,
        name = name,
        author = author,
        lead_dur = lead_dur,
        continue_dur = continue_dur,
        lead_lrc_offset = lead_lrc_offset,
        continue_lrc_offset = continue_lrc_offset,
        start_offset = start_offset,
        song = song,
        member = member,
        is_delete = is_delete,
        result = result,
        is_show = is_show,
        is_open = is_open,
        upload_desc = upload_desc,
        total_round = total_round,
        delay_dur = delay_dur
      )
    } else {
      // Parameter types must match RushSongInfo's constructor in order, followed by the Int mask
      // and Moshi's marker type; changing the class's parameters without matching this list fails
      // at runtime with NoSuchMethodException.
      val localConstructor = this.constructorRef ?:
          RushSongInfo::class.java.getDeclaredConstructor(Long::class.javaObjectType,
          Long::class.javaObjectType, String::class.java, String::class.java, String::class.java,
          Long::class.javaObjectType, Long::class.javaObjectType, Long::class.javaObjectType,
          Long::class.javaObjectType, Long::class.javaObjectType, String::class.java,
          RushSongMemberJson::class.java, Boolean::class.javaObjectType,
          Int::class.javaObjectType, Boolean::class.javaObjectType, Boolean::class.javaObjectType,
          String::class.java, Int::class.javaObjectType, Long::class.javaObjectType, Int::class.java,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it
      }
      // Kotlin's default-arguments constructor reads mask0: each set bit makes that parameter take
      // its declared default, ignoring the null passed for it, and the final null fills the marker
      // slot.
      return localConstructor.newInstance(
      rush_id,
      round,
      lrc,
      name,
      author,
      lead_dur,
      continue_dur,
      lead_lrc_offset,
      continue_lrc_offset,
      start_offset,
      song,
      member,
      is_delete,
      result,
      is_show,
      is_open,
      upload_desc,
      total_round,
      delay_dur,
      mask0,
      null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: RushSongInfo?) {
    // A null value itself is refused here; wrapping with nullSafe() is the way to accept nullable
    // values.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every key is written in declaration order; for null fields, whether the name and a null
    // appear depends on the writer's serializeNulls setting.
    writer.beginObject()
    writer.name("rush_id")
    nullableLongAdapter.toJson(writer, value_.rush_id)
    writer.name("round")
    nullableLongAdapter.toJson(writer, value_.round)
    writer.name("lrc")
    nullableStringAdapter.toJson(writer, value_.lrc)
    writer.name("name")
    nullableStringAdapter.toJson(writer, value_.name)
    writer.name("author")
    nullableStringAdapter.toJson(writer, value_.author)
    writer.name("lead_dur")
    nullableLongAdapter.toJson(writer, value_.lead_dur)
    writer.name("continue_dur")
    nullableLongAdapter.toJson(writer, value_.continue_dur)
    writer.name("lead_lrc_offset")
    nullableLongAdapter.toJson(writer, value_.lead_lrc_offset)
    writer.name("continue_lrc_offset")
    nullableLongAdapter.toJson(writer, value_.continue_lrc_offset)
    writer.name("start_offset")
    nullableLongAdapter.toJson(writer, value_.start_offset)
    writer.name("song")
    nullableStringAdapter.toJson(writer, value_.song)
    writer.name("member")
    nullableRushSongMemberJsonAdapter.toJson(writer, value_.member)
    writer.name("is_delete")
    nullableBooleanAdapter.toJson(writer, value_.is_delete)
    writer.name("result")
    nullableIntAdapter.toJson(writer, value_.result)
    writer.name("is_show")
    nullableBooleanAdapter.toJson(writer, value_.is_show)
    writer.name("is_open")
    nullableBooleanAdapter.toJson(writer, value_.is_open)
    writer.name("upload_desc")
    nullableStringAdapter.toJson(writer, value_.upload_desc)
    writer.name("total_round")
    nullableIntAdapter.toJson(writer, value_.total_round)
    writer.name("delay_dur")
    nullableLongAdapter.toJson(writer, value_.delay_dur)
    writer.endObject()
  }
}
