/*
 * Maps MasterUnionConfigJson to and from a JSON object. fromJson matches each name against
 * options, reads the value with the matching child adapter, and clears one bit in a mask per key
 * seen. The mask then chooses between the plain constructor and a reflective defaults constructor,
 * whose lookup is cached in constructorRef. toJson writes all six keys.
 */
package com.global.base.json.account

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class MasterUnionConfigJsonJsonAdapter(
    moshi: Moshi
) : JsonAdapter<MasterUnionConfigJson>() {
    /**
     * The index order here must match the when branches in fromJson: selectName gives 0 for "role"
     * through 5 for "task_config", and -1 for any other name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("role", "url", "red_dot",
            "title", "icon", "task_config")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
            emptySet(), "role")

    /**
     * One instance serves url, title and icon, because all three are String? with no qualifier
     * annotations.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "url")

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
            moshi.adapter(Boolean::class.javaObjectType, emptySet(), "red_dot")

    private val nullableTaskConfigJsonAdapter: JsonAdapter<TaskConfigJson?> =
            moshi.adapter(TaskConfigJson::class.java, emptySet(), "task_config")

    /**
     * Set after the first reflective lookup so that later incomplete objects skip
     * getDeclaredConstructor.
     */
    @Volatile
    private var constructorRef: Constructor<MasterUnionConfigJson>? = null

    /**
     * The capacity of 43 is the exact length: 21 characters for "GeneratedJsonAdapter(", 21 for
     * the class name and 1 for ')'.
     */
    public override fun toString(): String =
            buildString(43) {
      append("GeneratedJsonAdapter(").append("MasterUnionConfigJson").append(')')
    }

    public override fun fromJson(reader: JsonReader): MasterUnionConfigJson? {
        var role: Int? = null
        var url: String? = null
        var red_dot: Boolean? = null
        var title: String? = null
        var icon: String? = null
        var task_config: TaskConfigJson? = null
        // All bits start set, and reading role clears bit 0 through task_config clearing bit 5. A
        // key given as explicit null still clears its bit, and a repeated key overwrites the
        // earlier value.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    role= nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and (1).inv()
                }
                1 -> {
                    url= nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (2).inv()
                }
                2 -> {
                    red_dot= nullableBooleanAdapter.fromJson(reader)
                    mask0= mask0 and (4).inv()
                }
                3 -> {
                    title= nullableStringAdapter.fromJson(reader)
                    mask0= mask0 and (8).inv()
                }
                4 -> {
                    icon= nullableStringAdapter.fromJson(reader)
                    mask0= mask0 and (16).inv()
                }
                5 -> {
                    task_config= nullableTaskConfigJsonAdapter.fromJson(reader)
                    mask0= mask0 and (32).inv()
                }
            }
        }
        reader.endObject()
        // -64 is -1 with the low six bits cleared, so every key was seen. For example, if only
        // role and url arrive, the mask is -4, and the still-set bits make the defaults
        // constructor use null for red_dot, title, icon and task_config.
        if (mask0 == (-64)) {
            // All parameters with defaults are present, invoke the constructor directly.
            return MasterUnionConfigJson(
                    role = role,
                    url = url,
                    red_dot = red_dot,
                    title = title,
                    icon = icon,
                    task_config = task_config
                    )
        } else {
            // Reflectively invoke the synthetic defaults constructor.
            val localConstructor: Constructor<MasterUnionConfigJson> = this.constructorRef ?:
            MasterUnionConfigJson::class.java.getDeclaredConstructor(Int::class.javaObjectType,
                    String::class.java, Boolean::class.javaObjectType, String::class.java,
                    String::class.java, TaskConfigJson::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it
            }
            // The mask fills the Int parameter, and the trailing null fills the
            // DEFAULT_CONSTRUCTOR_MARKER slot.
            return localConstructor.newInstance(
                role,
                url,
                red_dot,
                title,
                icon,
                task_config,
                mask0,
                null)
        }
    }

    /**
     * A null value_ throws rather than writing JSON null, so callers must use nullSafe() for that.
     */
    public override fun toJson(writer: JsonWriter, value_: MasterUnionConfigJson?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("role")
        nullableIntAdapter.toJson(writer, value_.role)
        writer.name("url")
        nullableStringAdapter.toJson(writer, value_.url)
        writer.name("red_dot")
        nullableBooleanAdapter.toJson(writer, value_.red_dot)
        writer.name("title")
        nullableStringAdapter.toJson(writer, value_.title)
        writer.name("icon")
        nullableStringAdapter.toJson(writer, value_.icon)
        writer.name("task_config")
        nullableTaskConfigJsonAdapter.toJson(writer, value_.task_config)
        writer.endObject()
    }
}
