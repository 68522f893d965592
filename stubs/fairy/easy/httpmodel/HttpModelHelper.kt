// Stand-in for fairy.easy.httpmodel (network diagnosis library, not served here): runs the chosen
// network checks against a host on a background thread and reports each result as JSON. The target is
// a host name, or a URL (scheme, host and port), whose host the checks use and whose port the port scan adds.
package fairy.easy.httpmodel

import android.content.Context
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper
import fairy.easy.httpmodel.model.ModelLoader
import fairy.easy.httpmodel.resource.HttpListener
import fairy.easy.httpmodel.resource.HttpType
import org.json.JSONArray
import org.json.JSONObject
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket

class HttpModelHelper private constructor() {
    private var context: Context? = null
    private var loader: ModelLoader? = null
    private val types = LinkedHashSet<HttpType>()
    private val main = Handler(Looper.getMainLooper())

    fun init(context: Context?): HttpModelHelper {
        this.context = context?.applicationContext
        types.clear()
        return this
    }

    fun setModelLoader(loader: ModelLoader): HttpModelHelper {
        this.loader = loader
        return this
    }

    /** Nothing to set up: the checks are built in. */
    fun setFactory(): HttpModelHelper = this

    fun addType(type: HttpType): HttpModelHelper {
        types.add(type)
        return this
    }

    fun build(): HttpModelHelper = this

    fun startAsync(host: String, listener: HttpListener) {
        val run = types.toList()
        Thread {
            if (!networkAvailable()) {
                main.post { listener.onFail("The network is not available") }
                return@Thread
            }
            val all = JSONObject()
            for (type in run) {
                val result = try {
                    check(type, host)
                } catch (e: Exception) {
                    main.post { listener.onFail("${type.getName()}: ${e.message ?: e.javaClass.simpleName}") }
                    return@Thread
                }
                all.put(type.getName(), result)
                main.post { listener.onSuccess(type, result) }
            }
            main.post { listener.onFinish(all) }
        }.start()
    }

    @Suppress("DEPRECATION")
    private fun networkAvailable(): Boolean {
        val cm = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return true
        return cm.activeNetworkInfo?.isConnected == true
    }

    @Suppress("DEPRECATION")
    private fun check(type: HttpType, target: String): JSONObject {
        val url = target.takeIf { it.contains("://") }?.let { java.net.URI(it) }
        val host = url?.host ?: target
        return when (type) {
            HttpType.NET -> {
                val info = (context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)?.activeNetworkInfo
                JSONObject().put("connected", info?.isConnected == true).put("type", info?.typeName).put("subtype", info?.subtypeName)
            }
            HttpType.PING -> ping(host, 56)
            HttpType.HTTP -> {
                val l = loader ?: throw IllegalStateException("no model loader")
                val start = System.currentTimeMillis()
                val address = url?.toString() ?: "https://$host"
                val code = l.load(address)
                JSONObject().put("url", address).put("code", code).put("time_ms", System.currentTimeMillis() - start)
            }
            HttpType.HOST -> {
                val start = System.currentTimeMillis()
                val ips = InetAddress.getAllByName(host).map { it.hostAddress }
                JSONObject().put("host", host).put("ips", JSONArray(ips)).put("time_ms", System.currentTimeMillis() - start)
            }
            HttpType.PORT_SCAN -> {
                val ports = JSONObject()
                for (port in listOfNotNull(80, 443, url?.port?.takeIf { it > 0 }).distinct()) {
                    val start = System.currentTimeMillis()
                    val open = try {
                        Socket().use { it.connect(InetSocketAddress(host, port), 3000) }
                        true
                    } catch (e: Exception) {
                        false
                    }
                    ports.put(port.toString(), JSONObject().put("open", open).put("time_ms", System.currentTimeMillis() - start))
                }
                ports
            }
            HttpType.MTU_SCAN -> {
                // The largest ICMP payload (of a few common sizes) that passes without fragmenting.
                val fits = intArrayOf(1472, 1464, 1452, 1400, 1200).firstOrNull { ping(host, it, 1, true).optInt("received") > 0 }
                JSONObject().put("mtu", if (fits == null) -1 else fits + 28)
            }
            HttpType.NSLOOKUP -> {
                val dns = listOf("net.dns1", "net.dns2").mapNotNull { prop ->
                    try {
                        Runtime.getRuntime().exec(arrayOf("getprop", prop)).inputStream.bufferedReader().readText().trim().ifEmpty { null }
                    } catch (e: Exception) {
                        null
                    }
                }
                JSONObject().put("dns", JSONArray(dns)).put("answers", JSONArray(InetAddress.getAllByName(host).map { it.hostAddress }))
            }
        }
    }

    /**
     * Pings with the system's ping program; where there is none, reachability (ICMP echo or TCP port 7) stands for
     * the echoes, except for the MTU probes (noFragment), which it can't make: they count as not received.
     */
    private fun ping(host: String, size: Int, count: Int = 4, noFragment: Boolean = false): JSONObject {
        val cmd = mutableListOf("ping", "-c", count.toString(), "-W", "2", "-s", size.toString())
        if (noFragment) cmd += listOf("-M", "do")
        cmd += host
        val process = try {
            ProcessBuilder(cmd).redirectErrorStream(true).start()
        } catch (e: java.io.IOException) {
            val address = InetAddress.getByName(host)
            val received = if (noFragment) 0 else (1..count).count { address.isReachable(2000) }
            return JSONObject().put("sent", count).put("received", received).put("output", "no ping program: reachability of ${address.hostAddress}")
        }
        val out = process.inputStream.bufferedReader().readText()
        process.waitFor()
        val received = Regex("(\\d+) (packets )?received").find(out)?.groupValues?.get(1)?.toInt() ?: 0
        val avg = Regex("= [\\d.]+/([\\d.]+)/").find(out)?.groupValues?.get(1)
        return JSONObject().put("sent", count).put("received", received).put("avg_ms", avg).put("output", out)
    }

    companion object {
        private val shared by lazy { HttpModelHelper() }

        @JvmStatic
        fun getInstance(): HttpModelHelper = shared
    }
}
