/*
 * init stores the base url, client and body filler and drops any built Retrofit. createAPI then
 * builds Retrofit lazily, once, from those values. Request and reply conversion both go through
 * EnvelopeConverterFactory. It reads bodyFiller at call time and reads models through the shared
 * moshi instance, whose two private factories cover org.json values and ArrayList fields.
 */
package com.solvevio.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import rx.schedulers.Schedulers
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * Retrofit factory for the app's services. Every service method is a POST whose body is a
 * JSONObject and whose result is an rx.Observable; calls run on the io scheduler.
 *
 * The reply is an envelope {"ret": 1, "data": ...}. A ret other than 1 fails the call with a
 * ClientErrorException carrying ret and "msg". The data part is handed out as JSONObject/JSONArray
 * when the service asks for those, otherwise it is read into the model with Moshi (checked-in
 * generated adapters first, Kotlin reflection for the rest). A reply without "ret" is taken as the
 * data itself.
 */
object HttpEngine2 {

    /**
     * Only this ret lets a reply through; e.g. {"ret":0,"msg":"x"} fails with
     * ClientErrorException("x", 0).
     */
    private const val RET_OK = 1

    /**
     * Moshi consults added factories in the order added and before its built-in ones, so org.json
     * and ArrayList types are handled before reflection sees them.
     */
    @JvmStatic
    val moshi: Moshi = Moshi.Builder()
        .add(OrgJsonAdapterFactory)
        .add(ArrayListAdapterFactory)
        .add(KotlinJsonAdapterFactory())
        .build()

    /**
     * These three are written only by init and read when Retrofit is built or a body is sent.
     */
    private var baseUrl: String? = null
    private var client: OkHttpClient? = null
    private var bodyFiller: ((JSONObject) -> Unit)? = null

    /**
     * Volatile so the unlocked first check in retrofit() sees an instance fully built by another
     * thread.
     */
    @Volatile
    private var retrofit: Retrofit? = null

    /**
     * Called once at start-up. bodyFiller adds the common request fields (device, version, token...)
     * to every body just before it is sent.
     */
    @JvmStatic
    fun init(baseUrl: String, client: OkHttpClient, bodyFiller: ((JSONObject) -> Unit)?) {
        this.baseUrl = if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/"
        this.client = client
        this.bodyFiller = bodyFiller
        // The next createAPI builds Retrofit anew with the new url and client. Services created
        // earlier keep the old ones, but they pick up the new filler, because the converter reads
        // bodyFiller on each call.
        retrofit = null
    }

    @JvmStatic
    fun okHttpClient(): OkHttpClient {
        // Without init, a plain OkHttpClient is created on first call and kept.
        return client ?: OkHttpClient().also { client = it }
    }

    @JvmStatic
    fun <T> createAPI(service: Class<T>): T {
        // Throws IllegalStateException from retrofit() when init has not supplied a base url.
        return retrofit().create(service)
    }

