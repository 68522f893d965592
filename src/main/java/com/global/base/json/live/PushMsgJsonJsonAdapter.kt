/*
 * Converts PushMsgJson to and from a JSON object through Moshi, using one delegate adapter per
 * value type, each built once from the Moshi instance given to the constructor. Reading matches
 * each name against the options table by position, stores the value, and clears that field's bit
 * in a mask. Names it does not know are skipped. If all 21 fields appeared, the primary
 * constructor is called directly. Otherwise a constructor that takes the mask plus a marker is
 * looked up once, cached in constructorRef, and used so the class's own defaults fill the missing
 * fields. Writing emits the 21 names in the same fixed order.
 */
package com.global.base.json.live

import com.global.base.json.account.MemberJson
import com.global.base.json.facetime.FacetimeCrazyPartyStreamerJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.`internal`.Util
import java.lang.reflect.Constructor

class PushMsgJsonJsonAdapter(moshi: Moshi) : JsonAdapter<PushMsgJson>() {
  /**
   * The position of each name here is the index selectName returns, and it is also the bit number
   * cleared in mask0. Reordering, inserting or removing a name means changing the when branches,
   * the mask constants and the 0xffe00000 check together.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("type", "room_id", "member",
      "win_cnt", "activity_ids", "giftMsgJson", "redPacketJson", "luckGiftJson", "url",
      "win_content_str_map", "win_cnt_str_map", "rocketPushJson", "newLuckJson",
      "blindOpenBigGiftJson", "facetimeCrazyPartyStreamerJson", "giftBadgeJson",
      "generalPushJson", "desc", "icon", "scheme", "desc_map")

  /**
   * This one adapter is reused for both type and win_cnt, because they share the boxed Int type.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "type")

  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "room_id")

  private val nullableMemberJsonAdapter: JsonAdapter<MemberJson?> =
      moshi.adapter(MemberJson::class.java, emptySet(), "member")

  /**
   * The parameterized ArrayList<Long> type makes the elements decode as boxed Long values,
   * matching the field's declared element type.
   */
  private val nullableArrayListOfLongAdapter: JsonAdapter<ArrayList<Long>?> =
      moshi.adapter(Types.newParameterizedType(ArrayList::class.java, Long::class.javaObjectType),
      emptySet(), "activity_ids")

  private val nullableGiftMsgJsonAdapter: JsonAdapter<GiftMsgJson?> =
      moshi.adapter(GiftMsgJson::class.java, emptySet(), "giftMsgJson")

  private val nullableRedPacketJsonAdapter: JsonAdapter<RedPacketJson?> =
      moshi.adapter(RedPacketJson::class.java, emptySet(), "redPacketJson")

  private val nullableLuckGiftJsonAdapter: JsonAdapter<LuckGiftJson?> =
      moshi.adapter(LuckGiftJson::class.java, emptySet(), "luckGiftJson")

  /**
   * This one String adapter serves url, desc, icon and scheme.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "url")

  /**
   * This one LanguageJson adapter serves win_content_str_map, win_cnt_str_map and desc_map.
   */
  private val nullableLanguageJsonAdapter: JsonAdapter<LanguageJson?> =
      moshi.adapter(LanguageJson::class.java, emptySet(), "win_content_str_map")

  private val nullableRocketPushJsonAdapter: JsonAdapter<RocketPushJson?> =
      moshi.adapter(RocketPushJson::class.java, emptySet(), "rocketPushJson")

  private val nullableNewLucklyJsonAdapter: JsonAdapter<NewLucklyJson?> =
      moshi.adapter(NewLucklyJson::class.java, emptySet(), "newLuckJson")

  private val nullableBlindOpenBigGiftJsonAdapter: JsonAdapter<BlindOpenBigGiftJson?> =
      moshi.adapter(BlindOpenBigGiftJson::class.java, emptySet(), "blindOpenBigGiftJson")

  private val nullableFacetimeCrazyPartyStreamerJsonAdapter:
      JsonAdapter<FacetimeCrazyPartyStreamerJson?> =
      moshi.adapter(FacetimeCrazyPartyStreamerJson::class.java, emptySet(),
      "facetimeCrazyPartyStreamerJson")

  private val nullableGiftBadgeJsonAdapter: JsonAdapter<GiftBadgeJson?> =
      moshi.adapter(GiftBadgeJson::class.java, emptySet(), "giftBadgeJson")

  private val nullableGeneralPushJsonAdapter: JsonAdapter<GeneralPushJson?> =
      moshi.adapter(GeneralPushJson::class.java, emptySet(), "generalPushJson")

  /**
   * This stays null until the first read that lacks some field. It is volatile so other threads
   * see the cached constructor; if two threads race, each looks up the same constructor and one
   * write wins harmlessly.
   */
  @Volatile
  private var constructorRef: Constructor<PushMsgJson>? = null

