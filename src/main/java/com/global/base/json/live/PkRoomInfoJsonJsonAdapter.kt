/*
 * Converts PkRoomInfoJson to and from a JSON object with thirteen keys. fromJson reads each known
 * key through a shared nullable adapter chosen by its type, skips unknown keys, and records in
 * mask0 which keys were seen. Depending on the mask, it either calls the constructor with all
 * values or calls Kotlin's defaults constructor reflectively, so unseen properties take their
 * defaults. toJson always emits the thirteen names in the options order. Each adapter is built
 * once per instance and reused for every key of its type.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PkRoomInfoJsonJsonAdapter(moshi: Moshi) : JsonAdapter<PkRoomInfoJson>() {
  /**
   * The option index equals the constructor parameter position and the when branch number; keep
   * all three in step when adding or moving a key.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "count_down", "is_boosted",
      "pk_info_list", "type", "pk_gift_list", "medical_count_down", "pk_gift_desc_map",
      "medical_desc", "is_in_match", "match_time", "scheme", "background")

  /**
   * Shared by id, count_down, medical_count_down and match_time.
   */
  private val nullableLongAdapter: JsonAdapter<Long?> =
      moshi.adapter(Long::class.javaObjectType, emptySet(), "id")

  /**
   * Shared by is_boosted and is_in_match.
   */
  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "is_boosted")

  private val nullableListOfPkRoomInfoItemAdapter: JsonAdapter<List<PkRoomInfoItem>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, PkRoomInfoItem::class.java), emptySet(), "pk_info_list")

  private val nullableIntAdapter: JsonAdapter<Int?> =
      moshi.adapter(Int::class.javaObjectType, emptySet(), "type")

  private val nullableListOfGiftJsonAdapter: JsonAdapter<List<GiftJson>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, GiftJson::class.java), emptySet(), "pk_gift_list")

  private val nullableMapOfStringLanguageJsonAdapter: JsonAdapter<Map<String, LanguageJson>?> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, LanguageJson::class.java), emptySet(), "pk_gift_desc_map")

  private val nullableLanguageJsonAdapter: JsonAdapter<LanguageJson?> =
      moshi.adapter(LanguageJson::class.java, emptySet(), "medical_desc")

  /**
   * Shared by scheme and background.
   */
  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "scheme")

  @Volatile
  private var constructorRef: Constructor<PkRoomInfoJson>? = null

  override fun toString(): String = "GeneratedJsonAdapter(PkRoomInfoJson)"

  override fun fromJson(reader: JsonReader): PkRoomInfoJson {
    var id: Long? = null
    var count_down: Long? = null
    var is_boosted: Boolean? = null
    var pk_info_list: List<PkRoomInfoItem>? = null
    var type: Int? = null
    var pk_gift_list: List<GiftJson>? = null
    var medical_count_down: Long? = null
    var pk_gift_desc_map: Map<String, LanguageJson>? = null
    var medical_desc: LanguageJson? = null
    var is_in_match: Boolean? = null
    var match_time: Long? = null
    var scheme: String? = null
    var background: String? = null
    // Starts with every bit set; a branch clears bit n for option n, so a bit still set means that
    // key never appeared.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // A repeated key is read again, and the later value replaces the earlier one.
      when (reader.selectName(options)) {
        0 -> {
          id = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          count_down = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          is_boosted = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          pk_info_list = nullableListOfPkRoomInfoItemAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          type = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        // Indexes 5 and 6 leave mask0 untouched, so whether pk_gift_list or medical_count_down
        // appears never changes which constructor path is taken; their read values are passed
        // either way.
        5 -> pk_gift_list = nullableListOfGiftJsonAdapter.fromJson(reader)
        6 -> medical_count_down = nullableLongAdapter.fromJson(reader)
        7 -> {
          pk_gift_desc_map = nullableMapOfStringLanguageJsonAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
          medical_desc = nullableLanguageJsonAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffeff.toInt()
        }
        9 -> {
          is_in_match = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffdff.toInt()
        }
        10 -> {
          match_time = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffbff.toInt()
        }
        11 -> {
          scheme = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffff7ff.toInt()
        }
        12 -> {
          background = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffefff.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue consumes the whole nested value, so an unknown object or array is passed
          // over in one step.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffe060 has bits 5, 6 and 13 upward set and bits 0-4 and 7-12 clear, which is the state
    // after all eleven mask-tracked keys were read. Example: JSON without scheme keeps bit 11 set,
    // so mask0 is 0xffffe860 and the reflective path applies scheme's default.
    if (mask0 == 0xffffe060.toInt()) {
      return PkRoomInfoJson(
          id = id,
          count_down = count_down,
          is_boosted = is_boosted,
          pk_info_list = pk_info_list,
          type = type,
          pk_gift_list = pk_gift_list,
          medical_count_down = medical_count_down,
          pk_gift_desc_map = pk_gift_desc_map,
          medical_desc = medical_desc,
          is_in_match = is_in_match,
          match_time = match_time,
          scheme = scheme,
          background = background
      )
    } else {
      // The parameter types mirror the thirteen properties in order, followed by the Int mask and
      // the marker; if they differ from the class, getDeclaredConstructor throws
      // NoSuchMethodException.
      val localConstructor: Constructor<PkRoomInfoJson> = this.constructorRef ?:
          PkRoomInfoJson::class.java.getDeclaredConstructor(
              Long::class.javaObjectType,
              Long::class.javaObjectType,
              Boolean::class.javaObjectType,
              List::class.java,
              Int::class.javaObjectType,
              List::class.java,
              Long::class.javaObjectType,
              Map::class.java,
              LanguageJson::class.java,
              Boolean::class.javaObjectType,
              Long::class.javaObjectType,
              String::class.java,
              String::class.java,
              Int::class.javaPrimitiveType,
              Util.DEFAULT_CONSTRUCTOR_MARKER
          ).also { this.constructorRef = it }
      // mask0 fills the mask slot and null fills the marker slot.
      return localConstructor.newInstance(
          id,
          count_down,
          is_boosted,
          pk_info_list,
          type,
          pk_gift_list,
          medical_count_down,
          pk_gift_desc_map,
          medical_desc,
          is_in_match,
          match_time,
          scheme,
          background,
          mask0,
          null
      )
    }
  }

  /**
   * Every property is written even when null, and the writer's serializeNulls setting decides
   * whether such null pairs reach the output.
   */
  override fun toJson(writer: JsonWriter, value_: PkRoomInfoJson?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    nullableLongAdapter.toJson(writer, value_.id)
    writer.name("count_down")
    nullableLongAdapter.toJson(writer, value_.count_down)
    writer.name("is_boosted")
    nullableBooleanAdapter.toJson(writer, value_.is_boosted)
    writer.name("pk_info_list")
    nullableListOfPkRoomInfoItemAdapter.toJson(writer, value_.pk_info_list)
    writer.name("type")
    nullableIntAdapter.toJson(writer, value_.type)
    writer.name("pk_gift_list")
    nullableListOfGiftJsonAdapter.toJson(writer, value_.pk_gift_list)
    writer.name("medical_count_down")
    nullableLongAdapter.toJson(writer, value_.medical_count_down)
    writer.name("pk_gift_desc_map")
    nullableMapOfStringLanguageJsonAdapter.toJson(writer, value_.pk_gift_desc_map)
    writer.name("medical_desc")
    nullableLanguageJsonAdapter.toJson(writer, value_.medical_desc)
    writer.name("is_in_match")
    nullableBooleanAdapter.toJson(writer, value_.is_in_match)
    writer.name("match_time")
    nullableLongAdapter.toJson(writer, value_.match_time)
    writer.name("scheme")
    nullableStringAdapter.toJson(writer, value_.scheme)
    writer.name("background")
    nullableStringAdapter.toJson(writer, value_.background)
    writer.endObject()
  }
}
