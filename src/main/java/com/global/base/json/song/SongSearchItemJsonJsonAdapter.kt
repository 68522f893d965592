/*
 * Converts SongSearchItemJson to and from JSON objects with Moshi. fromJson reads the object's
 * keys and matches each against options by index. It decodes each value with the delegate adapter
 * for that property's type and clears one bit in constructorMask1 for every property that has a
 * default. When the object ends, it calls the primary constructor directly if every defaulted
 * property was present. Otherwise it reflectively calls the Kotlin default-argument constructor
 * with the mask and caches that constructor in constructorRef. toJson writes all fourteen
 * properties under the same names, in declaration order.
 */
package com.global.base.json.song

import com.global.base.json.dress.MemberDressJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SongSearchItemJsonJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<SongSearchItemJson>() {
    /**
     * A name's index in this list is the branch number that selectName returns in fromJson. It is
     * also the constructor parameter position whose mask bit that branch clears, so reordering
     * names here means renumbering both.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "song", "mid",
        "sing_status", "is_choose", "tab_from", "is_delete", "choose_count", "nickname", "avatar",
        "isSinger", "next_song", "gender", "singer_dress_info_3d")

    /**
     * This one Long adapter is shared by id and mid.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
        emptySet(), "id")

    private val nullableSongJsonAdapter: JsonAdapter<SongJson?> = moshi.adapter(SongJson::class.java,
        emptySet(), "song")

    /**
     * This adapter is shared by sing_status and tab_from; the booleanAdapter below serves
     * is_choose, is_delete and isSinger.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
        emptySet(), "sing_status")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
        emptySet(), "is_choose")

    /**
     * This nullable adapter is shared by choose_count and gender, and the string adapter below
     * serves nickname and avatar.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
        "choose_count")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "nickname")

    /**
     * It decodes next_song as a whole nested item of this same type, so a chain of next_song
     * objects is read one level per nested call.
     */
    private val nullableSongSearchItemJsonAdapter: JsonAdapter<SongSearchItemJson?> = moshi.adapter(SongSearchItemJson::class.java, emptySet(), "next_song")

    private val nullableMemberDressJsonAdapter: JsonAdapter<MemberDressJson?> = moshi.adapter(MemberDressJson::class.java, emptySet(), "singer_dress_info_3d")

    /**
     * It holds the default-argument constructor after the first lookup, so later reads that miss a
     * defaulted key skip the reflective search.
     */
    @Volatile
    private var constructorRef: Constructor<SongSearchItemJson>? = null

    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("SongSearchItemJson").append(')')
    }

    override fun fromJson(reader: JsonReader): SongSearchItemJson {
        var id = 0L
        var mid = 0L
        var sing_status = 0
        var is_choose = false
        var tab_from = 0
        var is_delete = false
        var choose_count: Int? = null
        var nickname: String? = null
        var avatar: String? = null
        var isSinger = false
        var gender: Int? = null
        var singer_dress_info_3d: MemberDressJson? = null

        // The mask starts with every bit set. Bit n stands for constructor parameter n and is
        // cleared once that key is read, so a bit that is still set tells the default-argument
        // constructor to use the declared default.
        var constructorMask1 = -1

        // song and next_song have no declared default, so they start as null and are passed as
        // they are, whether or not their keys appear.
        var song: SongJson? = null
        var next_song : SongSearchItemJson? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null for a non-null primitive property throws through
                    // Util.unexpectedNull rather than falling back to the default.
                    id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
                        reader)
                    // This clears bit 0, which matches id's position as the first constructor
                    // parameter.
                    constructorMask1 = constructorMask1 and 0xFFFFFFFE.toInt()
                }

                1 -> {
                    // song 没有默认值，不参与构造器掩码
                    song = nullableSongJsonAdapter.fromJson(reader)
                }

                2 -> {
                    mid = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("mid", "mid",
                        reader)
                    constructorMask1 = constructorMask1 and 0xFFFFFFFB.toInt()
                }

                3 -> {
                    sing_status = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sing_status",
                        "sing_status", reader)
                    constructorMask1 = constructorMask1 and 0xFFFFFFF7.toInt()
                }

                4 -> {
                    is_choose = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("is_choose",
                        "is_choose", reader)
                    constructorMask1 = constructorMask1 and 0xFFFFFFEF.toInt()
                }

                5 -> {
                    tab_from = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tab_from",
                        "tab_from", reader)
                    constructorMask1 = constructorMask1 and 0xFFFFFFDF.toInt()
                }

                6 -> {
                    is_delete = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("is_delete",
                        "is_delete", reader)
                    constructorMask1 = constructorMask1 and 0xFFFFFFBF.toInt()
                }

                7 -> {
                    // An explicit JSON null still clears bit 7, so choose_count ends as null,
                    // exactly as its default would leave it.
                    choose_count = nullableIntAdapter.fromJson(reader)
                    constructorMask1 = constructorMask1 and 0xFFFFFF7F.toInt()
                }

                8 -> {
                    nickname = nullableStringAdapter.fromJson(reader)
                    constructorMask1 = constructorMask1 and 0xFFFFFEFF.toInt()
                }

                9 -> {
                    avatar = nullableStringAdapter.fromJson(reader)
                    constructorMask1 = constructorMask1 and 0xFFFFFDFF.toInt()
                }

                10 -> {
                    isSinger = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isSinger",
                        "isSinger", reader)
                    constructorMask1 = constructorMask1 and 0xFFFFFBFF.toInt()
                }

                11 -> {
                    // next_song 没有默认值，不参与构造器掩码
                    next_song = nullableSongSearchItemJsonAdapter.fromJson(reader)
                }

                12 -> {
                    gender = nullableIntAdapter.fromJson(reader)
                    // gender is parameter 12, so this clears bit 12; bits 1 and 11 are never
                    // touched by any branch.
                    constructorMask1 = constructorMask1 and 0xFFFFEFFF.toInt()
                }

                13 -> {
                    singer_dress_info_3d = nullableMemberDressJsonAdapter.fromJson(reader)
                    constructorMask1 = constructorMask1 and 0xFFFFDFFF.toInt()
                }

                -1 -> {
                    // For an unknown key, both the name and its value are skipped so the reader
                    // stays aligned on the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // 所有带默认值的字段都已读取时直接调用主构造器
        return if (constructorMask1 == 0xFFFFC802.toInt()) {
            // This path is reached only when all twelve defaulted keys were read. Twelve cleared
            // bits leave just bits 1 and 11 (song and next_song) plus every bit from 14 up, which
            // equals 0xFFFFC802.
            SongSearchItemJson(
                id = id,
                song = song,
                mid = mid,
                sing_status = sing_status,
                is_choose = is_choose,
                tab_from = tab_from,
                is_delete = is_delete,
                choose_count = choose_count,
                nickname = nickname,
                avatar = avatar,
                isSinger = isSinger,
                next_song = next_song,
                gender =  gender,
                singer_dress_info_3d =  singer_dress_info_3d

            )
        } else {
            // Example: input holding only id and mid gives the mask -1 with bits 0 and 2 cleared,
            // which is 0xFFFFFFFA. That differs from 0xFFFFC802, so this branch runs and the other
            // ten defaulted properties come from their declarations. The looked-up signature is
            // the fourteen property types, then an int for the mask and the marker type of
            // Kotlin's synthetic default-argument constructor.
            @Suppress("UNCHECKED_CAST")
            val localConstructor = this.constructorRef ?: SongSearchItemJson::class.java.getDeclaredConstructor(
                Long::class.javaPrimitiveType, SongJson::class.java, Long::class.javaPrimitiveType,
                Int::class.javaPrimitiveType, Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                Boolean::class.javaPrimitiveType, Int::class.javaObjectType, String::class.java, String::class.java,
                Boolean::class.javaPrimitiveType, SongSearchItemJson::class.java, Int::class.javaObjectType, MemberDressJson::class.java,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also {
                // The write is not locked. Two threads on a first call may both look up the
                // constructor, and whichever write lands is kept.
                this.constructorRef = it
            }
            // The trailing null fills the marker parameter. Each value whose bit is still set in
            // the mask is replaced by its declared default.
            localConstructor.newInstance(
                id,
                song,
                mid,
                sing_status,
                is_choose,
                tab_from,
                is_delete,
                choose_count,
                nickname,
                avatar,
                isSinger,
                next_song,
                gender,
                singer_dress_info_3d,
                constructorMask1,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: SongSearchItemJson?) {
        // A null item is rejected here; nullable output needs the adapter wrapped with nullSafe,
        // as the message says.
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        // Names are written in declaration order and match the names fromJson accepts, so written
        // output reads back through fromJson.
        writer.name("id")
        longAdapter.toJson(writer, value_.id)
        writer.name("song")
        nullableSongJsonAdapter.toJson(writer, value_.song)
        writer.name("mid")
        longAdapter.toJson(writer, value_.mid)
        writer.name("sing_status")
        intAdapter.toJson(writer, value_.sing_status)
        writer.name("is_choose")
        booleanAdapter.toJson(writer, value_.is_choose)
        writer.name("tab_from")
        intAdapter.toJson(writer, value_.tab_from)
        writer.name("is_delete")
        booleanAdapter.toJson(writer, value_.is_delete)
        writer.name("choose_count")
        // Nullable properties are handed to their nullable adapters as they are, so a null goes to
        // the writer rather than being replaced.
        nullableIntAdapter.toJson(writer, value_.choose_count)
        writer.name("nickname")
        nullableStringAdapter.toJson(writer, value_.nickname)
        writer.name("avatar")
        nullableStringAdapter.toJson(writer, value_.avatar)
        writer.name("isSinger")
        booleanAdapter.toJson(writer, value_.isSinger)
        writer.name("next_song")
        // A non-null next_song is written as a nested object through an adapter for this same
        // type, so a chain of next items nests one level per link.
        nullableSongSearchItemJsonAdapter.toJson(writer,value_.next_song)
        writer.name("gender")
        nullableIntAdapter.toJson(writer, value_.gender)
        writer.name("singer_dress_info_3d")
        nullableMemberDressJsonAdapter.toJson(writer, value_.singer_dress_info_3d)
        // This closes the object opened at beginObject, after all fourteen name and value pairs
        // have been written.
        writer.endObject()
    }
}