  override fun toString(): String {
    // The capacity of 33 is the exact length of "GeneratedJsonAdapter(PushMsgJson)".
    return buildString(33) {
      append("GeneratedJsonAdapter(").append("PushMsgJson").append(')')
    }
  }

  /**
   * mask0 starts as all ones, and bit i stands for options index i. Only the bits of names
   * actually seen get cleared.
   */
  override fun fromJson(reader: JsonReader): PushMsgJson {
    // Each field read clears its bit; fields left set take the constructor's defaults.
    var mask0 = -1
    // Every local starts as null, so a key sent as JSON null and an absent key leave the same
    // local value. Only the mask tells them apart, and that decides between an explicit null and
    // the declared default.
    var type: Int? = null
    var room_id: Long? = null
    var member: MemberJson? = null
    var win_cnt: Int? = null
    var activity_ids: ArrayList<Long>? = null
    var giftMsgJson: GiftMsgJson? = null
    var redPacketJson: RedPacketJson? = null
    var luckGiftJson: LuckGiftJson? = null
    var url: String? = null
    var win_content_str_map: LanguageJson? = null
    var win_cnt_str_map: LanguageJson? = null
    var rocketPushJson: RocketPushJson? = null
    var newLuckJson: NewLucklyJson? = null
    var blindOpenBigGiftJson: BlindOpenBigGiftJson? = null
    var facetimeCrazyPartyStreamerJson: FacetimeCrazyPartyStreamerJson? = null
    var giftBadgeJson: GiftBadgeJson? = null
    var generalPushJson: GeneralPushJson? = null
    var desc: String? = null
    var icon: String? = null
    var scheme: String? = null
    var desc_map: LanguageJson? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // If a name repeats in the input, the later value overwrites the earlier one, and its bit
      // simply stays cleared.
      when (reader.selectName(options)) {
        0 -> {
          type = nullableIntAdapter.fromJson(reader)
          // Clearing bit 0 (0xfffffffe) marks type as supplied even when its JSON value was null,
          // so that null replaces any default the class declares.
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          room_id = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          member = nullableMemberJsonAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          win_cnt = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          activity_ids = nullableArrayListOfLongAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          giftMsgJson = nullableGiftMsgJsonAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          redPacketJson = nullableRedPacketJsonAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          luckGiftJson = nullableLuckGiftJsonAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
          url = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffeff.toInt()
        }
        9 -> {
          win_content_str_map = nullableLanguageJsonAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffdff.toInt()
        }
        10 -> {
          win_cnt_str_map = nullableLanguageJsonAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffbff.toInt()
        }
        11 -> {
          rocketPushJson = nullableRocketPushJsonAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffff7ff.toInt()
        }
        12 -> {
          newLuckJson = nullableNewLucklyJsonAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffefff.toInt()
        }
        13 -> {
          blindOpenBigGiftJson = nullableBlindOpenBigGiftJsonAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffdfff.toInt()
        }
        14 -> {
          facetimeCrazyPartyStreamerJson =
              nullableFacetimeCrazyPartyStreamerJsonAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffbfff.toInt()
        }
        15 -> {
          giftBadgeJson = nullableGiftBadgeJsonAdapter.fromJson(reader)
          mask0 = mask0 and 0xffff7fff.toInt()
        }
        16 -> {
          generalPushJson = nullableGeneralPushJsonAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffeffff.toInt()
        }
        17 -> {
          desc = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffdffff.toInt()
        }
        18 -> {
          icon = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffbffff.toInt()
        }
        19 -> {
          scheme = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfff7ffff.toInt()
        }
        20 -> {
          desc_map = nullableLanguageJsonAdapter.fromJson(reader)
          // Bit 20 is the last field bit, so bits 21 to 31 are never cleared by any branch.
          mask0 = mask0 and 0xffefffff.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Both the name and its value must be consumed; otherwise the next hasNext or selectName
          // would read from inside the skipped value.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffe00000 has only bits 21 to 31 set, which means every field key was seen. For example, an
    // object missing only url leaves bit 8 set, giving 0xffe00100, so it takes the reflective
    // path.
    if (mask0 == 0xffe00000.toInt()) {
      // Every field was present, so the named-argument call needs no defaults and no reflection.
      return PushMsgJson(
          type = type,
          room_id = room_id,
          member = member,
          win_cnt = win_cnt,
          activity_ids = activity_ids,
          giftMsgJson = giftMsgJson,
          redPacketJson = redPacketJson,
          luckGiftJson = luckGiftJson,
          url = url,
          win_content_str_map = win_content_str_map,
          win_cnt_str_map = win_cnt_str_map,
          rocketPushJson = rocketPushJson,
          newLuckJson = newLuckJson,
          blindOpenBigGiftJson = blindOpenBigGiftJson,
          facetimeCrazyPartyStreamerJson = facetimeCrazyPartyStreamerJson,
          giftBadgeJson = giftBadgeJson,
          generalPushJson = generalPushJson,
          desc = desc,
          icon = icon,
          scheme = scheme,
          desc_map = desc_map
      )
    } else {
      // The parameter list must match the Kotlin defaults constructor: the 21 field types in
      // declaration order, then the int mask, then the marker class. ArrayList is raw here because
      // of erasure, and any mismatch makes getDeclaredConstructor throw NoSuchMethodException.
      val localConstructor: Constructor<PushMsgJson> = this.constructorRef ?:
          PushMsgJson::class.java.getDeclaredConstructor(Int::class.javaObjectType,
          Long::class.javaObjectType, MemberJson::class.java, Int::class.javaObjectType,
          ArrayList::class.java, GiftMsgJson::class.java, RedPacketJson::class.java,
          LuckGiftJson::class.java, String::class.java, LanguageJson::class.java,
          LanguageJson::class.java, RocketPushJson::class.java, NewLucklyJson::class.java,
          BlindOpenBigGiftJson::class.java, FacetimeCrazyPartyStreamerJson::class.java,
          GiftBadgeJson::class.java, GeneralPushJson::class.java, String::class.java,
          String::class.java, String::class.java, LanguageJson::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          // Caching the result means only the first partial object pays for the reflective lookup.
          this.constructorRef = it }
      // For each bit still set in mask0, the constructor ignores the null passed for that
      // parameter and applies the declared default instead. The trailing null fills the marker
      // slot.
      return localConstructor.newInstance(
          type,
          room_id,
          member,
          win_cnt,
          activity_ids,
          giftMsgJson,
          redPacketJson,
          luckGiftJson,
          url,
          win_content_str_map,
          win_cnt_str_map,
          rocketPushJson,
          newLuckJson,
          blindOpenBigGiftJson,
          facetimeCrazyPartyStreamerJson,
          giftBadgeJson,
          generalPushJson,
          desc,
          icon,
          scheme,
          desc_map,
          mask0,
          /* DefaultConstructorMarker */ null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: PushMsgJson?) {
    if (value_ == null) {
      // A null PushMsgJson is rejected rather than written as JSON null. Callers that need null
      // must use the nullSafe() wrapper around this adapter.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Fields are written in the same order as options, using the same delegates as reading.
    // Whether a null field keeps its name depends on the writer's serializeNulls setting, so a
    // dropped field reads back with its constructor default, not null.
    writer.beginObject()
    writer.name("type")
    nullableIntAdapter.toJson(writer, value_.type)
    writer.name("room_id")
    nullableLongAdapter.toJson(writer, value_.room_id)
    writer.name("member")
    nullableMemberJsonAdapter.toJson(writer, value_.member)
    writer.name("win_cnt")
    nullableIntAdapter.toJson(writer, value_.win_cnt)
    writer.name("activity_ids")
    nullableArrayListOfLongAdapter.toJson(writer, value_.activity_ids)
    writer.name("giftMsgJson")
    nullableGiftMsgJsonAdapter.toJson(writer, value_.giftMsgJson)
    writer.name("redPacketJson")
    nullableRedPacketJsonAdapter.toJson(writer, value_.redPacketJson)
    writer.name("luckGiftJson")
    nullableLuckGiftJsonAdapter.toJson(writer, value_.luckGiftJson)
    writer.name("url")
    nullableStringAdapter.toJson(writer, value_.url)
    writer.name("win_content_str_map")
    nullableLanguageJsonAdapter.toJson(writer, value_.win_content_str_map)
    writer.name("win_cnt_str_map")
    nullableLanguageJsonAdapter.toJson(writer, value_.win_cnt_str_map)
    writer.name("rocketPushJson")
    nullableRocketPushJsonAdapter.toJson(writer, value_.rocketPushJson)
    writer.name("newLuckJson")
    nullableNewLucklyJsonAdapter.toJson(writer, value_.newLuckJson)
    writer.name("blindOpenBigGiftJson")
    nullableBlindOpenBigGiftJsonAdapter.toJson(writer, value_.blindOpenBigGiftJson)
    writer.name("facetimeCrazyPartyStreamerJson")
    nullableFacetimeCrazyPartyStreamerJsonAdapter.toJson(writer,
        value_.facetimeCrazyPartyStreamerJson)
    writer.name("giftBadgeJson")
    nullableGiftBadgeJsonAdapter.toJson(writer, value_.giftBadgeJson)
    writer.name("generalPushJson")
    nullableGeneralPushJsonAdapter.toJson(writer, value_.generalPushJson)
    writer.name("desc")
    nullableStringAdapter.toJson(writer, value_.desc)
    writer.name("icon")
    nullableStringAdapter.toJson(writer, value_.icon)
    writer.name("scheme")
    nullableStringAdapter.toJson(writer, value_.scheme)
    writer.name("desc_map")
    nullableLanguageJsonAdapter.toJson(writer, value_.desc_map)
    writer.endObject()
  }
}
