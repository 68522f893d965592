/*
 * Sends the file synchronously on the calling thread, so callers run it off the main thread. The
 * form carries the common fields merged with extra, then type, from when given, and the file part.
 * Failures throw: missing file or HTTP error as IOException, a ret other than 1 as
 * ClientErrorException.
 */
package com.global.base.upload

import com.global.live.api.ServerHelper
import com.solvevio.network.ClientErrorException
import com.solvevio.network.HttpEngine2
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import org.json.JSONObject
import java.io.File
import java.io.IOException

/**
 * One file upload to the app's file endpoint (ServerHelper.kVisualInfo): a multipart POST with
 * the common header fields, what the file is for (from) and its kind (type). The reply's data
 * describes the stored file (id, md5, uri).
 */
internal object UploadRequest {

    @Throws(IOException::class)
    fun upload(file: File, mimeType: String?, type: String, from: String?, extra: JSONObject?): JSONObject {
        if (!file.exists()) throw IOException("file not found: ${file.path}")
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
        val fields = ServerHelper.commonParams()
        // extra is put after the common fields, so a same-named key replaces the common value.
        extra?.keys()?.forEach { fields.put(it, extra.opt(it)) }
        // Each value is sent as its toString text, so a nested JSON value goes as JSON text.
        fields.keys().forEach { key -> body.addFormDataPart(key, fields.opt(key).toString()) }
        body.addFormDataPart("type", type)
        from?.let { body.addFormDataPart("from", it) }
        body.addFormDataPart("file", file.name, file.asRequestBody((mimeType ?: "application/octet-stream").toMediaTypeOrNull()))
        val request = Request.Builder()
            .url(ServerHelper.getUrlWithSuffix(ServerHelper.kVisualInfo))
            .post(body.build())
            .build()
        // use closes the response on every path, including the throws inside.
        HttpEngine2.okHttpClient().newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IOException("upload failed: HTTP ${response.code}")
            // An empty body becomes "{}": no ret, no data, so the result is an empty object.
            val root = JSONObject(response.body?.string() ?: "{}")
            // A reply without ret counts as success.
            if (root.has("ret") && root.optInt("ret") != 1) {
                throw ClientErrorException(root.optString("msg", null), root.optInt("ret"))
            }
            return root.optJSONObject("data") ?: JSONObject()
        }
    }
}
