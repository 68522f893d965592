/*
 * Converts UpdateMemberEvent to and from a JSON object with the keys "position" and "memberJson",
 * using Moshi. Both fields are required. Reading and writing go through two adapters that are
 * fetched once from the Moshi instance when the adapter is built.
 */
package com.global.live.ui.user.event

import com.global.base.json.account.MemberJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class UpdateMemberEventJsonAdapter(
    moshi: Moshi
) : JsonAdapter<UpdateMemberEvent>() {
    /**
     * selectName returns the index in this list, so 0 means "position", 1 means "memberJson", and
     * any other name gives -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("position", "memberJson")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "position")

    private val memberJsonAdapter: JsonAdapter<MemberJson> = moshi.adapter(MemberJson::class.java,
            emptySet(), "memberJson")

    override fun toString(): String {
        val sb = StringBuilder(39)
        sb.append("GeneratedJsonAdapter(").append("UpdateMemberEvent").append(')')
        return sb.toString()
    }

    /**
     * Keys may come in any order, and a repeated key overwrites the earlier value. An explicit
     * JSON null throws unexpectedNull at once, while a key that never appears throws
     * missingProperty only after the object is closed.
     */
    override fun fromJson(reader: JsonReader): UpdateMemberEvent {
        var position: Int? = null
        var memberJson: MemberJson? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    position = intAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("position", "position", reader)
                }
                1 -> {
                    memberJson = memberJsonAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("memberJson", "memberJson", reader)
                }
                -1 -> {
                    // An unknown key is dropped together with its whole value, including any
                    // nested object or array.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return UpdateMemberEvent(
                position = position ?: throw Util.missingProperty("position", "position", reader),
                memberJson = memberJson ?: throw Util.missingProperty("memberJson", "memberJson", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: UpdateMemberEvent?) {
        // A null event is rejected here, so callers that must write null need to wrap the adapter
        // with nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("position")
        intAdapter.toJson(writer, value_.position)
        writer.name("memberJson")
        memberJsonAdapter.toJson(writer, value_.memberJson)
        writer.endObject()
    }
}
