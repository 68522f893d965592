/*
 * Converts PrivilegeJson objects to and from JSON objects with Moshi, handing each property to a
 * per-type adapter that is fetched once from the Moshi instance when this adapter is built.
 * Reading matches each key against a fixed options table, keeps each value in a local variable,
 * and clears one bit of a 22-bit presence mask for each property it reads. When every property was
 * seen, it calls the constructor directly. Otherwise it passes the mask to a defaults constructor
 * found by reflection, which is cached in a volatile field after first use. Writing emits all 22
 * names in the same order as the options table.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * The Moshi instance is used only in property initializers, so every delegate adapter is resolved
 * once, when this adapter is constructed.
 */
class PrivilegeJsonJsonAdapter(
  moshi: Moshi
) : JsonAdapter<PrivilegeJson>() {
  /**
   * The position of each name here is the index that selectName returns, and both the when
   * branches in fromJson and the mask bit numbers depend on it. Inserting or reordering a name
   * means renumbering both. Keys must match exactly, so sendType is camel-case while the other
   * keys use underscores.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("privilege_id", "medal", "avatar", "vfx",
      "expire_status", "wear_status", "source", "backpack_icon", "equip_url", "cost",
      "expire_duration", "dmk_bubble", "profile", "sendType", "buy_currency", "gemstone_cost",
      "voice_print", "on_mic_vfx", "from_mid", "from_avatar", "dataType", "relation")

  /**
   * Non-null Long adapter for privilege_id; an explicit JSON null under that key makes fromJson
   * throw instead of storing null.
   */
  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(),
      "privilege_id")

  private val nullableLiveMedalJsonAdapter: JsonAdapter<LiveMedalJson?> =
      moshi.adapter(LiveMedalJson::class.java, emptySet(), "medal")

  private val nullableLiveAvatarJsonAdapter: JsonAdapter<LiveAvatarJson?> =
      moshi.adapter(LiveAvatarJson::class.java, emptySet(), "avatar")

  private val nullableLiveVfxsonAdapter: JsonAdapter<LiveVfxson?> =
      moshi.adapter(LiveVfxson::class.java, emptySet(), "vfx")

  /**
   * Shared by expire_status and wear_status, which reject explicit null in the same way as
   * privilege_id.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "expire_status")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "source")

  /**
   * Uses the boxed Long type so that cost, expire_duration, gemstone_cost and from_mid can hold
   * null.
   */
  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "cost")

  private val nullableDmkBubbleJsonAdapter: JsonAdapter<DmkBubbleJson?> =
      moshi.adapter(DmkBubbleJson::class.java, emptySet(), "dmk_bubble")

  private val nullableProfileJsonAdapter: JsonAdapter<ProfileJson?> =
      moshi.adapter(ProfileJson::class.java, emptySet(), "profile")

  /**
   * Boxed Int adapter shared by sendType and buy_currency.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "sendType")

  /**
   * Serves both voice_print and on_mic_vfx, since both are read and written as LiveVoicePrintJson.
   */
  private val nullableLiveVoicePrintJsonAdapter: JsonAdapter<LiveVoicePrintJson?> =
      moshi.adapter(LiveVoicePrintJson::class.java, emptySet(), "voice_print")

  private val nullableRelationShopJsonAdapter: JsonAdapter<RelationShopJson?> =
      moshi.adapter(RelationShopJson::class.java, emptySet(), "relation")

  /**
   * Holds the defaults constructor so its reflective lookup is normally done once per adapter.
   * Concurrent first calls may each perform the lookup and store their own result.
   */
  @Volatile
  private var constructorRef: Constructor<PrivilegeJson>? = null

  /**
   * Returns a fixed label naming the target type, with the builder capacity preset; it reads no
   * state.
   */
  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("PrivilegeJson").append(')') }

  override fun fromJson(reader: JsonReader): PrivilegeJson {
    // The 0 starting values for privilege_id and the two status fields are placeholders. If their
    // key is missing, the mask bit stays set and the defaults constructor substitutes
    // PrivilegeJson's declared default instead.
    var privilege_id: Long? = 0L
    var medal: LiveMedalJson? = null
    var avatar: LiveAvatarJson? = null
    var vfx: LiveVfxson? = null
    var expire_status: Int? = 0
    var wear_status: Int? = 0
    var source: String? = null
    var backpack_icon: String? = null
    var equip_url: String? = null
    var cost: Long? = null
    var expire_duration: Long? = null
    var dmk_bubble: DmkBubbleJson? = null
    var profile: ProfileJson? = null
    var sendType: Int? = null
    var buy_currency: Int? = null
    var gemstone_cost: Long? = null
    var voice_print: LiveVoicePrintJson? = null
    var on_mic_vfx: LiveVoicePrintJson? = null
    var from_mid: Long? = null
    var from_avatar: String? = null
    var dataType: String? = null
    var relation: RelationShopJson? = null
    // Starts with all 32 bits set, and reading property n clears bit n. After the loop, any set
    // bit among bits 0 to 21 marks a key absent from the JSON. A repeated key is read again: the
    // later value wins and its bit stays cleared.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns -1 for any key not in options, and otherwise the index of the matched
      // name.
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Skipping the value as well as the name leaves the reader at the next key, even when
          // the unknown value is a nested object or array.
          reader.skipValue()
        }
        0 -> {
          // Throws a JsonDataException naming the property and the reader path when the JSON value
          // is null. A missing key never reaches this branch.
          privilege_id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("privilege_id",
              "privilege_id", reader)
          mask0 = mask0 and (1 shl 0).inv()
        }
        1 -> {
          medal = nullableLiveMedalJsonAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 1).inv()
        }
        2 -> {
          avatar = nullableLiveAvatarJsonAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 2).inv()
        }
        3 -> {
          vfx = nullableLiveVfxsonAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 3).inv()
        }
        4 -> {
          expire_status = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("expire_status", "expire_status", reader)
          mask0 = mask0 and (1 shl 4).inv()
        }
        5 -> {
          wear_status = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("wear_status", "wear_status", reader)
          mask0 = mask0 and (1 shl 5).inv()
        }
        6 -> {
          source = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 6).inv()
        }
        7 -> {
          backpack_icon = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 7).inv()
        }
        8 -> {
          equip_url = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 8).inv()
        }
        9 -> {
          cost = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 9).inv()
        }
        10 -> {
          expire_duration = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 10).inv()
        }
        11 -> {
          dmk_bubble = nullableDmkBubbleJsonAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 11).inv()
        }
        12 -> {
          profile = nullableProfileJsonAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 12).inv()
        }
        13 -> {
          sendType = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 13).inv()
        }
        14 -> {
          buy_currency = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 14).inv()
        }
        15 -> {
          gemstone_cost = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 15).inv()
        }
        16 -> {
          voice_print = nullableLiveVoicePrintJsonAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 16).inv()
        }
        17 -> {
          on_mic_vfx = nullableLiveVoicePrintJsonAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 17).inv()
        }
        18 -> {
          from_mid = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 18).inv()
        }
        19 -> {
          from_avatar = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 19).inv()
        }
        20 -> {
          dataType = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 20).inv()
        }
        21 -> {
          relation = nullableRelationShopJsonAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 21).inv()
        }
      }
    }
    reader.endObject()
    // 0xffc00000 has bits 22 to 31 set and bits 0 to 21 clear, which happens only when all 22
    // properties were read. For example, JSON with just privilege_id and cost clears bits 0 and 9,
    // giving 0xfffffdfe, so the reflective branch runs.
    if (mask0 == 0xffc00000.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return PrivilegeJson(
          privilege_id = privilege_id!!,
          medal = medal,
          avatar = avatar,
          vfx = vfx,
          expire_status = expire_status!!,
          wear_status = wear_status!!,
          source = source,
          backpack_icon = backpack_icon,
          equip_url = equip_url,
          cost = cost,
          expire_duration = expire_duration,
          dmk_bubble = dmk_bubble,
          profile = profile,
          sendType = sendType,
          buy_currency = buy_currency,
          gemstone_cost = gemstone_cost,
          voice_print = voice_print,
          on_mic_vfx = on_mic_vfx,
          from_mid = from_mid,
          from_avatar = from_avatar,
          dataType = dataType,
          relation = relation
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor (unless we've already cached it)
      val localConstructor: Constructor<PrivilegeJson> = this.constructorRef ?:
          (PrivilegeJson::class.java.getDeclaredConstructor(Long::class.javaPrimitiveType,
              LiveMedalJson::class.java, LiveAvatarJson::class.java, LiveVfxson::class.java,
              Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, String::class.java,
              String::class.java, String::class.java, Long::class.javaObjectType,
              Long::class.javaObjectType, DmkBubbleJson::class.java, ProfileJson::class.java,
              Int::class.javaObjectType, Int::class.javaObjectType, Long::class.javaObjectType,
              LiveVoicePrintJson::class.java, LiveVoicePrintJson::class.java,
              Long::class.javaObjectType, String::class.java, String::class.java,
              RelationShopJson::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it })
      // The arguments follow PrivilegeJson's constructor order, then the mask and a null marker,
      // matching the parameter list given to getDeclaredConstructor above. In that list, primitive
      // Long and Int stand for the non-null properties and boxed types for the nullable ones.
      // Changing a property's type or nullability means updating that list as well.
      return localConstructor.newInstance(
          privilege_id,
          medal,
          avatar,
          vfx,
          expire_status,
          wear_status,
          source,
          backpack_icon,
          equip_url,
          cost,
          expire_duration,
          dmk_bubble,
          profile,
          sendType,
          buy_currency,
          gemstone_cost,
          voice_print,
          on_mic_vfx,
          from_mid,
          from_avatar,
          dataType,
          relation,
          mask0,
          null
      )
    }
  }

  /**
   * Keys are written in the same order as the options table. Nullable properties go to their
   * adapters even when null, so whether their names appear in the output depends on the writer's
   * serializeNulls setting.
   */
  override fun toJson(writer: JsonWriter, value_: PrivilegeJson?) {
    // A null PrivilegeJson is rejected here; callers that need to write a JSON null should use
    // nullSafe() on this adapter.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("privilege_id")
    longAdapter.toJson(writer, value_.privilege_id)
    writer.name("medal")
    nullableLiveMedalJsonAdapter.toJson(writer, value_.medal)
    writer.name("avatar")
    nullableLiveAvatarJsonAdapter.toJson(writer, value_.avatar)
    writer.name("vfx")
    nullableLiveVfxsonAdapter.toJson(writer, value_.vfx)
    writer.name("expire_status")
    intAdapter.toJson(writer, value_.expire_status)
    writer.name("wear_status")
    intAdapter.toJson(writer, value_.wear_status)
    writer.name("source")
    nullableStringAdapter.toJson(writer, value_.source)
    writer.name("backpack_icon")
    nullableStringAdapter.toJson(writer, value_.backpack_icon)
    writer.name("equip_url")
    nullableStringAdapter.toJson(writer, value_.equip_url)
    writer.name("cost")
    nullableLongAdapter.toJson(writer, value_.cost)
    writer.name("expire_duration")
    nullableLongAdapter.toJson(writer, value_.expire_duration)
    writer.name("dmk_bubble")
    nullableDmkBubbleJsonAdapter.toJson(writer, value_.dmk_bubble)
    writer.name("profile")
    nullableProfileJsonAdapter.toJson(writer, value_.profile)
    writer.name("sendType")
    nullableIntAdapter.toJson(writer, value_.sendType)
    writer.name("buy_currency")
    nullableIntAdapter.toJson(writer, value_.buy_currency)
    writer.name("gemstone_cost")
    nullableLongAdapter.toJson(writer, value_.gemstone_cost)
    writer.name("voice_print")
    nullableLiveVoicePrintJsonAdapter.toJson(writer, value_.voice_print)
    writer.name("on_mic_vfx")
    nullableLiveVoicePrintJsonAdapter.toJson(writer, value_.on_mic_vfx)
    writer.name("from_mid")
    nullableLongAdapter.toJson(writer, value_.from_mid)
    writer.name("from_avatar")
    nullableStringAdapter.toJson(writer, value_.from_avatar)
    writer.name("dataType")
    nullableStringAdapter.toJson(writer, value_.dataType)
    writer.name("relation")
    nullableRelationShopJsonAdapter.toJson(writer, value_.relation)
    // Closes the single object opened above; nested values were written by their own adapters
    // between the names.
    writer.endObject()
  }
}