    private fun retrofit(): Retrofit {
        retrofit?.let { return it }
        // Second check under the lock so two threads racing past the first check build only one
        // instance.
        synchronized(this) {
            retrofit?.let { return it }
            val url = baseUrl ?: throw IllegalStateException("HttpEngine2.init has not been called")
            return Retrofit.Builder()
                .baseUrl(url)
                .client(okHttpClient())
                .addConverterFactory(EnvelopeConverterFactory)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()))
                .build()
                .also { retrofit = it }
        }
    }

    private object EnvelopeConverterFactory : Converter.Factory() {
        private val JSON_TYPE = "application/json; charset=utf-8".toMediaType()

        override fun requestBodyConverter(
            type: Type,
            parameterAnnotations: Array<out Annotation>,
            methodAnnotations: Array<out Annotation>,
            retrofit: Retrofit
        ): Converter<*, RequestBody>? {
            // Returning null leaves other body types to Retrofit's remaining converters.
            if (type != JSONObject::class.java) return null
            return Converter<JSONObject, RequestBody> { body ->
                bodyFiller?.invoke(body)
                body.toString().toRequestBody(JSON_TYPE)
            }
        }

        override fun responseBodyConverter(
            type: Type,
            annotations: Array<out Annotation>,
            retrofit: Retrofit
        ): Converter<ResponseBody, *> {
            // Resolved once per declared return type, not per reply; the types listed here are
            // built directly below and need no adapter.
            val adapter: JsonAdapter<Any>? = when (type) {
                JSONObject::class.java, JSONArray::class.java, EmptyData::class.java, Void::class.java, String::class.java -> null
                else -> moshi.adapter<Any>(type).lenient()
            }
            return Converter<ResponseBody, Any?> { responseBody ->
                val text = responseBody.use { it.string() }
                // A reply that is not a JSON object, such as a bare array, throws JSONException
                // here and fails the call.
                val root = JSONObject(text)
                val data: Any? = if (root.has("ret")) {
                    // optInt gives 0 for a missing or non-numeric ret, so that fails too; a string
                    // "1" converts to 1.
                    val ret = root.optInt("ret")
                    if (ret != RET_OK) {
                        throw ClientErrorException(root.optString("msg", null), ret)
                    }
                    // opt gives null for a missing data and JSONObject.NULL for a JSON null; both
                    // are handled below.
                    root.opt("data")
                } else {
                    // Without ret the whole object is the data, e.g. {"id":3} read as a model with
                    // id 3.
                    root
                }
                when (type) {
                    // Data that is missing, null or an array gives an empty object rather than an
                    // error.
                    JSONObject::class.java -> data as? JSONObject ?: JSONObject()
                    JSONArray::class.java -> data as? JSONArray ?: JSONArray()
                    EmptyData::class.java -> EmptyData()
                    Void::class.java -> null
                    // Any other data gives its JSON text, e.g. data 42 gives "42".
                    String::class.java -> if (data == null || data == JSONObject.NULL) "" else data.toString()
                    else -> {
                        // Missing or null data is read as {}, so the model comes back with its
                        // defaults instead of null.
                        val json = if (data == null || data == JSONObject.NULL) "{}" else data.toString()
                        // adapter is non-null here, since only the types matched above got null.
                        adapter!!.fromJson(json)
                    }
                }
            }
        }
    }

    /**
     * org.json values inside models are copied as raw JSON text.
     */
    private object OrgJsonAdapterFactory : JsonAdapter.Factory {
        override fun create(type: Type, annotations: Set<Annotation>, moshi: Moshi): JsonAdapter<*>? {
            // Qualified (annotated) uses are left to other factories.
            if (annotations.isNotEmpty()) return null
            return when (type) {
                JSONObject::class.java -> object : JsonAdapter<JSONObject>() {
                    // nextSource streams the raw text of the value, which org.json parses again.
                    override fun fromJson(reader: JsonReader): JSONObject = JSONObject(reader.nextSource().use { it.readUtf8() })
                    override fun toJson(writer: JsonWriter, value: JSONObject?) {
                        // value is non-null here because nullSafe writes null itself.
                        writer.valueSink().use { it.writeUtf8(value.toString()) }
                    }
                }.nullSafe()
                JSONArray::class.java -> object : JsonAdapter<JSONArray>() {
                    override fun fromJson(reader: JsonReader): JSONArray = JSONArray(reader.nextSource().use { it.readUtf8() })
                    override fun toJson(writer: JsonWriter, value: JSONArray?) {
                        writer.valueSink().use { it.writeUtf8(value.toString()) }
                    }
                }.nullSafe()
                else -> null
            }
        }
    }

    /**
     * Moshi reads List but not ArrayList, which most models declare.
     */
    private object ArrayListAdapterFactory : JsonAdapter.Factory {
        override fun create(type: Type, annotations: Set<Annotation>, moshi: Moshi): JsonAdapter<*>? {
            // A raw ArrayList with no type argument reads its elements as Any.
            if (annotations.isNotEmpty() || Types.getRawType(type) != ArrayList::class.java) return null
            val element = (type as? ParameterizedType)?.actualTypeArguments?.get(0) ?: Any::class.java
            val listAdapter = moshi.adapter<List<Any?>>(Types.newParameterizedType(List::class.java, element))
            return object : JsonAdapter<ArrayList<Any?>>() {
                // Moshi's List result is copied into a new ArrayList.
                override fun fromJson(reader: JsonReader): ArrayList<Any?>? = listAdapter.fromJson(reader)?.let { ArrayList(it) }
                override fun toJson(writer: JsonWriter, value: ArrayList<Any?>?) = listAdapter.toJson(writer, value)
            }.nullSafe()
        }
    }
}
