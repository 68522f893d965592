/*
 * Converts BgCoverJson to and from JSON objects with Moshi. fromJson walks the object's keys,
 * matches each against a fixed name table, reads it with one of four shared nullable adapters, and
 * clears one bit of a mask per key seen. After the object ends it builds the instance directly
 * when all 18 keys were seen, otherwise through a cached defaults-aware constructor that receives
 * the mask. toJson writes the same 18 keys in table order. The adapters and the name table are
 * built once per adapter instance and are only read after that.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class BgCoverJsonJsonAdapter(moshi: Moshi) : JsonAdapter<BgCoverJson>() {

    @Volatile
    private var constructorRef: Constructor<BgCoverJson>? = null

    /**
     * selectName returns a key's position in this list, so the order here must match the branch
     * numbers in fromJson and the bit each branch clears; reordering names would route values to
     * the wrong fields.
     */
    private val options =
        JsonReader.Options.of("id", "bg_cover_id", "bg_cover",
            "thumb_id", "thumb", "need_obscuration", "bg_cover_typ", "static_bg_cover", "used_level",
            "unlock", "lock_msg", "unlock_msg", "click_msg", "title", "has_expire", "expire_day",
            "expire_hours", "status"
        )

    /**
     * javaObjectType asks for the boxed type so the adapter can yield null; this one is reused for
     * id, bg_cover_id and thumb_id.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType, emptySet(), "id")

    /**
     * Reused for all seven String fields.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "bg_cover")

    /**
     * Reused for need_obscuration, unlock and has_expire.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "need_obscuration")

    /**
     * Reused for bg_cover_typ, used_level, expire_day, expire_hours and status.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "bg_cover_typ")

    override fun toString(): String {
        return ("GeneratedJsonAdapter(BgCoverJson)")
    }

    override fun fromJson(reader: JsonReader): BgCoverJson {
        reader.beginObject()
        // Starts as all ones (-1); each recognised key clears its bit, from bit 0 for id up to bit
        // 17 for status, so a set bit afterwards marks a key that never appeared. A key given
        // twice just overwrites the value and leaves its bit cleared; an explicit JSON null stores
        // null and still clears the bit.
        var mask = -1
        var id: Long? = null
        var bgCoverId: Long? = null
        var bgCover: String? = null
        var thumbId: Long? = null
        var thumb: String? = null
        var needObscuration: Boolean? = null
        var bgCoverTyp: Int? = null
        var staticBgCover: String? = null
        var usedLevel: Int? = null
        var unlock: Boolean? = null
        var lockMsg: String? = null
        var unlockMsg: String? = null
        var clickMsg: String? = null
        var title: String? = null
        var hasExpire: Boolean? = null
        var expireDay: Int? = null
        var expireHours: Int? = null
        var status: Int? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Names missing from options land here and are skipped along with their whole
                    // value, nested objects included.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    id = nullableLongAdapter.fromJson(reader)
                    // 0xfffffffe is all ones except bit 0; each later branch uses a mask with only
                    // its own bit clear, so index i clears bit i.
                    mask = mask and 0xfffffffe.toInt()
                }
                1 -> {
                    bgCoverId = nullableLongAdapter.fromJson(reader)
                    mask = mask and 0xfffffffd.toInt()
                }
                2 -> {
                    bgCover = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xfffffffb.toInt()
                }
                3 -> {
                    thumbId = nullableLongAdapter.fromJson(reader)
                    mask = mask and 0xfffffff7.toInt()
                }
                4 -> {
                    thumb = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xffffffef.toInt()
                }
                5 -> {
                    needObscuration = nullableBooleanAdapter.fromJson(reader)
                    mask = mask and 0xffffffdf.toInt()
                }
                6 -> {
                    bgCoverTyp = nullableIntAdapter.fromJson(reader)
                    mask = mask and 0xffffffbf.toInt()
                }
                7 -> {
                    staticBgCover = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xffffff7f.toInt()
                }
                8 -> {
                    usedLevel = nullableIntAdapter.fromJson(reader)
                    mask = mask and 0xfffffeff.toInt()
                }
                9 -> {
                    unlock = nullableBooleanAdapter.fromJson(reader)
                    mask = mask and 0xfffffdff.toInt()
                }
                10 -> {
                    lockMsg = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xfffffbff.toInt()
                }
                11 -> {
                    unlockMsg = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xfffff7ff.toInt()
                }
                12 -> {
                    clickMsg = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xffffefff.toInt()
                }
                13 -> {
                    title = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xffffdfff.toInt()
                }
                14 -> {
                    hasExpire = nullableBooleanAdapter.fromJson(reader)
                    mask = mask and 0xffffbfff.toInt()
                }
                15 -> {
                    expireDay = nullableIntAdapter.fromJson(reader)
                    mask = mask and 0xffff7fff.toInt()
                }
                16 -> {
                    expireHours = nullableIntAdapter.fromJson(reader)
                    mask = mask and 0xfffeffff.toInt()
                }
                17 -> {
                    status = nullableIntAdapter.fromJson(reader)
                    mask = mask and 0xfffdffff.toInt()
                }
            }
        }
        reader.endObject()
        // 0xfffc0000 has exactly the low 18 bits clear, which happens only when every key was read
        // at least once; then the primary constructor gets all values. Example: JSON with only id
        // and title leaves the mask at 0xffffdffe and takes the other branch.
        return if (mask == 0xfffc0000.toInt()) {
            BgCoverJson(
                id,
                bgCoverId,
                bgCover,
                thumbId,
                thumb,
                needObscuration,
                bgCoverTyp,
                staticBgCover,
                usedLevel,
                unlock,
                lockMsg,
                unlockMsg,
                clickMsg,
                title,
                hasExpire,
                expireDay,
                expireHours,
                status
            )
        } else {
            // Kotlin's defaults-aware constructor takes the 18 values, then an int bitmask and a
            // marker; a set bit tells it to replace that parameter with its declared default, so
            // fields whose keys were missing get the class's default rather than the local
            // variable. The parameter types must match the declaration exactly, or
            // getDeclaredConstructor throws NoSuchMethodException.
            val localConstructor: Constructor<BgCoverJson> = this.constructorRef ?:
            BgCoverJson::class.java.getDeclaredConstructor(
                Long::class.javaObjectType,
                Long::class.javaObjectType,
                String::class.java,
                Long::class.javaObjectType,
                String::class.java,
                Boolean::class.javaObjectType,
                Int::class.javaObjectType,
                String::class.java,
                Int::class.javaObjectType,
                Boolean::class.javaObjectType,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                Boolean::class.javaObjectType,
                Int::class.javaObjectType,
                Int::class.javaObjectType,
                Int::class.javaObjectType,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also {
                this.constructorRef = it
            }
            // Passes the mask from the loop and null for the marker slot.
            localConstructor.newInstance(
                id,
                bgCoverId,
                bgCover,
                thumbId,
                thumb,
                needObscuration,
                bgCoverTyp,
                staticBgCover,
                usedLevel,
                unlock,
                lockMsg,
                unlockMsg,
                clickMsg,
                title,
                hasExpire,
                expireDay,
                expireHours,
                status,
                mask,
                null
            )
        }
    }

    /**
     * Throws on a null instance instead of writing JSON null; as the message says, callers wrap
     * the adapter with nullSafe() to write null.
     */
    override fun toJson(writer: JsonWriter, value_: BgCoverJson?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        } else {
            // Writes every field each time in table order; for a null field the writer's null
            // handling decides, and Moshi's JsonWriter drops the name unless serializeNulls is on.
            writer.beginObject()
            writer.name("id")
            nullableLongAdapter.toJson(writer, value_.id)
            writer.name("bg_cover_id")
            nullableLongAdapter.toJson(writer, value_.bg_cover_id)
            writer.name("bg_cover")
            nullableStringAdapter.toJson(writer, value_.bg_cover)
            writer.name("thumb_id")
            nullableLongAdapter.toJson(writer, value_.thumb_id)
            writer.name("thumb")
            nullableStringAdapter.toJson(writer, value_.thumb)
            writer.name("need_obscuration")
            nullableBooleanAdapter.toJson(writer, value_.need_obscuration)
            writer.name("bg_cover_typ")
            nullableIntAdapter.toJson(writer, value_.bg_cover_typ)
            writer.name("static_bg_cover")
            nullableStringAdapter.toJson(writer, value_.static_bg_cover)
            writer.name("used_level")
            nullableIntAdapter.toJson(writer, value_.used_level)
            writer.name("unlock")
            nullableBooleanAdapter.toJson(writer, value_.unlock)
            writer.name("lock_msg")
            nullableStringAdapter.toJson(writer, value_.lock_msg)
            writer.name("unlock_msg")
            nullableStringAdapter.toJson(writer, value_.unlock_msg)
            writer.name("click_msg")
            nullableStringAdapter.toJson(writer, value_.click_msg)
            writer.name("title")
            nullableStringAdapter.toJson(writer, value_.title)
            writer.name("has_expire")
            nullableBooleanAdapter.toJson(writer, value_.has_expire)
            writer.name("expire_day")
            nullableIntAdapter.toJson(writer, value_.expire_day)
            writer.name("expire_hours")
            nullableIntAdapter.toJson(writer, value_.expire_hours)
            writer.name("status")
            nullableIntAdapter.toJson(writer, value_.status)
            writer.endObject()
        }
    }
}
