/*
 * Rewrites URLs so that their host points at the server currently chosen in the shared mutable
 * fields. getSuccessUrl keeps the first host label and replaces the rest with successServer, but
 * only when that rest is listed in serverList. getKey swaps the host text for a fixed key host.
 */
package cn.galbelor.tieba

import android.net.Uri

/**
 * 一个独立的类， 就是返回服务器地址而已
 */
object ServerConstants {

    var isDebug = false

    // 切换后成功的服务器
    @JvmField
    var successServer = "server.example"
    @JvmField
    var serverList = arrayOf("server.example")
    @JvmField
    var webSocketServer = "server.example"

    // 预设服务器
    @JvmField
    var default_server = "server.example"

    /**
     * 返回使用那个服务器
     * @param origURL 原始URL地址
     *
     * @return 替换后的URL
     *
     */
    fun getSuccessUrl(origURL: String?): String {
        if (origURL == null) {
            return ""
        }

        // 如果是调试模式直接返回，不进行服务器处理
        if (isDebug) {
            // In debug mode the input is returned unchanged, and no host rewriting is done.
            return origURL
        }

        var url = origURL

        // Only strings starting with "http" are parsed. Any other string is returned as it is.
        if (url.startsWith("http")) {
            val uri = Uri.parse(url)

            // 替换原始网址使用是那个主机
            val hosts = uri.host
            if (hosts.isNullOrEmpty()) {
                return url
            }

            // This is one past the first dot, or 0 when there is no dot. For example,
            // "a.server.example" gives 2, so orig is "server.example" and the host becomes "a."
            // plus successServer.
            val firstIndex = hosts.indexOf(".") + 1
            // A host ending in its only dot would leave an empty remainder, so the URL is kept.
            if (firstIndex >= hosts.length) {
                return origURL
            }

            val orig = hosts.substring(firstIndex)
            // 如果当前使用的原始服务器是要被替换的，则进行替换
            if (serverList.contains(orig)) {
                // Only the first occurrence, the host, is swapped; the path and query are kept.
                url = url.replaceFirst(hosts, hosts.substring(0, firstIndex) + successServer)
            }
        }

        return url
    }

    /**
     * 返回key
     * @param origURL 原始URL地址
     *
     * @return 替换后的URL
     *
     */
    fun getKey(origURL: String?): String {
        if (origURL == null) {
            return ""
        }

        var url = origURL

        if (url.startsWith("http")) {
            val uri = Uri.parse(url)

            // 替换原始网址使用是那个主机
            val hosts = uri?.host ?: default_server

            // This replaces every occurrence of the host text in the whole URL. If the parsed host
            // is null, default_server is the text that gets replaced.
            return url.replace(hosts, "keyhost.example")
        }
        return url
    }
}
