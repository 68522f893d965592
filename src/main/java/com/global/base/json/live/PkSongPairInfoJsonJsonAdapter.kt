/*
 * Converts PkSongPairInfoJson to and from a JSON object with thirteen snake_case keys, one per
 * property. fromJson matches keys in any order against the options table. It passes each value to
 * a nullable per-type adapter fetched from Moshi at construction, and records in a bitmask which
 * keys appeared. When every key is present the public constructor is called; otherwise a Kotlin
 * defaults constructor, found by reflection and cached in a volatile field, gets the mask so
 * absent properties take their defaults. toJson writes all thirteen names in one fixed order.
 */
package com.global.base.json.live

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PkSongPairInfoJsonJsonAdapter(moshi: Moshi) : JsonAdapter<PkSongPairInfoJson>() {

    /**
     * selectName returns indices in this order, and the when branches and mask bits in fromJson
     * depend on it: mid is index 0 and bit 1, sing_level_info is index 12 and bit 4096. Reordering
     * names without renumbering the branches would read values into the wrong properties.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "mid",
        "vote_score",
        "gift_score",
        "total_score",
        "name",
        "avatar",
        "song_name",
        "is_stars_limit",
        "add_stars",
        "is_mvp",
        "is_support_score",
        "sing_score",
        "sing_level_info"
    )

    /**
     * One Long adapter serves mid and the three score keys; likewise the String adapter below
     * covers name, avatar and song_name, and the Boolean adapter covers is_stars_limit, is_mvp and
     * is_support_score.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> =
        moshi.adapter(Long::class.javaObjectType, emptySet(), "mid")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "name")

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "is_stars_limit")

    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "add_stars")

    private val nullableDoubleAdapter: JsonAdapter<Double?> =
        moshi.adapter(Double::class.javaObjectType, emptySet(), "sing_score")

    private val nullablePkSongLevelJsonAdapter: JsonAdapter<PkSongLevelJson?> =
        moshi.adapter(PkSongLevelJson::class.java, emptySet(), "sing_level_info")

    /**
     * The defaults constructor is looked up lazily in fromJson and kept here. Volatile makes a
     * cached lookup visible to other threads, and a race only repeats the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<PkSongPairInfoJson>? = null

    override fun toString(): String {
        // 40 is the exact result length: 21 characters of prefix, 18 of class name and 1 closing
        // parenthesis.
        return buildString(40) {
            append("GeneratedJsonAdapter(").append("PkSongPairInfoJson").append(')')
        }
    }

    override fun fromJson(reader: JsonReader): PkSongPairInfoJson? {
        // A key that is missing and a key sent as JSON null both leave these locals null; only the
        // mask tells the two apart.
        var mid: Long? = null
        var voteScore: Long? = null
        var giftScore: Long? = null
        var totalScore: Long? = null
        var name: String? = null
        var avatar: String? = null
        var songName: String? = null
        var isStarsLimit: Boolean? = null
        var addStars: Int? = null
        var isSupportScore: Boolean? = null
        var isMvp: Boolean? = null
        var singScore: Double? = null
        var singLevelInfo: PkSongLevelJson? = null
        // Each bit still set marks a field that was absent from the JSON.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    // A key not in options is consumed together with its value, so unknown keys
                    // are ignored instead of failing the read.
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    mid = nullableLongAdapter.fromJson(reader)
                    // A repeated key overwrites the earlier value, and clearing an already-cleared
                    // bit changes nothing. A JSON null still clears the bit, so the property
                    // becomes null instead of taking its default.
                    mask0 = mask0 and 1.inv()
                }

                1 -> {
                    voteScore = nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 2.inv()
                }

                2 -> {
                    giftScore = nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 4.inv()
                }

                3 -> {
                    totalScore = nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 8.inv()
                }

                4 -> {
                    name = nullableStringAdapter.fromJson(reader)
                    // -17 is the inverse of 16, bit 4; later branches follow the same pattern, up
                    // to -4097 for bit 4096.
                    mask0 = mask0 and -17
                }

                5 -> {
                    avatar = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and -33
                }

                6 -> {
                    songName = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and -65
                }

                7 -> {
                    isStarsLimit = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and -129
                }

                8 -> {
                    addStars = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and -257
                }

                9 -> {
                    isMvp = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and -513
                }

                10 -> {
                    isSupportScore = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and -1025
                }

                11 -> {
                    singScore = nullableDoubleAdapter.fromJson(reader)
                    mask0 = mask0 and -2049
                }

                12 -> {
                    singLevelInfo = nullablePkSongLevelJsonAdapter.fromJson(reader)
                    mask0 = mask0 and -4097
                }
            }
        }
        reader.endObject()
        // -8192 is -1 with the thirteen low bits (1 through 4096) cleared, meaning every key was
        // seen. A payload missing only avatar leaves bit 32 set, giving -8160, so the defaults
        // constructor runs.
        return if (mask0 == -8192) {
            PkSongPairInfoJson(
                mid = mid,
                vote_score = voteScore,
                gift_score = giftScore,
                total_score = totalScore,
                name = name,
                avatar = avatar,
                song_name = songName,
                is_stars_limit = isStarsLimit,
                add_stars = addStars,
                is_mvp = isMvp,
                is_support_score = isSupportScore,
                sing_score = singScore,
                sing_level_info = singLevelInfo
            )
        } else {
            var localConstructorRef = constructorRef
            if (localConstructorRef == null) {
                // The signature is the thirteen property types in declaration order, then the Int
                // mask, then the marker type. A set mask bit makes Kotlin ignore the passed
                // argument and use that property's default.
                localConstructorRef =
                    PkSongPairInfoJson::class.java.getDeclaredConstructor(
                        Long::class.javaObjectType,
                        Long::class.javaObjectType,
                        Long::class.javaObjectType,
                        Long::class.javaObjectType,
                        String::class.java,
                        String::class.java,
                        String::class.java,
                        Boolean::class.javaObjectType,
                        Int::class.javaObjectType,
                        Boolean::class.javaObjectType,
                        Boolean::class.javaObjectType,
                        Double::class.javaObjectType,
                        PkSongLevelJson::class.java,
                        Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER
                    )
                constructorRef = localConstructorRef
            }
            // Arguments follow the constructor's parameter order (is_mvp before is_support_score),
            // not the order the locals were declared in. The trailing null fills the marker slot.
            localConstructorRef!!.newInstance(
                mid,
                voteScore,
                giftScore,
                totalScore,
                name,
                avatar,
                songName,
                isStarsLimit,
                addStars,
                isMvp,
                isSupportScore,
                singScore,
                singLevelInfo,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: PkSongPairInfoJson?): Unit {
        // A null value is refused here; wrapping the adapter with nullSafe() writes a JSON null
        // for it instead.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Every name is written even when its property is null; the writer's serializeNulls
        // setting decides whether such a null pair is kept.
        writer.name("mid")
        nullableLongAdapter.toJson(writer, value_.mid)
        writer.name("vote_score")
        nullableLongAdapter.toJson(writer, value_.vote_score)
        writer.name("gift_score")
        nullableLongAdapter.toJson(writer, value_.gift_score)
        writer.name("total_score")
        nullableLongAdapter.toJson(writer, value_.total_score)
        writer.name("name")
        nullableStringAdapter.toJson(writer, value_.name)
        writer.name("avatar")
        nullableStringAdapter.toJson(writer, value_.avatar)
        writer.name("song_name")
        nullableStringAdapter.toJson(writer, value_.song_name)
        writer.name("is_stars_limit")
        nullableBooleanAdapter.toJson(writer, value_.is_stars_limit)
        writer.name("add_stars")
        nullableIntAdapter.toJson(writer, value_.add_stars)
        writer.name("is_mvp")
        nullableBooleanAdapter.toJson(writer, value_.is_mvp)
        writer.name("is_support_score")
        nullableBooleanAdapter.toJson(writer, value_.is_support_score)
        writer.name("sing_score")
        nullableDoubleAdapter.toJson(writer, value_.sing_score)
        writer.name("sing_level_info")
        nullablePkSongLevelJsonAdapter.toJson(writer, value_.sing_level_info)
        writer.endObject()
    }
}
